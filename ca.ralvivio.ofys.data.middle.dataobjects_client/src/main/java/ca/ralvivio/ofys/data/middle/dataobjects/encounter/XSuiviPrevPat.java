/*
 * Holds one editable record that ties a patient (idPatient) and a professional (idProfessionnal)
 * to the item identified by idSuiviPrev. The data sits in public boxed fields, each paired with a
 * getter and a setter. Every setter stores its argument and then calls the inherited setUpdated(),
 * so writing a public field directly skips that call. Kryo's FieldSerializer writes fields marked
 * @FieldSerializer.NotNull without a null marker, so they must be set before the object is
 * serialized. Unmarked fields may stay null.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.util1.date.LocalDate;

import com.esotericsoftware.kryo.serializers.FieldSerializer;

public final class XSuiviPrevPat extends EditableDataObject {
	/**
	 * Fixed version number for standard Java serialization; changing it makes previously
	 * serialized forms unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Not marked for Kryo, so it may be null, for example on a record that has no id assigned yet.
	 */
	public Integer id;
	@FieldSerializer.NotNull
	public Integer idSuiviPrev;
	@FieldSerializer.NotNull
	public Integer idPatient;
	@FieldSerializer.NotNull
	public Integer idProfessionnal;
	@FieldSerializer.NotNull
	public Boolean hasLifeStyleRiskfact;
	@FieldSerializer.NotNull
	public Boolean hasFamilyHxRiskfact;
	/**
	 * These Short fields are boxed and nullable, so unboxing one that is null into a short throws
	 * NullPointerException.
	 */
	public Short specFolMonths;
	public Short targetGtAge;
	public Short targetLtAge; 
	/**
	 * Kryo requires activatedDate to be set, while deactivatedDate below may stay null.
	 */
	@FieldSerializer.NotNull
	public LocalDate activatedDate;
	public LocalDate deactivatedDate;
	/**
	 * Although usage is a boxed Short, Kryo requires it, so a new record needs an explicit value
	 * before serialization.
	 */
	@FieldSerializer.NotNull
	public Short usage;
	public String note;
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
	public final void setIdSuiviPrev(Integer idSuiviPer) {
		this.idSuiviPrev = idSuiviPer;
		this.setUpdated();
	}
	public final Integer getIdPatient() {
		return idPatient;
	}
	public final void setIdPatient(Integer idPatient) {
		this.idPatient = idPatient;
		this.setUpdated();
	}
	public final Integer getIdProfessionnal() {
		return idProfessionnal;
	}
	public final void setIdProfessionnal(Integer idProfessionnal) {
		this.idProfessionnal = idProfessionnal;
		this.setUpdated();
	}
	public final Boolean getHasLifeStyleRiskfact() {
		return hasLifeStyleRiskfact;
	}
	public final void setHasLifeStyleRiskfact(Boolean hasLifeStyleRiskfactor) {
		this.hasLifeStyleRiskfact = hasLifeStyleRiskfactor;
		this.setUpdated();
	}
	public final Boolean getHasFamilyHxRiskfact() {
		return hasFamilyHxRiskfact;
	}
	public final void setHasFamilyHxRiskfact(Boolean hasFamilyHxRiskfactor) {
		this.hasFamilyHxRiskfact = hasFamilyHxRiskfactor;
		this.setUpdated();
	}
	public final Short getSpecFolMonths() {
		return specFolMonths;
	}
	public final void setSpecFolMonths(Short specFolMonths) {
		this.specFolMonths = specFolMonths;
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
	public final Short getUsage() {
		return usage;
	}
	public final void setUsage(Short doNotUse) {
		this.usage = doNotUse;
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
