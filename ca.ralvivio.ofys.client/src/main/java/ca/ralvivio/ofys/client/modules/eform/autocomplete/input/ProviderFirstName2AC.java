package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;

/**
 * Met le nom de famille du professionnel dans l'input ayant le name et le id commençant par le préfixe.
 */
public class ProviderFirstName2AC extends AutoCompletePrefix {
	
	
	
	public ProviderFirstName2AC(EFormAutoComplete eformAutoComplete) {
		super("provider_nameL",  eformAutoComplete);
	}

	@Override
	public String complete() {
		
		// Reads professionnal without a null check; toComplete requires it to be set.
		return this.eformAutoComplete.professionnal.getLastName();
	}

	@Override
	public String getDescription() {
		return "Met le prénom du médecin à n'import quel input ayant le name et le id commençeant par le suffix.";
	}
	
	@Override
	public boolean toComplete(String inputName) {
		boolean complete = super.toComplete(inputName) ;
		return complete && this.eformAutoComplete.professionnal != null;
	}
	
}
