/*
 * Request body with public fields only; the prescription is checked against the two patient lists
 * it carries.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter;

import java.util.List;

/**
 * Data of the allergy check of a prescription (EncounterController.analyseAllergies): the
 * prescription and the patient's allergies and intolerances.
 */
public class DataForRxAllergies {
	public CEncounter.Prescription prescription;
	public List<CEncounter.Allergies> lstAllergies;
	public List<CEncounter.Intolerances> lstIntolerances;
}
