/*
 * Holds one set of body measurements taken during an encounter: height, weight, waist and head
 * circumference, a vital-sign time, an entry timestamp, a prematurity day count, a note, a
 * deletion flag and encounter labels. Most fields are public and can be read and written directly,
 * but only the setters call setUpdated. Body mass index is computed on demand from weight and
 * height by getIMC or calculIMC. Identity follows the id once one is set.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

import java.util.EnumSet;

public final class XMeasurement extends EditableDataObject implements IEncounterRelated, IHaveAnAnchor, IEncounterRelatedDelatableVersionnable {

	private static final long serialVersionUID = 1L;

	public Integer id;

	public Integer idAnchor;
	private Integer idNextModificationEntry;
	public Float height;
	public Float weight;
	public Float waistMeasurement;
	public Float headCirc;
	public Long timeVitalSign;
	public Long entryDatetime;
	public String note;
	public Boolean isDeleted;

	public XBaseEncounter encounter;
	private Boolean isFromEform;

	public Integer nbJrsPremature;

	/**
	 * Starts empty. clone copies this set without a null check, so it must not be null when clone
	 * runs.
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

	/**
	 * Does nothing, so calling it leaves every field as it was.
	 */
	@Deprecated
	@Override
	public void initialize() {}

	@Override
	public Integer getId() {
		return this.id;
	}

	@Override
	public void setId(final Integer id) {
		this.id = id;
		setUpdated();
	}

	public Float getHeight() {
		return this.height;
	}

	public void setHeight(final Float height) {
		this.height = height;
		setUpdated();
	}

	public Float getWeight() {
		return this.weight;
	}

	public void setWeight(final Float weight) {
		this.weight = weight;
		setUpdated();
	}

	public Float getWaistMeasurement() {
		return this.waistMeasurement;
	}

	public void setWaistMeasurement(final Float waistMeasurement) {
		this.waistMeasurement = waistMeasurement;
		setUpdated();
	}

	public String getNote() {
		return this.note;
	}

	public void setNote(final String note) {
		this.note = note;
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

	@Override
	public boolean equals(final Object obj) {
		boolean equals = false;
		if (obj instanceof XMeasurement) {
			if (getId() == null) {
				equals = super.equals(obj);
			} else {
				// With an id, two measurements are equal when their hash codes match, whatever
				// their measured values.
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
			// For id 42 this hashes the string XMeasurement42, because Integer.hashCode returns
			// the value itself.
			hashCode = ("XMeasurement" + getId().hashCode()).hashCode();
		}
		return hashCode;
	}

	@Override
	public XMeasurement clone() {
		final XMeasurement c = (XMeasurement) super.clone();
		// Reassigns each value field explicitly. encounter, isFromEform and
		// idNextModificationEntry keep whatever super.clone gave the copy.
		c.id = this.id;
		c.idAnchor = this.idAnchor;
		c.headCirc = this.headCirc;
		c.height = this.height;
		c.nbJrsPremature = this.nbJrsPremature;
		c.waistMeasurement = this.waistMeasurement;
		c.weight = this.weight;
		c.note = this.note;
		c.isDeleted = this.isDeleted;
		c.timeVitalSign = this.timeVitalSign;
		c.entryDatetime = this.entryDatetime;
		c.encLabel = this.encLabel.clone();

		return c;
	}

	public Float getHeadCirc() {
		return this.headCirc;
	}

	public void setHeadCirc(final Float headCirc) {
		this.headCirc = headCirc;
		setUpdated();
	}

	public Long getTimeVitalSign() {
		return this.timeVitalSign;
	}

	public void setTimeVitalSign(final Long timeVitalSign) {
		this.timeVitalSign = timeVitalSign;
		setUpdated();
	}

	/**
	 * Date enregistrement données.
	 */
	public Long getEntryDatetime() {
		return this.entryDatetime;
	}

	public void setEntryDatetime(final Long entryDatetime) {
		this.entryDatetime = entryDatetime;
		setUpdated();
	}

	public Double getIMC() {
		Double result = null;

		if ((this.weight != null) && (this.height != null)) {
			// Height is divided by 100 before squaring, so weight 70 and height 175 give 70 /
			// (1.75 × 1.75), about 22.86. A missing, zero or negative weight or height gives null
			// rather than a division by zero.
			if ((this.weight > 0) && (this.height > 0))
				result = this.weight / Math.pow(this.height / 100.0f, 2);
		}
		return result;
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
		return String.format(
				"XMeasurement [id=%s, idAnchor=%s, height=%s, weight=%s, waistMeasurement=%s, headCirc=%s, entryDatetime=%s, note=%s, isDeleted=%s, encounter=%s]",
				this.id, this.idAnchor, this.height, this.weight, this.waistMeasurement, this.headCirc,
				this.entryDatetime, this.note, this.isDeleted, encounter);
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
	public final Integer getIdNextModificationEntry() {
		return idNextModificationEntry;
	}

	/**
	 * Stores without calling setUpdated.
	 */
	public final void setIdNextModificationEntry(final Integer idNextModificationEntry) {
		this.idNextModificationEntry = idNextModificationEntry;
	}

	public Double calculIMC() {
		Double result = null;

		if ((getWeight() != null) && (getHeight() != null)) {
			// Uses the same formula and null rules as getIMC but reads through the getters. Here
			// height / 100 is float division because the Float is unboxed, so 175 still becomes
			// 1.75.
			if ((getWeight() > 0) && (getHeight() > 0))
				result = getWeight() / Math.pow(getHeight() / 100, 2);
		}
		return result;
	}

	public Boolean getIsFromEform() {
		return isFromEform;
	}

	public void setIsFromEform(final Boolean isFromEform) {
		this.isFromEform = isFromEform;
		// Unlike the same setter in XIntervention and XLifeHabit, this one calls setUpdated.
		setUpdated();
	}

	public final Integer getNbJrsPremature() {
		return nbJrsPremature;
	}

	public final void setNbJrsPremature(final Integer nbJrsPremature) {
		this.nbJrsPremature = nbJrsPremature;
		setUpdated();
	}
}
