/*
 * Plain-string counterpart of the frequency completions, giving the holder's frequency list to
 * AutoCompleteAllString under the frequencyComplete key used by its siblings.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteAllString;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XFrequency;

import java.util.List;

public class EncounterFrequencyListAStrAC extends AutoCompleteAllString<XFrequency> {

	public EncounterFrequencyListAStrAC(EFormAutoComplete eformAutoComplete) {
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
