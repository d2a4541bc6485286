/*
 * Reply body with two public lists of the same allergy type, split by whether the drug reference
 * could check them.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter;

import java.util.List;

/**
 * Answer of the allergy check of a prescription: the allergies the drug is in cause of, and those
 * the drug reference could not check.
 */
public class DataResponseForRxAllergies {
	public List<CEncounter.Allergies> lstAllergies;
	public List<CEncounter.Allergies> lstAllergiesNotFound;
}
