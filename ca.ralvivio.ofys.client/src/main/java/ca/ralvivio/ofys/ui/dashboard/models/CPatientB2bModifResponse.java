/*
 * Adapts a B2B patient modification response for the client: the patient is converted to a
 * CPatient and the action list is assigned by reference, not copied.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientB2bModifAction;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientB2bModifResponse;

import java.util.List;

public class CPatientB2bModifResponse {
	public CPatient patient;
	public List<XPatientB2bModifAction> actions;
	
	public CPatientB2bModifResponse() {}
	
	/**
	 * A null b2bResponse throws here; a null patient inside it is passed straight to the CPatient
	 * constructor.
	 */
	public CPatientB2bModifResponse(XPatientB2bModifResponse b2bResponse) {
		this.patient = new CPatient(b2bResponse.patient);
		this.actions = b2bResponse.actions;
	}
}
