/*
 * Serializable request body that holds only the patient id, which stays null until setIdPatient is
 * called.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization;

import java.io.Serializable;

/**
 * Asks the immunization registry for the vaccination profile of a patient (the body of
 * patientGetImmunizationProfile).
 */
public class XInspqImmunizationProfileArg implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer idPatient;

	public Integer getIdPatient() {
		return idPatient;
	}

	public void setIdPatient(Integer idPatient) {
		this.idPatient = idPatient;
	}

	@Override
	public String toString() {
		// An unset id prints as null.
		return "XInspqImmunizationProfileArg [idPatient=" + idPatient + "]";
	}
}
