/*
 * Holds one request sent from an asking professional to a target professional about a patient,
 * with an optional response object, and exposes it to a viewer through IVisualizatorObject. Each
 * public data setter stores the value and then calls setUpdated, while setId and setSeeResponse
 * change state without that call. The seeResponse flag switches what the viewer sees: when it is
 * set and a response is present, getDataObjectId and getVisualizatorType read from the response
 * instead of the request. Once id is assigned, it drives equals, hashCode and getCacheName.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.request;

import ca.ralvivio.ofys.data.middle.dataobjects.IVisualizatorObject;
import ca.ralvivio.ofys.data.middle.dataobjects.IVisualizatorTypeConverter;
import ca.ralvivio.ofys.data.middle.dataobjects.XBasePatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.util1.date.IPartialDate;

public final class XProfessionnalRequest extends EditableDataObject implements IVisualizatorObject {
	private static final long serialVersionUID = 1L;

	public Integer id;
	public XBaseProfessionnal targetProfessionnal;
	public XBaseProfessionnal askingProfessionnal;
	public XBasePatient patient;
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
	public IPartialDate responseExpectedBeforeDate;
	/**
	 * Only a view toggle: it is private, its setter skips setUpdated, and it decides whether the
	 * visualizator methods below read from response.
	 */
	private boolean seeResponse = false;

	@Override
	public Integer getId() {
		return this.id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}
	
	public XBaseProfessionnal getTargetProfessionnal() {
		return this.targetProfessionnal;
	}
	
	public void setTargetProfessionnal(XBaseProfessionnal targetProfessionnal) {
		this.targetProfessionnal = targetProfessionnal;
		this.setUpdated();
	}
	
	public XBaseProfessionnal getAskingProfessionnal() {
		return this.askingProfessionnal;
	}
	
	public void setAskingProfessionnal(XBaseProfessionnal askingProfessionnal) {
		this.askingProfessionnal = askingProfessionnal;
		this.setUpdated();
	}
	
	public XBasePatient getPatient() {
		return this.patient;
	}
	
	public void setPatient(XBasePatient patient) {
		this.patient = patient;
		this.setUpdated();
	}

	public Long getEntryDatetime() {
		return this.entryDatetime;
	}
	
	public void setEntryDatetime(Long entryDatetime) {
		this.entryDatetime = entryDatetime;
		this.setUpdated();
	}

	public String getTitle() {
		return this.title;
	}
	
	public void setTitle(String title) {
		this.title = title;
		this.setUpdated();
	}

	public Integer getIdData() {
		return this.idData;
	}
	
	public void setIdData(Integer idData) {
		this.idData = idData;
		this.setUpdated();
	}
	
	public XRequestType getType() {
		return this.type;
	}
	
	public void setType(XRequestType type) {
		this.type = type;
		this.setUpdated();
	}

	public boolean getResponseReceived() {
		return this.responseReceived;
	}
	
	public void setResponseReceived(boolean responseReceived) {
		this.responseReceived = responseReceived;
		this.setUpdated();
	}

	public XProfessionnalRequestResponse getResponse() {
		return this.response;
	}
	
	public void setResponse(XProfessionnalRequestResponse response) {
		this.response = response;
		this.setUpdated();
	}

	/**
	 * Null yields false; any other object, of whatever class, counts as equal when its hashCode
	 * matches this one's.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj == null) {
			return false;
		}
		return this.hashCode() == obj.hashCode();
	}

	/**
	 * With an id, this hashes a string made of the class tag plus the id's hash, so id 42 hashes
	 * the text XProfessionnalRequest42; without an id it falls back to the superclass hash, and
	 * equality then rests on that.
	 */
	@Override
	public int hashCode() {
		int hashCode = 0;
		if(this.getId() == null) {
			hashCode = super.hashCode();
		} else {
			hashCode = ("XProfessionnalRequest" + this.getId().hashCode()).hashCode();
		}
		return hashCode;
	}

	public Integer getIdTargetProfessionnal() {
		return this.idTargetProfessionnal;
	}
	
	public void setIdTargetProfessionnal(Integer idTargetProfessionnal) {
		this.idTargetProfessionnal = idTargetProfessionnal;
		this.setUpdated();
	}
	
	public Integer getIdAskingProfessionnal() {
		return this.idAskingProfessionnal;
	}
	
	public void setIdAskingProfessionnal(Integer idAskingProfessionnal) {
		this.idAskingProfessionnal = idAskingProfessionnal;
		this.setUpdated();
	}
	
	@Override
	public Integer getIdPatient() {
		return this.idPatient;
	}
	
	public void setIdPatient(Integer idPatient) {
		this.idPatient = idPatient;
		this.setUpdated();
	}

	public Integer getSpeciality() {
		return this.speciality;
	}
	
	public void setSpeciality(Integer speciality) {
		this.speciality = speciality;
		this.setUpdated();
	}

	public XRequestState getState() {
		return this.state;
	}
	
	public void setState(XRequestState state) {
		this.state = state;
		this.setUpdated();
	}

	public String getComments() {
		return this.comments;
	}
	
	public void setComments(String comments) {
		this.comments = comments;
		this.setUpdated();
	}
	
	public boolean isSeeResponse() {
		return this.seeResponse;
	}
	
	public void setSeeResponse(boolean seeResponse) {
		this.seeResponse = seeResponse;
	}

	/**
	 * Returns the response's idData only when seeResponse is true and response is non-null; with
	 * seeResponse true but no response, it falls back to the request's own idData.
	 */
	@Override
	public Integer getDataObjectId() {
		if(this.seeResponse && this.getResponse() != null) {
			return this.getResponse().getIdData();
		}
		return this.getIdData();
	}

	/**
	 * Makes the same choice as getDataObjectId: the response's XRequestType when seeResponse is on
	 * and a response exists, otherwise this request's type, which may be null.
	 */
	@Override
	public IVisualizatorTypeConverter getVisualizatorType() {
		if(this.seeResponse && this.getResponse() != null) {
			return this.getResponse().getType();
		}
		return this.type;
	}

	/**
	 * Joins class name, id and hashCode with colons, so id 42 gives the class name followed by
	 * :42: and the hash; an unset id prints as null, and the hash then comes from the superclass.
	 */
	@Override
	public String getCacheName() {
		return this.getClass().getName() + ":" + this.id + ":" + this.hashCode();
	}
	
	public IPartialDate getResponseExpectedBeforeDate() {
		return this.responseExpectedBeforeDate;
	}
	
	public void setResponseExpectedBeforeDate(IPartialDate responseExpectedBeforeDate) {
		this.responseExpectedBeforeDate = responseExpectedBeforeDate;
		this.setUpdated();
	}
}
