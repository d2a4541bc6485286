package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;

/**
 * Met l'initiale du prénom et le nom du professionnel dans n'importe quel input ayant le name et le id commençant par le préfixe.
 *
 */
public class ProviderNameInitAC extends AutoCompletePrefix {
	
	
	
	/**
	 * Fills inputs whose name starts with provider_name_first_init.
	 */
	public ProviderNameInitAC(EFormAutoComplete eformAutoComplete) {
		super("provider_name_first_init",  eformAutoComplete);
	}

	@Override
	public String complete() {
		
		// First initial, comma and space, then last name: "Ann" and "Lee" give "A, Lee". The first
		// name must be non-null and non-empty, and professionnal must be set.
		return this.eformAutoComplete.professionnal.getFirstName().charAt(0)+", "+this.eformAutoComplete.professionnal.getLastName();
	}

	@Override
	public String getDescription() {
		return "Met l'adresse à n'import quel input ayant le name et le id commençeant par le suffix.";
	}
	
	@Override
	public boolean toComplete(String inputName) {
		boolean complete = super.toComplete(inputName) ;
		return complete && this.eformAutoComplete.professionnal != null;
	}
	
}
