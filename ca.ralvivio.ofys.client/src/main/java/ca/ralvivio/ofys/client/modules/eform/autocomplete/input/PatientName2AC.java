/*
 * Fills the input keyed patient_name, handed to AutoCompleteFix, with the patient's full name from
 * getName.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteFix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;

public class PatientName2AC extends AutoCompleteFix {
	public PatientName2AC(final EFormAutoComplete eformAutoComplete) {
		super("patient_name", eformAutoComplete);
	}

	@Override
	public String complete() {
		// Gives the same value as PatientName1AC; patient must be non-null here because it is read
		// directly.
		return eformAutoComplete.patient.getName();
	}

	@Override
	public String getDescription() {
		return "Met 'nom, prénom' à l'input ayant le name et le id .";
	}
}
