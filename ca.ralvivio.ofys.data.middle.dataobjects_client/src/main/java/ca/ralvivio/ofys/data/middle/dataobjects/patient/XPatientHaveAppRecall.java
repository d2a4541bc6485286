/*
 * Serializable pair of public flags, haveAppointment and haveRecall, both set by the constructor
 * and read directly by callers.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.patient;

import java.io.Serializable;

public final class XPatientHaveAppRecall implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public XPatientHaveAppRecall (boolean haveApp,
								  boolean haveRecall) {
		this.haveAppointment = haveApp;
		this.haveRecall = haveRecall;
	}
	
	public boolean haveAppointment = false;
	public boolean haveRecall = false;

}
