/*
 * Hands the custom measure list from the shared EFormAutoComplete to the AutoCompleteAllJSON base,
 * under the customMeasureComplete key that the prefix and string completers also use.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteAllJSON;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCustomMeasure;

import java.util.List;

public class EncounterCustomMeasuresListAJsonAC extends AutoCompleteAllJSON<XCustomMeasure> {

	public EncounterCustomMeasuresListAJsonAC(EFormAutoComplete eformAutoComplete) {
		super("customMeasureComplete", eformAutoComplete);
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
	 * The base class calls this for its data; each call reads the customMeasures holder again and
	 * returns its list without any change here.
	 */
	@Override
	protected List<XCustomMeasure> getList() {
		return eformAutoComplete.customMeasures.get();
	}

}
