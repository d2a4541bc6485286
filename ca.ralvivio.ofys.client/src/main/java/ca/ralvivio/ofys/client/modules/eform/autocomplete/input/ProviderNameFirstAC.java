/*
 * Fills inputs matched by the fixed name "doctorNameF" with the current professional's first name.
 * toComplete rejects the input when no professional is set. complete relies on that, because it
 * reads the professional without a check.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteFix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;

public class ProviderNameFirstAC extends AutoCompleteFix {
	
	public ProviderNameFirstAC(EFormAutoComplete eformAutoComplete) {
		super("doctorNameF",  eformAutoComplete);
	}

	@Override
	public String complete() {
		
		return this.eformAutoComplete.professionnal.getFirstName();
	}

	@Override
	public String getDescription() {
		return "todo";
	}
	
	@Override
	public boolean toComplete(String inputName) {
		boolean complete = super.toComplete(inputName) ;
		return complete && this.eformAutoComplete.professionnal != null;
	}
	
}
