/*
 * Public-field holder pairing a patient and encounter anchor with a StatusFacture.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

public class PatientEncStatusFact {

	public int idPatient;
	public int idEncounterAnchor;
	public String patientName;
	public String encEntryDate;
	public StatusFacture statusFacture;
}
