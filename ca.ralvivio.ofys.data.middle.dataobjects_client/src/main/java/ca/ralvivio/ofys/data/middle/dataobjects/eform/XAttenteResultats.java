/*
 * Change-tracked record of one awaited result: each setter stores its value and calls setUpdated.
 * clone copies the link set but shares the form data, so a copy can gain links freely while edits
 * inside its XBaseEformData are also seen by the original.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.eform;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.util1.date.LocalDate;

import java.util.LinkedHashSet;

/**
 * A result the professional waits for (attente de résultats) after a request made with an e-form:
 * the patient, the professional, the form data, the date by which the result is expected, its
 * status (90 and above: closed) and the links added to it (documents and results received).
 */
public final class XAttenteResultats extends EditableDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Integer idPatient;
	private Integer idProf;
	private XBaseEformData baseFormData;
	private LocalDate limitDate;
	private String note;
	private Short status;
	/**
	 * Insertion-ordered and free of duplicates: adding a link that is already present leaves both
	 * order and size unchanged.
	 */
	private LinkedHashSet<String> addedLinks;

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
		setUpdated();
	}

	public Integer getIdPatient() {
		return idPatient;
	}

	public void setIdPatient(Integer idPatient) {
		this.idPatient = idPatient;
		setUpdated();
	}

	public Integer getIdProf() {
		return idProf;
	}

	public void setIdProf(Integer idProf) {
		this.idProf = idProf;
		setUpdated();
	}

	public XBaseEformData getBaseFormData() {
		return baseFormData;
	}

	public void setBaseFormData(XBaseEformData baseFormData) {
		this.baseFormData = baseFormData;
		setUpdated();
	}

	public LocalDate getLimitDate() {
		return limitDate;
	}

	public void setLimitDate(LocalDate limitDate) {
		this.limitDate = limitDate;
		setUpdated();
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
		setUpdated();
	}

	public Short getStatus() {
		return status;
	}

	public void setStatus(Short status) {
		this.status = status;
		setUpdated();
	}

	/**
	 * Returns the live set: adding to it in place does not call setUpdated, so the change is not
	 * tracked unless setAddedLinks is also called.
	 */
	public LinkedHashSet<String> getAddedLinks() {
		return addedLinks;
	}

	public void setAddedLinks(LinkedHashSet<String> addedLinks) {
		this.addedLinks = addedLinks;
		setUpdated();
	}

	@Override
	public XAttenteResultats clone() {
		XAttenteResultats c = (XAttenteResultats) super.clone();
		c.id = this.id;
		c.idPatient = this.idPatient;
		c.idProf = this.idProf;
		c.baseFormData = this.baseFormData;
		c.limitDate = this.limitDate;
		c.note = this.note;
		c.status = this.status;
		// A null set stays null; otherwise the new LinkedHashSet keeps the original's order.
		c.addedLinks = this.addedLinks == null ? null : new LinkedHashSet<String>(this.addedLinks);
		return c;
	}

	@Override
	public String toString() {
		// Leaves out the note, the links and the form data.
		return "XAttenteResultats [id=" + id + ", idPatient=" + idPatient + ", idProf=" + idProf + ", limitDate=" + limitDate + ", status=" + status + "]";
	}
}
