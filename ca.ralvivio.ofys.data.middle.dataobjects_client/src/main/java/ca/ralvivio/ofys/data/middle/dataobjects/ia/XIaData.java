/*
 * Editable record linking a note and a quality status to a patient, an audio item and a typed
 * link.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.ia;

import ca.ralvivio.ofys.data.middle.dataobjects.IA_LINK_TYPE;
import ca.ralvivio.ofys.data.middle.dataobjects.IA_QUALITY_STATUS;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

/**
 * Only setNote and setQualityStatus call setUpdated; the other setters, and any direct assignment
 * to the public fields, leave the object unmarked.
 */
public class XIaData extends EditableDataObject {

	private static final long serialVersionUID = 1L;

	public Integer id;
	public String note;
	public String createDatetime;
	public IA_LINK_TYPE linkType;
	public Integer idLink;
	public Integer idPatient;
	/**
	 * Unlike the other fields, this one is private and is reached only through its getter and
	 * setter.
	 */
	private Integer idIaAudio;
	public IA_QUALITY_STATUS qualityStatus;


	/**
	 * Implements the EditableDataObject id contract by reading and writing the public id field.
	 */
	@Override
	public Integer getId() {
		return this.id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	public final String getNote() {
		return this.note;
	}

	public final void setNote(String note) {
		this.note = note;
		setUpdated();
	}

	public final String getCreateDatetime() {
		return this.createDatetime;
	}

	public final void setCreateDatetime(String createDatetime) {
		this.createDatetime = createDatetime;
	}

	public final IA_LINK_TYPE getLinkType() {
		return this.linkType;
	}

	public final void setLinkType(IA_LINK_TYPE linkType) {
		this.linkType = linkType;
	}

	public final Integer getIdLink() {
		return this.idLink;
	}

	public final void setIdLink(Integer idLink) {
		this.idLink = idLink;
	}

	public final Integer getIdPatient() {
		return this.idPatient;
	}

	public final void setIdPatient(Integer idPatient) {
		this.idPatient = idPatient;
	}

	public Integer getIdIaAudio() {
		return this.idIaAudio;
	}

	public void setIdIaAudio(Integer idIaAudio) {
		this.idIaAudio = idIaAudio;
	}

	public final IA_QUALITY_STATUS getQualityStatus() {
		return this.qualityStatus;
	}

	public final void setQualityStatus(IA_QUALITY_STATUS qualityStatus) {
		this.qualityStatus = qualityStatus;
		setUpdated();
	}
}
