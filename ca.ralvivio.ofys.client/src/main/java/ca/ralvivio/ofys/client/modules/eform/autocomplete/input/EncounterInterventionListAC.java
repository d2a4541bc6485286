/*
 * Completes inputs under interventionComplete with text that getNElementStringFromList builds from
 * the holder's intervention list, returning an empty string when that list is null.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefixFromList;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XIntervention;

import java.util.List;

public class EncounterInterventionListAC extends AutoCompletePrefixFromList<XIntervention> {


	public EncounterInterventionListAC(EFormAutoComplete eformAutoComplete) {
		super("interventionComplete", eformAutoComplete);
	}

	@Override
	public String complete() {
		List<XIntervention> e = eformAutoComplete.interventions.get();
		// The null check comes before the formatter call, so a missing list gives "" and an empty
		// list is still formatted.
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
