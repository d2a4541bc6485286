/*
 * Holds one editable record that ties a professional to the idSuiviPrev item. It carries target
 * sex and race codes, GtAge and LtAge values in two sets (plain and WithRiskFact), and month
 * values in the same two sets. It also holds activation dates, a doNotUse flag and rappelAuto
 * settings. Each setter stores its argument and then calls the inherited setUpdated(), so direct
 * writes to the public fields skip that call. Only idSuiviPrev, idProfessionnal and doNotUse carry
 * @FieldSerializer.NotNull, so Kryo writes those three without a null marker and they must be set
 * before serialization; every other field may be null.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.util1.date.LocalDate;

import com.esotericsoftware.kryo.serializers.FieldSerializer;

public final class XSuiviPrevProf extends EditableDataObject {
	private static final long serialVersionUID = 1L;
	
	public Integer id;
	@FieldSerializer.NotNull
	public Integer idSuiviPrev;
	@FieldSerializer.NotNull
	public Integer idProfessionnal;
	/**
	 * These Short codes have no meaning defined in this class, and either may be null.
	 */
	public Short targetSex;
	public Short targetRace;
	public Short targetGtAge;
	public Short targetLtAge; 
	/**
	 * The WithRiskFact variants are separate fields, and nothing in this class chooses between
	 * them and the plain ones or checks their ranges.
	 */
	public Short targetGtAgeWithRiskFact;
	public Short targetLtAgeWithRiskFact; 
	public Short folMonths;
	public Short folMonthsWithRiskFact;
	/**
	 * Unlike in XSuiviPrevPat, activatedDate is not required by Kryo here and may be null.
	 */
	public LocalDate activatedDate;
	public LocalDate deactivatedDate;
	@FieldSerializer.NotNull
	public Boolean doNotUse;
	public String note;
	/**
	 * rappelAutoMois and rappelAutoText are independent nullable fields, and nothing here requires
	 * them to be set together.
	 */
	public Short rappelAutoMois;
	public String rappelAutoText;
	
	@Override
	public Integer getId() {
		return id;
	}
	@Override
	public void setId(Integer id) {
		this.id = id;
		this.setUpdated();
	}
	public final Integer getIdSuiviPrev() {
		return idSuiviPrev;
	}
	public final void setIdSuiviPrev(Integer suiviPer) {
		this.idSuiviPrev = suiviPer;
		this.setUpdated();
	}
	public final Integer getIdProfessionnal() {
		return idProfessionnal;
	}
	public final void setIdProfessionnal(Integer professionnal) {
		this.idProfessionnal = professionnal;
		this.setUpdated();
	}
	public final Short getTargetSex() {
		return targetSex;
	}
	public final void setTargetSex(Short targetSexe) {
		this.targetSex = targetSexe;
		this.setUpdated();
	}
	public final Short getTargetRace() {
		return targetRace;
	}
	public final void setTargetRace(Short targetRace) {
		this.targetRace = targetRace;
		this.setUpdated();
	}
	public final Short getTargetGtAge() {
		return targetGtAge;
	}
	public final void setTargetGtAge(Short targetGtAge) {
		this.targetGtAge = targetGtAge;
		this.setUpdated();
	}
	public final Short getTargetLtAge() {
		return targetLtAge;
	}
	public final void setTargetLtAge(Short targetLtAge) {
		this.targetLtAge = targetLtAge;
		this.setUpdated();
	}
	public final Short getTargetGtAgeWithRiskFact() {
		return targetGtAgeWithRiskFact;
	}
	public final void setTargetGtAgeWithRiskFact(Short targetGtAgeWithRiskFact) {
		this.targetGtAgeWithRiskFact = targetGtAgeWithRiskFact;
		this.setUpdated();
	}
	public final Short getTargetLtAgeWithRiskFact() {
		return targetLtAgeWithRiskFact;
	}
	public final void setTargetLtAgeWithRiskFact(Short targetLtAgeWithRiskFact) {
		this.targetLtAgeWithRiskFact = targetLtAgeWithRiskFact;
		this.setUpdated();
	}
	public final Short getFolMonths() {
		return folMonths;
	}
	public final void setFolMonths(Short folMonths) {
		this.folMonths = folMonths;
		this.setUpdated();
	}
	public final Short getFolMonthsWithRiskFact() {
		return folMonthsWithRiskFact;
	}
	/**
	 * Assigns first and then flags the change, as every setter here does, so setting the value it
	 * already holds still calls setUpdated().
	 */
	public final void setFolMonthsWithRiskFact(Short folMonthsWithRiskFactor) {
		this.folMonthsWithRiskFact = folMonthsWithRiskFactor;
		this.setUpdated();
	}
	public final LocalDate getActivatedDate() {
		return activatedDate;
	}
	public final void setActivatedDate(LocalDate activatedDate) {
		this.activatedDate = activatedDate;
		this.setUpdated();
	}
	public final LocalDate getDeactivatedDate() {
		return deactivatedDate;
	}
	public final void setDeactivatedDate(LocalDate deactivatedDate) {
		this.deactivatedDate = deactivatedDate;
		this.setUpdated();
	}
	public final Boolean getDoNotUse() {
		return doNotUse;
	}
	public final void setDoNotUse(Boolean doNotUse) {
		this.doNotUse = doNotUse;
		this.setUpdated();
	}
	public final String getNote() {
		return note;
	}
	public final void setNote(String note) {
		this.note = note;
		this.setUpdated();
	}
	public final Short getRappelAutoMois() {
		return rappelAutoMois;
	}
	public final void setRappelAutoMois(Short rappelAutoMois) {
		this.rappelAutoMois = rappelAutoMois;
		this.setUpdated();
	}
	public final String getRappelAutoText() {
		return rappelAutoText;
	}
	public final void setRappelAutoText(String rappelAutoText) {
		this.rappelAutoText = rappelAutoText;
		this.setUpdated();
	}
	
}
