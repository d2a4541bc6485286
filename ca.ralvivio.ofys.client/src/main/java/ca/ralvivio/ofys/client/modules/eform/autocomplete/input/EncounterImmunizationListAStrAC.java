/*
 * Supplies the holder's immunization list to AutoCompleteAllString under immunizationComplete, the
 * key shared with the prefix and JSON immunization classes.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteAllString;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XImmunization;

import java.util.List;

public class EncounterImmunizationListAStrAC extends AutoCompleteAllString<XImmunization> {

	public EncounterImmunizationListAStrAC(EFormAutoComplete eformAutoComplete) {
		super("immunizationComplete", eformAutoComplete);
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

	@Override
	protected List<XImmunization> getList() {
		return this.eformAutoComplete.immunizations.get();
	}
}
