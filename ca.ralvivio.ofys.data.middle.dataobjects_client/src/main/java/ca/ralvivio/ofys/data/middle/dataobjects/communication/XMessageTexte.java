/*
 * Holds one message record: the textoNumber, msgUid, msgStatus and note strings, two Long
 * timestamps, and a patient object plus a separate idPatient, which are set independently. Once an
 * id is assigned, equality and hashing depend only on that id; before that they fall back to
 * EditableDataObject. Sorting uses modificationEntryDateTime, earliest first, and puts records
 * without one last.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.communication;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;

public class XMessageTexte extends EditableDataObject implements Comparable<XMessageTexte> {
	
	private static final long serialVersionUID = 1L;

	private Integer id;

	private String textoNumber, msgUid,msgStatus,note;
	
	private Long modificationEntryDateTime,readModificationEntryDateTime; 
	
	private IPatient patient;
	
	private Integer idPatient;
	
	@Override
	public Integer getId() {
		return this.id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	public IPatient getPatient() {
		return patient;
	}

	public void setPatient(IPatient dataPatient) {
		this.patient = dataPatient;
	}

	public  String getTextoNumber() {
		return this.textoNumber;
	}

	public void setTextoNumber(String dataText) {
		this.textoNumber = dataText;
	}

	
	public final String getMsgUid() {
		return this.msgUid;
	}

	public final void setMsgUid(String msgUid) {
		this.msgUid = msgUid;
	}

	public final String getMsgStatus() {
		return this.msgStatus;
	}

	public final void setMsgStatus(String msgStatus) {
		this.msgStatus = msgStatus;
	}


	public final String getNote() {
		return this.note;
	}


	public final void setNote(String note) {
		this.note = note;
	}

	public Long getModificationEntryDateTime() {
		return this.modificationEntryDateTime;
	}

	public void setModificationEntryDateTime(final Long readDateTime) {
		this.modificationEntryDateTime = readDateTime;
	}

	public final Long getReadModificationEntryDateTime() {
		return this.readModificationEntryDateTime;
	}

	public final void setReadModificationEntryDateTime(final Long readModificationEntryDateTime) {
		this.readModificationEntryDateTime = readModificationEntryDateTime;
	}

	/**
	 * With no id the superclass decides. With an id, two messages match when their id-derived hash
	 * codes match, so text, status and timestamps are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		if (obj instanceof XMessageTexte) {
			if (this.getId() == null)
				equals = super.equals(obj);
			else
				equals = this.hashCode() == obj.hashCode();
		}
		return equals;
	}

	/**
	 * Example: id 7 has Integer hash 7, so the string hashed is "XChatMessage7", and every message
	 * with id 7 gets the same value.
	 */
	@Override
	public int hashCode() {
		int hashCode = 0;
		if (this.getId() == null)
			hashCode = super.hashCode();
		else {
			hashCode = ("XChatMessage" + this.getId().hashCode()).hashCode();
		}
		return hashCode;
	}
	
	@Override
	public XMessageTexte clone() {
		return (XMessageTexte) super.clone();
	}

	/**
	 * Orders ascending by modificationEntryDateTime and places null after any value. 100 against
	 * null returns -1, null against 100 returns 1, and two nulls return 0. Equal times also return
	 * 0, with no tie-break.
	 */
	@Override
	public int compareTo(XMessageTexte o) {
		final Long createDateTime1 = this.getModificationEntryDateTime();
		final Long createDateTime2 = o.getModificationEntryDateTime();
		
		if(createDateTime1 == null && createDateTime2 == null) {
			return 0;
		}
		else if(createDateTime1 != null && createDateTime2 == null) {
			return -1;
		}
		else if(createDateTime1 == null && createDateTime2 != null) {
			return 1;
		}
		
		return createDateTime1.compareTo(createDateTime2);
	}
	
	
	public Integer getIdPatient() {
		return idPatient;
	}

	public void setIdPatient(Integer idPatient) {
		this.idPatient = idPatient;
	}
}
