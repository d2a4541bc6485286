/*
 * Fills inputs under the "provider_nameF" prefix with the current professional's first name.
 * toComplete adds a non-null professional check to the base match. complete depends on that check
 * because it reads the professional directly.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;

/**
 * Met le prénom du professionnel dans l'input ayant le name et le id commençant par le préfixe.
 */
public class ProviderLastName2AC extends AutoCompletePrefix {
	
	
	
	public ProviderLastName2AC(EFormAutoComplete eformAutoComplete) {
		super("provider_nameF",  eformAutoComplete);
	}

	@Override
	public String complete() {
		
		return this.eformAutoComplete.professionnal.getFirstName();
	}

	@Override
	public String getDescription() {
		return "Met le nom de famille du médecin e n'import quel input ayant le name et le id commençeant par le suffix.";
	}
	
	@Override
	public boolean toComplete(String inputName) {
		boolean complete = super.toComplete(inputName) ;
		return complete && this.eformAutoComplete.professionnal != null;
	}
	
}
