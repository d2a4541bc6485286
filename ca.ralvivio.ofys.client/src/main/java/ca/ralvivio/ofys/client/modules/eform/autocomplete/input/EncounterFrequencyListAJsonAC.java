/*
 * Feeds the encounter frequency list to AutoCompleteAllJSON under the shared frequencyComplete
 * key. The output format is left entirely to the inherited complete().
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteAllJSON;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XFrequency;

import java.util.List;

public class EncounterFrequencyListAJsonAC extends AutoCompleteAllJSON<XFrequency> {

	public EncounterFrequencyListAJsonAC(EFormAutoComplete eformAutoComplete) {
		super("frequencyComplete", eformAutoComplete);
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
	protected List<XFrequency> getList() {
		return this.eformAutoComplete.frenquencies.get();
	}
}
