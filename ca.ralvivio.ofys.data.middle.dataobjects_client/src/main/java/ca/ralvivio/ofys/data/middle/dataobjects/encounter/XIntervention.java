/*
 * Holds one intervention recorded against an encounter: a coded intervention, a partial date, a
 * note, a deletion flag, a patient-summary flag, an importance value and a set of encounter
 * labels. Each setter stores its value and then calls setUpdated, and so do the label add and
 * remove methods; setIdNextModificationEntry and setIsFromEform are the exceptions, since they
 * only store. clone gives the copy its own label set and a clone of the intervention code, so
 * edits to either on the copy do not reach the original.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.util1.date.IPartialDate;

import java.util.EnumSet;

public final class XIntervention extends EditableDataObject implements IEncounterRelated, IHaveAnAnchor, IEncounterRelatedDelatableVersionnable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Integer idAnchor;
	private Integer idNextModificationEntry;
	private String note;
	private Boolean showInPatientSummary;
	private IPartialDate date;
	private Long entryDate;
	private Boolean isDeleted;

	private XCode interventionCode;
	private XBaseEncounter encounter;
	private Boolean isFromEform;

	/**
	 * Starts as an empty set, so add and remove work before any setter runs. The field is public
	 * and the getter returns this same live set, so changes made directly on it do not call
	 * setUpdated.
	 */
	public EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);
	private Integer importance;

	public EnumSet<XEncounterLabel> getEncLabel() {
		return this.encLabel;
	}

	public void setEncLabel(final EnumSet<XEncounterLabel> encLabel) {
		// Stores the caller's set itself, so later add and remove calls change that set. After
		// setEncLabel(null), add and remove throw NullPointerException.
		this.encLabel = encLabel;
		setUpdated();
	}

	public void removeXEncounterLabel(final XEncounterLabel encLabel) {
		this.encLabel.remove(encLabel);
		setUpdated();
	}

	public void addXEncounterLabel(final XEncounterLabel encLabel) {
		this.encLabel.add(encLabel);
		setUpdated();
	}

	public Integer getImportance() {
		return this.importance;
	}

	public void setImportance(final Integer importance) {
		this.importance = importance;
		setUpdated();
	}

	@Override
	public Integer getId() {
		return this.id;
	}

	@Override
	public void setId(final Integer id) {
		this.id = id;
		setUpdated();
	}

	public String getNote() {
		return this.note;
	}

	public void setNote(final String note) {
		this.note = note;
		setUpdated();
	}

	public Boolean getShowInPatientSummary() {
		return this.showInPatientSummary;
	}

	public void setShowInPatientSummary(final Boolean showInPatientSummary) {
		this.showInPatientSummary = showInPatientSummary;
		setUpdated();
	}

	public IPartialDate getDate() {
		return this.date;
	}

	public void setDate(final IPartialDate date) {
		this.date = date;
		setUpdated();
	}

	public Long getEntryDate() {
		return this.entryDate;
	}

	public void setEntryDate(final Long entryDate) {
		this.entryDate = entryDate;
		setUpdated();
	}

	@Override
	public Boolean getIsDeleted() {
		return this.isDeleted;
	}

	public void setIsDeleted(final Boolean isDeleted) {
		this.isDeleted = isDeleted;
		setUpdated();
	}

	public XCode getInterventionCode() {
		return this.interventionCode;
	}

	public void setInterventionCode(final XCode interventionCode) {
		this.interventionCode = interventionCode;
		setUpdated();
	}

	@Override
	public XBaseEncounter getEncounter() {
		return encounter;
	}

	@Override
	public void setEncounter(final XBaseEncounter encounter) {
		this.encounter = encounter;
		setUpdated();
	}

	@Override
	public String toString() {
		// The label set, importance and eForm flag are not part of this text.
		return String.format(
				"XIntervention [id=%s, idAnchor=%s, note=%s, showInPatientSummary=%s, date=%s, entryDate=%s, isDeleted=%s, interventionCode=%s, encounter=%s]",
				this.id, this.idAnchor, this.note, this.showInPatientSummary, this.date, this.entryDate, this.isDeleted,
				this.interventionCode, encounter);
	}

	@Override
	public XIntervention clone() {
		final XIntervention c = (XIntervention) super.clone();

		// A null code or null label set stays null in the copy instead of failing. The encounter
		// reference is left as super.clone leaves it.
		c.interventionCode = this.interventionCode == null ? null : this.interventionCode.clone();
		c.encLabel = this.encLabel == null ? null : this.encLabel.clone();

		return c;
	}

	@Override
	public Integer getIdAnchor() {
		return this.idAnchor;
	}

	public void setIdAnchor(final Integer idAnchor) {
		this.idAnchor = idAnchor;
		setUpdated();
	}
	
	@Override
	public final Integer getIdNextModificationEntry() {
		return idNextModificationEntry;
	}

	public final void setIdNextModificationEntry(final Integer idNextModificationEntry) {
		// Stores the value without calling setUpdated.
		this.idNextModificationEntry = idNextModificationEntry;
	}

	public Boolean getIsFromEform() {
		return isFromEform;
	}

	public void setIsFromEform(final Boolean isFromEform) {
		// Like setIdNextModificationEntry, this stores the value without calling setUpdated.
		this.isFromEform = isFromEform;
	}
}
