/*
 * Plain-string variant for interventions, giving the holder's intervention list to
 * AutoCompleteAllString under the interventionComplete key shared with the other intervention
 * classes.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteAllString;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XIntervention;

import java.util.List;

public class EncounterInterventionListAStrAC
extends AutoCompleteAllString<XIntervention> {

	public EncounterInterventionListAStrAC(EFormAutoComplete eformAutoComplete) {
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
