/*
 * Completes inputs under measurementComplete by formatting the holder's measurement list with the
 * inherited getNElementStringFromList. complete() reads the list each time it runs.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefixFromList;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XMeasurement;

import java.util.List;

public class EncounterMeasurementListAC extends AutoCompletePrefixFromList<XMeasurement> {

	public EncounterMeasurementListAC(EFormAutoComplete eformAutoComplete) {
		super("measurementComplete", eformAutoComplete);
	}

	@Override
	public String complete() {
		List<XMeasurement> e = eformAutoComplete.measurements.get();
		// The list goes straight to the formatter, with no null check in this method.
		return this.getNElementStringFromList(e);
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
