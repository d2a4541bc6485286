/*
 * Carries one definition record as plain data: titles and descriptions in Fr and En pairs, Short
 * target and follow-up values with and without risk factors, activation and deactivation dates, a
 * usage value and the canSendRappelAuto flag. Fields are public, and the final getters and setters
 * only read or assign them, with no change tracking or validation. The Kryo NotNull markers mean
 * every field except deactivatedDate must hold a value before the object is serialized.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.util1.date.LocalDate;

import com.esotericsoftware.kryo.serializers.FieldSerializer;

public final class XSuiviPrev implements IDataObject {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Kryo's FieldSerializer writes NotNull fields without a null marker, so a null here makes
	 * serialization fail; the same holds for every field annotated this way.
	 */
	@FieldSerializer.NotNull
	public Integer id;
	
	@FieldSerializer.NotNull
	public String titreFr;
	
	@FieldSerializer.NotNull
	public String titreEn;
	
	@FieldSerializer.NotNull
	public String descFr;
	
	@FieldSerializer.NotNull
	public String descEn;

	/**
	 * The target and follow-up values are boxed Short, so a getter can return null on an unfilled
	 * object, and unboxing that null would throw NullPointerException.
	 */
	@FieldSerializer.NotNull
	public Short targetSex;
	
	@FieldSerializer.NotNull
	public Short targetRace;
	
	@FieldSerializer.NotNull
	public Short targetGtAge;
	
	@FieldSerializer.NotNull
	public Short targetLtAge;
	
	@FieldSerializer.NotNull
	public Short targetGtAgeWithRiskFact;
	
	@FieldSerializer.NotNull
	public Short targetLtAgeWithRiskFact;
	
	@FieldSerializer.NotNull
	public Short folMonths;
	
	@FieldSerializer.NotNull
	public Short folMonthsWithRiskFact;
	
	@FieldSerializer.NotNull
	public LocalDate activatedDate;
	
	/**
	 * This is the only unmarked field, so it may stay null through Kryo serialization.
	 */
	public LocalDate deactivatedDate;
	
	/**
	 * Defaults to 0, so a newly built object satisfies NotNull for this field without a setter
	 * call; canSendRappelAuto below has no default and starts null.
	 */
	@FieldSerializer.NotNull
	public Short usage = (short) 0;

	@FieldSerializer.NotNull
	public Boolean canSendRappelAuto;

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
	public void setId(Integer id) {
		// Only assigns the field; unlike XRappel, nothing here records that the object changed.
		this.id = id;
	}
	
	
	/**
	 * The getters and setters are final and do nothing beyond the field access, so writing the
	 * public field directly has the same effect.
	 */
	public final String getTitreFr() {
		return this.titreFr;
	}

	public final void setTitreFr(String titreFr) {
		this.titreFr = titreFr;
	}

	public final String getTitreEn() {
		return this.titreEn;
	}

	public final void setTitreEn(String titreEn) {
		this.titreEn = titreEn;
	}

	public final String getDescFr() {
		return this.descFr;
	}

	public final void setDescFr(String descrFr) {
		this.descFr = descrFr;
	}

	public final String getDescEn() {
		return this.descEn;
	}

	public final void setDescEn(String descrEn) {
		this.descEn = descrEn;
	}

	public final Short getTargetSex() {
		return this.targetSex;
	}

	public final void setTargetSex(Short targetSexe) {
		this.targetSex = targetSexe;
	}

	public final Short getTargetRace() {
		return this.targetRace;
	}

	public final void setTargetRace(Short targetRace) {
		this.targetRace = targetRace;
	}

	public final Short getTargetGtAge() {
		return this.targetGtAge;
	}

	public final void setTargetGtAge(Short targetGtAge) {
		this.targetGtAge = targetGtAge;
	}

	public final Short getTargetLtAge() {
		return this.targetLtAge;
	}

	public final void setTargetLtAge(Short targetLtAge) {
		this.targetLtAge = targetLtAge;
	}

	public final Short getTargetGtAgeWithRiskFact() {
		return this.targetGtAgeWithRiskFact;
	}

	public final void setTargetGtAgeWithRiskFact(Short targetGtAgeWithRiskFact) {
		this.targetGtAgeWithRiskFact = targetGtAgeWithRiskFact;
	}

	public final Short getTargetLtAgeWithRiskFact() {
		return this.targetLtAgeWithRiskFact;
	}

	public final void setTargetLtAgeWithRiskFact(Short targetLtAgeWithRiskFact) {
		this.targetLtAgeWithRiskFact = targetLtAgeWithRiskFact;
	}

	public final Short getFolMonths() {
		return this.folMonths;
	}

	public final void setFolMonths(Short folMonths) {
		this.folMonths = folMonths;
	}

	public final Short getFolMonthsWithRiskFact() {
		return this.folMonthsWithRiskFact;
	}

	public final void setFolMonthsWithRiskFact(Short folMonthsWithRiskFactor) {
		this.folMonthsWithRiskFact = folMonthsWithRiskFactor;
	}

	public final LocalDate getActivatedDate() {
		return this.activatedDate;
	}

	public final void setActivatedDate(LocalDate activatedDate) {
		this.activatedDate = activatedDate;
	}

	public final LocalDate getDeactivatedDate() {
		return this.deactivatedDate;
	}

	public final void setDeactivatedDate(LocalDate deactivatedDate) {
		this.deactivatedDate = deactivatedDate;
	}

	public final Short getUsage() {
		return this.usage;
	}

	public final void setUsage(Short doNotUse) {
		this.usage = doNotUse;
	}

	public final Boolean getCanSendRappelAuto() {
		return this.canSendRappelAuto;
	}
	public final void setCanSendRappelAuto(Boolean canSendRappelAuto) {
		this.canSendRappelAuto = canSendRappelAuto;
	}

	/**
	* {@inheritDoc}
	*/
	@Override
	public void initialize() {
	}

	/**
	 * Not supported; always returns null.
	 */
	@Override
	public XSuiviPrev clone() {
		// Callers that need a copy must create a new XSuiviPrev and copy the fields themselves.
		return null;
	}
}
