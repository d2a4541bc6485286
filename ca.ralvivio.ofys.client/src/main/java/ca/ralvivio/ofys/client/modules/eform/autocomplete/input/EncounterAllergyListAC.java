/*
 * Completes inputs under the allergyComplete key with text built by the inherited
 * getNElementStringFromList from the allergy list held on the shared EFormAutoComplete.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefixFromList;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XAllergy;

import java.util.List;

public class EncounterAllergyListAC extends AutoCompletePrefixFromList<XAllergy> {

	public EncounterAllergyListAC(EFormAutoComplete eformAutoComplete) {
		super("allergyComplete", eformAutoComplete);
	}

	@Override
	public String complete() {
		// The list is fetched at each call, so the text reflects the allergies present when
		// completion runs.
		List<XAllergy> e = eformAutoComplete.allergies.get();
		return getNElementStringFromList(e);
	}

	@Override
	public String getDescription() {
		return "Met l'adresse à n'importe quel input ayant le name et le id commençeant par le suffix.";
	}

	/**
	 * The base class's decision is returned unchanged.
	 */
	@Override
	public boolean toComplete(String inputName) {
		boolean complete = super.toComplete(inputName);
		return complete;
	}
}
