/*
 * Holds the ids of a professional, a patient, a lab type and a LOINC entry, plus a free-text types
 * string, as an editable data object. The id setters record each change through setUpdated.
 * Equality and hashing depend only on id, using the string "XLaboFollow" plus the id once it is
 * set.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.laboresults;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

public class XLaboFollow extends EditableDataObject {
	private static final long serialVersionUID = 1L;
	
	public Integer id;
	public Integer idProfessionnal;
	public Integer idPatient;
	public Integer idLabType;
	public Integer idLoinc;
	public String types;	
	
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
	
	public final String getTypes() {
		return types;
	}
	
	public final void setTypes(String types) {
		this.types = types;
	}

	public final void setIdLoinc(Integer idLoinc) {
		this.idLoinc = idLoinc;
		setUpdated();
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		
		if(this == obj) {
			equals = true;
		} else if(obj instanceof XLaboFollow) {
			// Equality reduces to equal hash codes, so two instances with the same id are equal
			// whatever their other fields hold.
			equals = this.hashCode() == obj.hashCode();
		}
	
		return equals;
	}

	@Override
	public int hashCode() {
		int hashCode = 0;
		
		if(this.getId() != null) {
			hashCode = ("XLaboFollow" + this.getId()).hashCode();
		} else {
			// Without an id, the inherited hash from EditableDataObject decides.
			hashCode = super.hashCode();
		}
		
		return hashCode;
	}

	@Override
	public XLaboFollow clone() {
		// The copy starts from the inherited clone, and the id fields are then copied onto it one
		// by one.
		XLaboFollow c = (XLaboFollow) super.clone();
		c.id = this.id;
		c.idProfessionnal = this.idProfessionnal;
		c.idPatient = this.idPatient;
		c.idLabType = this.idLabType;
		c.idLoinc = this.idLoinc;
		return c;
	}
	
	
}
