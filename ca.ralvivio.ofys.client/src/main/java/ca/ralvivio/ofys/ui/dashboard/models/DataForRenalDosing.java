/*
 * Plain request body with public fields and no behaviour; the boxed types let each patient value
 * be left null.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter;

import java.util.List;

/**
 * Data of the renal dosing request of the prescriber (EncounterController.getRenalDosing): the
 * drug (name, DIN) and the patient values the dosing depends on.
 */
public class DataForRenalDosing {
	public String rxName;
	public Integer din;
	public Boolean isBlack;
	public String sex;
	public Integer age;
	public Double weight;
	public Double creatinine;
	public List<CEncounter.Dx> lstDx;
}
