/*
 * Registers a prefix-matched completion for the key medical_history whose complete() returns null
 * in every case, while matching stays with AutoCompletePrefix.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;

public class EncounterMedHistAC extends AutoCompletePrefix {

	public EncounterMedHistAC(EFormAutoComplete eformAutoComplete) {
			// The key passed here is what the inherited toComplete matches against.
			super("medical_history", eformAutoComplete);
		}

	@Override
	public String complete() {
		return null;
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
