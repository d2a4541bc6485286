/*
 * Holds a professional id, a patient id and a fax status, set together through the second
 * constructor or directly on the public fields.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.communication.XFaxStatus;

public class CQueryFaxSend {

	public Integer idProf;

	public Integer idPatient;

	public XFaxStatus status;

	public CQueryFaxSend(){

	}

	public CQueryFaxSend(Integer idProf, Integer idPatient, final XFaxStatus status) {
		this.idProf = idProf;
		this.idPatient = idPatient;
		this.status = status;
	}
}
