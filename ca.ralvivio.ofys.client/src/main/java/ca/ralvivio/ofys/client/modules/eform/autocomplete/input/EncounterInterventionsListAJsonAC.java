/*
 * JSON variant for interventions: the holder's intervention list is exposed to AutoCompleteAllJSON
 * through getList, and the completion text comes from the inherited complete().
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteAllJSON;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XIntervention;

import java.util.List;

public class EncounterInterventionsListAJsonAC extends AutoCompleteAllJSON<XIntervention> {

	public EncounterInterventionsListAJsonAC(EFormAutoComplete eformAutoComplete) {
		super("interventionComplete", eformAutoComplete);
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

	@Override
	protected List<XIntervention> getList() {
		return this.eformAutoComplete.interventions.get();
	}
}
