/*
 * Plain-string variant for measurements, giving the holder's measurement list to
 * AutoCompleteAllString under measurementComplete, the key shared with the prefix and JSON
 * measurement classes.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteAllString;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XMeasurement;

import java.util.List;

public class EncounterMeasurementListAStrAC extends AutoCompleteAllString<XMeasurement> {

	public EncounterMeasurementListAStrAC(EFormAutoComplete eformAutoComplete) {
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
