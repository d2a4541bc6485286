/*
 * Fills a form input with the patient's full name from getName, under the key PatientName given to
 * AutoCompletePrefix.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;

public class PatientName1AC extends AutoCompletePrefix {

	public PatientName1AC(EFormAutoComplete eformAutoComplete) {
		super("PatientName", eformAutoComplete);
	}

	@Override
	public String complete() {
		// Reads patient directly, so it must be set before this runs.
		return eformAutoComplete.patient.getName();
	}

	@Override
	public String getDescription() {
		return "Met 'nom, prénom' à n'importe quel input ayant le name et le id commencant par le préfix.";
	}
}
