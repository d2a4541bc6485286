/*
 * Holds optional lab filter values for a professional and a patient as an editable data object:
 * ids for a lab structure, a lab type and a LOINC entry, their codes, two float bounds and a date.
 * Each setter stores its value and then calls setUpdated from EditableDataObject, so every change
 * goes through the inherited update tracking. Identity rests on id alone. hashCode hashes the text
 * "XLaboFilter" plus the id, and equals compares those hash codes. While id is null, the inherited
 * hash is used instead.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.laboresults;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.util1.date.LocalDate;

public class XLaboFilter extends EditableDataObject {
	private static final long serialVersionUID = 1L;
	
	public Integer id;
	public Integer idProfessionnal;
	public Integer idPatient;
	public Integer idLabStructure;
	public Integer idLabType;
	public String labTypeCode;
	public Integer idLoinc;
	public String loincCode;
	public Float ltLabValNumber;
	public Float gtLabValNumber;
	public LocalDate gtLocalDate;
	
	/**
	 * The body is empty, so calling this sets up nothing and changes no field.
	 */
	public void initialize() {
		
	}

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
		setUpdated();
	}

	public final Integer getIdProfessionnal() {
		return idProfessionnal;
	}

	public final void setIdProfessionnal(Integer idProfessionnalAnchor) {
		this.idProfessionnal = idProfessionnalAnchor;
		setUpdated();
	}

	public final Integer getIdPatient() {
		return idPatient;
	}

	public final void setIdPatient(Integer idPatientAnchor) {
		this.idPatient = idPatientAnchor;
		setUpdated();
	}

	public final Integer getIdLabStructure() {
		return idLabStructure;
	}

	public final void setIdLabStructure(Integer idLabStructure) {
		this.idLabStructure = idLabStructure;
		setUpdated();
	}

	public final Integer getIdLabType() {
		return idLabType;
	}

	public final void setIdLabType(Integer idLabType) {
		this.idLabType = idLabType;
		setUpdated();
	}

	public final Integer getIdLoinc() {
		return idLoinc;
	}

	public final void setIdLoinc(Integer idLoinc) {
		this.idLoinc = idLoinc;
		setUpdated();
	}

	public final Float getLtLabValNumber() {
		return ltLabValNumber;
	}

	public final void setLtLabValNumber(Float ltLabValNumber) {
		this.ltLabValNumber = ltLabValNumber;
		setUpdated();
	}

	public final Float getGtLabValNumber() {
		return gtLabValNumber;
	}

	public final void setGtLabValNumber(Float gtLabValNumber) {
		this.gtLabValNumber = gtLabValNumber;
		setUpdated();
	}

	public final LocalDate getGtLocalDate() {
		return gtLocalDate;
	}

	public final void setGtLocalDate(LocalDate gtLocalDate) {
		this.gtLocalDate = gtLocalDate;
		setUpdated();
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		
		if(this == obj) {
			equals = true;
		} else if(obj instanceof XLaboFilter) {
			// Any two XLaboFilter instances with equal hash codes count as equal. With id 12 on
			// both, each hashes "XLaboFilter12", so they match even when their other fields
			// differ.
			equals = this.hashCode() == obj.hashCode();
		}
	
		return equals;
	}

	@Override
	public int hashCode() {
		int hashCode = 0;
		
		if(this.getId() != null) {
			// The class-name prefix makes an XLaboFollow with the same id hash a different string
			// ("XLaboFollow12" versus "XLaboFilter12").
			hashCode = ("XLaboFilter" + this.getId()).hashCode();
		} else {
			// With no id yet, the inherited EditableDataObject hash decides both hashing and
			// equality for an unsaved filter.
			hashCode = super.hashCode();
		}
		
		return hashCode;
	}

	@Override
	public XLaboFilter clone() {
		// The object starts from the inherited clone, then every field is copied explicitly.
		// Reference values such as gtLocalDate are shared with the original, not duplicated.
		XLaboFilter c = (XLaboFilter) super.clone();
		c.id = this.id;
		c.idProfessionnal = this.idProfessionnal;
		c.idPatient = this.idPatient;
		c.idLabStructure = this.idLabStructure;
		c.idLabType = this.idLabType;
		c.labTypeCode = this.labTypeCode;
		c.idLoinc = this.idLoinc;
		c.loincCode = this.loincCode;
		c.ltLabValNumber = this.ltLabValNumber;
		c.gtLabValNumber = this.gtLabValNumber;
		c.gtLocalDate = this.gtLocalDate;
		return c;
	}
	
}
