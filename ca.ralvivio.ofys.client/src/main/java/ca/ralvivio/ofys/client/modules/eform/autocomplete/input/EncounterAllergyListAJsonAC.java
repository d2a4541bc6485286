/*
 * Hands the allergy list from the shared EFormAutoComplete to the AutoCompleteAllJSON base, under
 * the allergyComplete key that the prefix and string allergy completers also use.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteAllJSON;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XAllergy;

import java.util.List;

public class EncounterAllergyListAJsonAC extends AutoCompleteAllJSON<XAllergy> {

	public EncounterAllergyListAJsonAC(EFormAutoComplete eformAutoComplete) {
		super("allergyComplete", eformAutoComplete);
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

	/**
	 * The base class calls this for its data; each call reads the allergies holder again and
	 * returns its list as given.
	 */
	@Override
	protected List<XAllergy> getList() {
		return eformAutoComplete.allergies.get();
	}

}
