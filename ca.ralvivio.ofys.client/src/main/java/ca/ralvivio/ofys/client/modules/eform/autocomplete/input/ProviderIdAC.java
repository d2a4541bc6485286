/*
 * Fills inputs under the "provider_id" prefix with the current professional's id as text; an id of
 * 42 gives "42". complete does not check for a missing professional, so toComplete, which does,
 * must pass first.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;

public class ProviderIdAC extends AutoCompletePrefix {
	
	
	
	public ProviderIdAC(EFormAutoComplete eformAutoComplete) {
		super("provider_id",  eformAutoComplete);
	}

	@Override
	public String complete() {
		
		return this.eformAutoComplete.professionnal.getId() + "";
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
