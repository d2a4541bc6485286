/*
 * Fills inputs under the "doctor_ohip_no" prefix with the code of the current professional.
 * toComplete adds a non-null professional check to the base match.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;

public class ProviderCodeAC extends AutoCompletePrefix {
	
	
	
	public ProviderCodeAC(EFormAutoComplete eformAutoComplete) {
		super("doctor_ohip_no",  eformAutoComplete);
	}

	@Override
	public String complete() {
		
		// There is no null guard here, so this relies on toComplete having returned true before
		// complete is called.
		return this.eformAutoComplete.professionnal.getCode();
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
