/*
 * JSON variant for measurements: getList feeds the holder's measurement list to
 * AutoCompleteAllJSON, and the completion text comes from the inherited complete() for inputs
 * under measurementComplete.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteAllJSON;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XMeasurement;

import java.util.List;

public class EncounterMeasurementsListAJsonAC extends AutoCompleteAllJSON<XMeasurement> {

	public EncounterMeasurementsListAJsonAC(EFormAutoComplete eformAutoComplete) {
		super("measurementComplete", eformAutoComplete);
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
	protected List<XMeasurement> getList() {
		return this.eformAutoComplete.measurements.get();
	}
}
