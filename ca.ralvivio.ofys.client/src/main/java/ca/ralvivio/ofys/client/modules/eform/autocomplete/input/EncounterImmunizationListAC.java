/*
 * Completes inputs under immunizationComplete from the holder's immunization list, formatted by
 * the inherited getNElementStringFromList, with an empty-string result when no list is available.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefixFromList;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XImmunization;

import java.util.List;

public class EncounterImmunizationListAC extends AutoCompletePrefixFromList<XImmunization> {

	public EncounterImmunizationListAC(EFormAutoComplete eformAutoComplete) {
		super("immunizationComplete", eformAutoComplete);
	}

	@Override
	public String complete() {
		List<XImmunization> e = eformAutoComplete.immunizations.get();
		// Example: if immunizations.get() returns null, complete() returns "" without calling the
		// formatter. Otherwise the list, even an empty one, is formatted.
		return e == null ? "" : this.getNElementStringFromList(e);
	}

	@Override
	public String getDescription() {
		return "Met l'adresse à n'import quel input ayant le name et le id commençeant par le suffix.";
	}

	@Override
	public boolean toComplete(String inputName) {
		boolean complete = super.toComplete(inputName);
		return complete;
	}
}
