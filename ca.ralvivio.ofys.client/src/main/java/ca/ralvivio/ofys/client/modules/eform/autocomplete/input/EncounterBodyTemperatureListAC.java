/*
 * Completes inputs under the bodyTemperatureComplete key with text built by the inherited
 * getNElementStringFromList from the body temperature list on the shared EFormAutoComplete.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefixFromList;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XBodyTemperature;

import java.util.List;

public class EncounterBodyTemperatureListAC extends AutoCompletePrefixFromList<XBodyTemperature> {

	public EncounterBodyTemperatureListAC(EFormAutoComplete eformAutoComplete) {
		super("bodyTemperatureComplete", eformAutoComplete);
	}

	@Override
	public String complete() {
		List<XBodyTemperature> e = eformAutoComplete.bodyTemperatures.get();
		// A null list gives an empty string before the helper runs, so getNElementStringFromList
		// only receives a real list; an empty list is still passed on.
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
