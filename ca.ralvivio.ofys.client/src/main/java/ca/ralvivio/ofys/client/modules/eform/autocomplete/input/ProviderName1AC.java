package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteFix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;

/**
 * Met "nom, prénom" du professionnel dans n'importe quel input ayant le name et le id égal au fix.
 *
 */
public class ProviderName1AC extends AutoCompleteFix {
	
	/**
	 * Fills the input whose name is doctor.
	 */
	public ProviderName1AC(EFormAutoComplete eformAutoComplete) {
		super("doctor",  eformAutoComplete);
	}

	@Override
	public String complete() {
		
		// Last name, comma and space, then first name: "Lee" and "Ann" give "Lee, Ann". This needs
		// professionnal set, which toComplete checks.
		return this.eformAutoComplete.professionnal.getLastName()+", "+this.eformAutoComplete.professionnal.getFirstName();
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
