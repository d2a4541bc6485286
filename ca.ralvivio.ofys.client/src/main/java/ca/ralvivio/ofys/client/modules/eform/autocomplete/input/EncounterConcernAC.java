/*
 * Registers the ongoingconcerns key with the AutoCompletePrefix base but supplies no value of its
 * own.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;

public class EncounterConcernAC extends AutoCompletePrefix {

	public EncounterConcernAC(EFormAutoComplete eformAutoComplete) {
		super("ongoingconcerns", eformAutoComplete);
	}

	/**
	 * The result is null, not the empty string that other completers here return when their data
	 * is missing.
	 */
	@Override
	public String complete() {
		// Aucune valeur n'est fournie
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
