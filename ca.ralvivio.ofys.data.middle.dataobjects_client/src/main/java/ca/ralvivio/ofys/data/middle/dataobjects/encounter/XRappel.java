/*
 * Holds one rappel tied to an encounter: a note, a partial rappel date, an entry date, a deleted
 * flag, resolution states and encounter labels, plus anchor and next-modification ids. Most
 * setters and every add or remove helper call setUpdated after changing state, so edits mark the
 * object as modified; setIdNextModificationEntry and setIsFromEform do not. Identity rests on id
 * once it is set, and before that equals and hashCode fall back to the inherited ones.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.util1.date.IPartialDate;
import ca.ralvivio.util1.date.LocalDate;

import java.util.EnumSet;

public final class XRappel extends EditableDataObject implements IEncounterRelated, IHaveAnAnchor, IEncounterRelatedDelatableVersionnable {
	private static final long serialVersionUID = 1L;

	private Integer id;
	private Integer idAnchor;
	private Integer idNextModificationEntry;

	private String note;
	private Boolean isDeleted;
	/**
	 * Starts as an empty set rather than null so the add and remove helpers work on a new object;
	 * setResolvedStatus replaces it with the caller's set itself.
	 */
	private EnumSet<XRappelResolvedStatus> resolvedStatus = EnumSet.noneOf(XRappelResolvedStatus.class);
	private LocalDate entryDate;
	private IPartialDate dateRappel;
	private XBaseEncounter encounter;
	private Boolean isFromEform;
	/**
	 * Public and mutable, so changes made directly on this field skip setUpdated, unlike
	 * addXEncounterLabel and removeXEncounterLabel.
	 */
	public EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);

	public EnumSet<XEncounterLabel> getEncLabel() {
		return encLabel;
	}


	public void setEncLabel(EnumSet<XEncounterLabel> status) {
		// Keeps the caller's set by reference, so later changes the caller makes to that set alter
		// this rappel without marking it updated.
		this.encLabel = status;
		this.setUpdated();
	}

	public void removeXEncounterLabel(XEncounterLabel x) {
		this.encLabel.remove(x);
		this.setUpdated();
	}
	public void addXEncounterLabel(XEncounterLabel x) {
		this.encLabel.add(x);
		this.setUpdated();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Integer getId() {
		return this.id;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setId(final Integer id) {
		this.id = id;
		this.setUpdated();
	}
	
	/**
	 * @return true if the rappel is deleted.
	 */
	@Override
	public Boolean getIsDeleted() {
		return this.isDeleted;
	}
	
	/**
	 * Set the rappel deleted flag.
	 * @param isDeleted
	 */
	public void setIsDeleted(final Boolean isDeleted) {
		this.isDeleted = isDeleted;
		this.setUpdated();
	}
	
	/**
	 * Return the entry date of the rappel.
	 * @return
	 */
	public LocalDate getEntryDate() {
		return this.entryDate;
	}
	
	/**
	 * Set the entry date of the rappel.
	 * @param entryDate
	 */
	public void setEntryDate(final LocalDate entryDate) {
		this.entryDate = entryDate;
		this.setUpdated();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public XBaseEncounter getEncounter() {
		return this.encounter;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setEncounter(final XBaseEncounter encounter) {
		this.encounter = encounter;
		this.setUpdated();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		// Once id is set, equality is decided by comparing hashCode values, which derive only from
		// the id; with a null id the inherited equals decides. The result for the same object
		// therefore changes when setId assigns an id, so do not keep a rappel in a hash-based
		// collection across that call.
		boolean equals = false;
		if (obj instanceof XRappel) {
			if (this.getId() == null) {
				equals = super.equals(obj);
			} else {
				equals = this.hashCode() == obj.hashCode();
			}
		}
		return equals;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		int hashCode = 0;
		if (this.getId() == null) {
			hashCode = super.hashCode();
		} else {
			// For id 5, Integer.hashCode gives 5, the string becomes "XRappel5", and that string's
			// hashCode is the result.
			hashCode = ("XRappel" + this.getId().hashCode()).hashCode();
		}
		return hashCode;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public XRappel clone() {
		final XRappel x = (XRappel) super.clone();
		// Both sets are copied so the clone and the original can change resolution states and
		// labels independently; a null encLabel stays null in the clone.
		x.resolvedStatus = EnumSet.copyOf(this.getResolvedStatus());
		x.encLabel = this.encLabel == null ? null : EnumSet.copyOf(this.encLabel);
		return x;
	}

	/**
	 * Obtain the ID anchor.
	 * @return
	 */
	@Override
	public Integer getIdAnchor() {
		return this.idAnchor;
	}

	public void setIdAnchor(final Integer idAnchor) {
		this.idAnchor = idAnchor;
		this.setUpdated();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// The output leaves out encLabel and isFromEform.
		return String.format("XRappel [id=%s, idAnchor=%s, resolve=%s, description=%s, dateRappel=%s, isDeleted=%s, entryDate=%s, encounter=%s]",
				this.id, this.idAnchor, this.resolvedStatus, this.note, this.dateRappel, this.isDeleted, this.entryDate, this.encounter);
	}

	/**
	 * The text of the rappel.
	 * @return
	 */
	public String getNote() {
		return this.note;
	}
	
	/**
	 * Set the rappel text.
	 */
	public void setNote(final String note) {
		this.note = note;
		this.setUpdated();
	}

	/**
	 * The rappel date.
	 * @return
	 */
	public IPartialDate getDateRappel() {
		return this.dateRappel;
	}

	/**
	 * Set the rappel date.
	 * @param date
	 */
	public void setDateRappel(final IPartialDate date) {
		this.dateRappel = date;
		this.setUpdated();
	}


	public EnumSet<XRappelResolvedStatus> getResolvedStatus() {
		return this.resolvedStatus;
	}
	public void setResolvedStatus(EnumSet<XRappelResolvedStatus> isResolve) {
		this.resolvedStatus = isResolve;
		this.setUpdated();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Integer getIdNextModificationEntry() {
		return this.idNextModificationEntry;
	}

	public final void setIdNextModificationEntry(final Integer idNextModificationEntry) {
		// Assigned without setUpdated, so this change alone does not mark the rappel modified;
		// setIsFromEform behaves the same way.
		this.idNextModificationEntry = idNextModificationEntry;
	}

	/**
	 * @return the serialVersionUID
	 */
	public static final long getSerialversionuid() {
		return XRappel.serialVersionUID;
	}

	public Boolean getIsFromEform() {
		return this.isFromEform;
	}

	public void setIsFromEform(final Boolean isFromEform) {
		this.isFromEform = isFromEform;
	}

	public void removeXRappelResolvedStatus(XRappelResolvedStatus x) {
		this.resolvedStatus.remove(x);
		this.setUpdated();	
	}

	public void addXRappelResolvedStatus(XRappelResolvedStatus x) {
		this.resolvedStatus.add(x);
		this.setUpdated();		
	}	
}
