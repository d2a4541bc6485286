/*
 * Builds a client view of a professional request from XProfessionnalRequest, with no conversion
 * back. The constructor wraps the target professional, the asking professional and the patient in
 * client base types. It copies the ids, flags, state and comments, and turns the expected response
 * date into a hyphen-formatted string. The static c is the null-aware entry point.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.request.XProfessionnalRequest;
import ca.ralvivio.ofys.data.middle.dataobjects.request.XProfessionnalRequestResponse;
import ca.ralvivio.ofys.data.middle.dataobjects.request.XRequestState;
import ca.ralvivio.ofys.data.middle.dataobjects.request.XRequestType;

/**
 * Client UI object to correspond with XProfessionnalRequest.
 *
 */
public class CProfessionnalRequest  {

	public Integer id;
	public CBaseProfessionnal targetProfessionnal; 
	public CBaseProfessionnal askingProfessionnal;
	public CBasePatient patient;
	public Long entryDatetime;
	public String title;
	public Integer idData;
	public XRequestType type;
	public boolean responseReceived;
	public boolean requestWasRejected;
	public XProfessionnalRequestResponse response;
	public Integer idTargetProfessionnal;
	public Integer idAskingProfessionnal;
	public Integer idPatient;
	public Integer speciality;
	public XRequestState state;

	public String comments;

	public String responseExpectedBeforeDate;

	/**
	 * With a null request every field keeps its default: null for the objects and false for both
	 * boolean flags.
	 */
	public CProfessionnalRequest(final XProfessionnalRequest profRequest) {

		if (null != profRequest){
			this.id = profRequest.id;
			this.targetProfessionnal = new CBaseProfessionnal(profRequest.targetProfessionnal);
			this.askingProfessionnal = new CBaseProfessionnal(profRequest.askingProfessionnal);
			this.patient = new CBasePatient(profRequest.patient);
			this.entryDatetime = profRequest.entryDatetime;
			this.title = profRequest.title;
			this.idData = profRequest.idData;
			this.type = profRequest.type;
			this.responseReceived = profRequest.responseReceived;
			this.requestWasRejected = profRequest.requestWasRejected;
			this.response = profRequest.response;

			this.idTargetProfessionnal = profRequest.idTargetProfessionnal;
			this.idAskingProfessionnal = profRequest.idAskingProfessionnal;

			this.idPatient = profRequest.idPatient;
			this.speciality = profRequest.speciality;
			this.state = profRequest.state;
			this.comments = profRequest.comments;


			// Stored as text; a null date stays null instead of being formatted.
			this.responseExpectedBeforeDate = profRequest.responseExpectedBeforeDate == null ? null
					: profRequest.responseExpectedBeforeDate.formatHyphen();
		}
	}

	/**
	 * Returns null for null input rather than an empty request.
	 */
	public static CProfessionnalRequest c(XProfessionnalRequest x) {
		return x == null ? null : new CProfessionnalRequest(x);
	}

}
