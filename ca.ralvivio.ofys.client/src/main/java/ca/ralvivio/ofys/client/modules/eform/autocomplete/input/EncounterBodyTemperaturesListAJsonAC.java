/*
 * Hands the body temperature list from the shared EFormAutoComplete to the AutoCompleteAllJSON
 * base, under the bodyTemperatureComplete key that the prefix and string completers also use.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteAllJSON;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XBodyTemperature;

import java.util.List;

public class EncounterBodyTemperaturesListAJsonAC extends AutoCompleteAllJSON<XBodyTemperature> {

	public EncounterBodyTemperaturesListAJsonAC(EFormAutoComplete eformAutoComplete) {
		super("bodyTemperatureComplete", eformAutoComplete);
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
	 * The base class calls this for its data; each call reads the bodyTemperatures holder again
	 * and returns its list without any change here.
	 */
	@Override
	protected List<XBodyTemperature> getList() {
		return eformAutoComplete.bodyTemperatures.get();
	}

}
