/*
 * Holds one preventive-care entry tied to an encounter and an anchor record: its note, type,
 * action type, entry and prevent dates, deleted and eform flags, a set of encounter labels, and an
 * optional suggestion level. Most setters call the inherited setUpdated so edits mark the object
 * changed. Identity rests on the id once one is set, and before that falls back to the inherited
 * equals and hashCode. Cloning gives the copy its own label set.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.util1.date.LocalDate;

import java.util.EnumSet;

public final class XPrevent extends EditableDataObject implements IEncounterRelated, IHaveAnAnchor {
	private static final long serialVersionUID = 1L;
	public static final boolean IS_ACTIVE = false;
	
	private Integer id;
	private Integer idAnchor;
	private Integer idNextModificationEntry;
	private String note;
	private Boolean isDeleted;
	private XPreventActionType actionType;
	private XPreventType type;
	private LocalDate entryDate;
	private LocalDate preventDate;
	private XBaseEncounter encounter;
	
	private Boolean isFromEform;
	
	/**
	 * Writing this public field directly skips setUpdated, unlike going through the methods below.
	 * After setEncLabel(null), the add and remove methods throw NullPointerException, while clone
	 * accepts a null set.
	 */
	public EnumSet<XEncounterLabel> encLabel= EnumSet.noneOf(XEncounterLabel.class);
	public EnumSet<XEncounterLabel> getEncLabel() {
		return this.encLabel;
	}
	public void setEncLabel(EnumSet<XEncounterLabel> status) {
		this.encLabel = status;
		setUpdated();
	}
	public void removeXEncounterLabel(XEncounterLabel x){
		this.encLabel.remove(x);
		setUpdated();
	}
	public void addXEncounterLabel(XEncounterLabel x){
		this.encLabel.add(x);
		setUpdated();
	}	
	
	
	// non-null when this prevent is a suggestion
	private XPreventSuggestionLevel level = null;

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
		setUpdated();
	}
	public Boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
		setUpdated();
	}
	
	public LocalDate getEntryDate() {
		return entryDate;
	}
	
	public void setEntryDate(LocalDate entryDate) {
		this.entryDate = entryDate;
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
	public boolean equals(final Object obj) {
		boolean equals = false;
		// A null argument fails the instanceof test, so equals returns false for it.
		if (obj instanceof XPrevent) {
			if (this.getId() == null) {
				equals = super.equals(obj);
			} else {
				// With an id, equality reduces to matching hash codes, so two prevents with the
				// same id compare equal even when their notes, dates or labels differ.
				equals = this.hashCode() == obj.hashCode();
			}
		}
		return equals;
	}
	@Override
	public int hashCode() {
		int hashCode = 0;
		if (this.getId() == null) {
			hashCode = super.hashCode();
		} else {
			// The hash prefix is "XRappel", not the class name. Example: id 5 hashes "XRappel5".
			// Changing the prefix changes every XPrevent hash code.
			hashCode = ("XRappel" + this.getId().hashCode()).hashCode();
		}
		return hashCode;
	}
	@Override
	public XPrevent clone() {
		XPrevent copy = (XPrevent) super.clone();
		// super.clone leaves the copy pointing at the original's label set, so a fresh set is made
		// here so that adding or removing labels on one object leaves the other alone.
		if (copy.encLabel != null) {
			copy.encLabel = copy.encLabel.clone();
		}
		return copy;
	}
	@Override
	public Integer getIdAnchor() {
		return idAnchor;
	}

	public void setIdAnchor(final Integer idAnchor) {
		this.idAnchor = idAnchor;
		setUpdated();
	}
	
	@Override
	public String toString() {
		// Prints the whole encounter through its toString, not just its id.
		return String.format(
				"XPrevent [id=%s, idAnchor=%s, type=%s, description=%s, dateRappel=%s, isDeleted=%s, entryDate=%s, encounter=%s]",
				id, idAnchor, type, note, preventDate, isDeleted, entryDate, encounter);
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
		setUpdated();
	}
	public LocalDate getDatePrevent() {
		return preventDate;
	}
	public void setDatePrevent(LocalDate datePrevent) {
		this.preventDate = datePrevent;
		setUpdated();
	}
	public XPreventType getType() {
		return type;
	}
	/**
	 * This setter, like those for suggestion level, next modification entry, eform flag and action
	 * type, does not call setUpdated.
	 */
	public void setType(XPreventType type) {
		this.type = type;
	}
	
	/**
	 * Suggestion status comes only from level, and there is no separate flag to keep in step with
	 * it.
	 */
	public boolean isSuggestion() {
		return (level != null);
	}

	/**
	 * Passing null turns the item back into a regular prevent.
	 */
	public void setSuggestionLevel(XPreventSuggestionLevel level) {
		this.level = level;
	}
	public XPreventSuggestionLevel getLevel() {
		return this.level;
	}
	public final Integer getIdNextModificationEntry() {
		return this.idNextModificationEntry;
	}
	public final void setIdNextModificationEntry(Integer idNextModificationEntry) {
		this.idNextModificationEntry = idNextModificationEntry;
	}
	public Boolean getIsFromEform() {
		return isFromEform;
	}
	public void setIsFromEform(Boolean isFromEform) {
		this.isFromEform = isFromEform;
	}
	public XPreventActionType getActionType() {
		return actionType;
	}
	public void setActionType(XPreventActionType actionType) {
		this.actionType= actionType;
	}
}
