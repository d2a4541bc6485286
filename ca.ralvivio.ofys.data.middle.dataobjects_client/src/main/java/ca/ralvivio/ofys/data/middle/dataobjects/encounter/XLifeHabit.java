/*
 * Holds one life-habit entry tied to an encounter: its kind (XLifeHabitType), how often it occurs
 * (XLifeHabitFrequency), start and end partial dates, an entry date, a note, a deletion flag and a
 * set of encounter labels. Setters that change these values call setUpdated after storing them,
 * while setIdNextModificationEntry and setIsFromEform only store. Identity depends on the id. Once
 * an id is set, hashCode is derived from the id alone and equals compares hash codes; before that,
 * both defer to the superclass.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.util1.date.IPartialDate;
import ca.ralvivio.util1.date.LocalDate;

import java.util.EnumSet;

public final class XLifeHabit extends EditableDataObject implements IHabitus, IEncounterRelated, IHaveAnAnchor, IEncounterRelatedDelatableVersionnable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Integer idAnchor;
	private Integer idNextModificationEntry;
	private XLifeHabitType type;
	private XLifeHabitFrequency frequency;
	private String note;
	private Boolean isDeleted;

	private LocalDate entryDate;
	private IPartialDate startDate;
	private IPartialDate endDate;
	private XBaseEncounter encounter;
	private Boolean isFromEform;
	/**
	 * Begins empty, so add and remove never meet a null set unless setEncLabel(null) is called.
	 * The getter hands out this live set.
	 */
	public EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);

	public EnumSet<XEncounterLabel> getEncLabel() {
		return this.encLabel;
	}

	public void setEncLabel(final EnumSet<XEncounterLabel> encLabel) {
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

	@Override
	public Integer getId() {
		return this.id;
	}

	@Override
	public void setId(final Integer id) {
		this.id = id;
		setUpdated();
	}

	@Override
	public XLifeHabitType getType() {
		return this.type;
	}

	@Override
	public void setType(final XLifeHabitType type) {
		this.type = type;
		setUpdated();
	}

	@Override
	public XLifeHabitFrequency getFrequency() {
		return this.frequency;
	}

	@Override
	public void setFrequency(final XLifeHabitFrequency frequency) {
		this.frequency = frequency;
		setUpdated();
	}

	@Override
	public String getNote() {
		return this.note;
	}

	@Override
	public void setNote(final String note) {
		this.note = note;
		setUpdated();
	}

	@Override
	public Boolean getIsDeleted() {
		return this.isDeleted;
	}

	@Override
	public void setIsDeleted(final Boolean isDeleted) {
		this.isDeleted = isDeleted;
		setUpdated();
	}

	@Override
	public LocalDate getEntryDate() {
		return this.entryDate;
	}

	@Override
	public void setEntryDate(final LocalDate entryDate) {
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
		if (obj instanceof XLifeHabit) {
			// Without an id the object has no id-based identity, so equality falls back to the
			// superclass.
			if (getId() == null) {
				equals = super.equals(obj);
			} else {
				// Compares hash codes, so two habits with the same id are equal even when their
				// other fields differ. The other object's hashCode follows its own id, or the
				// superclass rule if it has none.
				equals = this.hashCode() == obj.hashCode();
			}
		}
		return equals;
	}

	@Override
	public int hashCode() {
		int hashCode = 0;
		if (getId() == null) {
			hashCode = super.hashCode();
		} else {
			// Mixes the class name into the hash. For id 42 this hashes the string XLifeHabit42,
			// because Integer.hashCode returns the value itself.
			hashCode = ("XLifeHabit" + getId().hashCode()).hashCode();
		}
		return hashCode;
	}

	/**
	 * The label set is copied; other fields are as super.clone leaves them.
	 */
	@Override
	public XLifeHabit clone() {
		final XLifeHabit c = (XLifeHabit) super.clone();
		// The check lets clone succeed after setEncLabel(null); the copy then keeps what
		// super.clone gave it.
		if (this.encLabel != null) {
			c.encLabel = this.encLabel.clone();
		}

		return c;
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
		return String.format(
				"XLifeHabit [id=%s, idAnchor=%s, type=%s, frequency=%s, note=%s, isDeleted=%s, entryDate=%s, encounter=%s]",
				this.id, this.idAnchor, this.type, this.frequency, this.note, this.isDeleted, this.entryDate,
				encounter);
	}

	@Override
	public final Integer getIdNextModificationEntry() {
		return idNextModificationEntry;
	}

	public final void setIdNextModificationEntry(final Integer idNextModificationEntry) {
		// Stores without calling setUpdated, as does setIsFromEform below.
		this.idNextModificationEntry = idNextModificationEntry;
	}

	public Boolean getIsFromEform() {
		return isFromEform;
	}

	public void setIsFromEform(final Boolean isFromEform) {
		this.isFromEform = isFromEform;
	}

	@Override
	public IPartialDate getStartDate() {
		return this.startDate;
	}

	@Override
	public void setStartDate(final IPartialDate startDate) {
		this.startDate = startDate;
		setUpdated();

	}

	@Override
	public IPartialDate getEndDate() {
		return this.endDate;
	}

	@Override
	public void setEndDate(final IPartialDate endDate) {
		this.endDate = endDate;
		setUpdated();

	}
}
