/*
 * Completes inputs under the customMeasureComplete key with text built by the inherited
 * getNElementStringFromList from the custom measure list on the shared EFormAutoComplete.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefixFromList;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCustomMeasure;

import java.util.List;

public class EncounterCustomMeasureListAC extends AutoCompletePrefixFromList<XCustomMeasure> {

	public EncounterCustomMeasureListAC(EFormAutoComplete eformAutoComplete) {
		super("customMeasureComplete", eformAutoComplete);
	}

	@Override
	public String complete() {
		List<XCustomMeasure> e = eformAutoComplete.customMeasures.get();
		// A null list short-circuits to an empty string, so getNElementStringFromList only
		// receives a real list; an empty list is still passed on.
		return e == null ? "" : getNElementStringFromList(e);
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
