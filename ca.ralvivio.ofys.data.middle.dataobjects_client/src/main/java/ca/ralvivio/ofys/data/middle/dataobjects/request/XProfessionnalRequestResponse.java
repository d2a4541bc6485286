/*
 * Holds the answer to a professional request: its own id, the idRequest it answers, a timestamp, a
 * title, the linked idData with its XRequestType, and whether the answer was a rejection. Unlike
 * the request, none of its setters call setUpdated, and initialize does nothing.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.request;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

public final class XProfessionnalRequestResponse extends EditableDataObject {
	private static final long serialVersionUID = 1L;

	public Integer id;
	public Integer idRequest;
	public Long entryDatetime;
	public String title;
	public Integer idData;
	public XRequestType type;
	/**
	 * This is a boxed Boolean, so it can be null as well as true or false; callers that read it as
	 * a primitive must handle null.
	 */
	public Boolean wasRejected;

	public Boolean getWasRejected() {
		return this.wasRejected;
	}
	
	public void setWasRejected(Boolean wasRejected) {
		this.wasRejected = wasRejected;
	}

	@Override
	public Integer getId() {
		return this.id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}
	
	public Long getEntryDatetime() {
		return this.entryDatetime;
	}
	
	public void setEntryDatetime(Long entryDatetime) {
		this.entryDatetime = entryDatetime;
	}

	public String getTitle() {
		return this.title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getIdData() {
		return this.idData;
	}
	
	public void setIdData(Integer idData) {
		this.idData = idData;
	}
	
	public XRequestType getType() {
		return this.type;
	}
	
	public void setType(XRequestType type) {
		this.type = type;
	}

	public Integer getIdRequest() {
		return this.idRequest;
	}

	public void setIdRequest(Integer idRequest) {
		this.idRequest = idRequest;
	}

	@Override
	public void initialize() {
	}
}
