/*
 * Builds "first, last" from the patient's first and last names and supplies it for the key
 * PatientInverseName given to AutoCompletePrefix.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.util1.JoinList;

public class PatientNameI1AC extends AutoCompletePrefix {

	public PatientNameI1AC(EFormAutoComplete eformAutoComplete) {
		super("PatientInverseName", eformAutoComplete);
	}

	@Override
	public String complete() {
		String first = eformAutoComplete.patient.getFirstName();
		String last = eformAutoComplete.patient.getLastName();

		// Uses ", " as the separator; a new JoinList is made on each call, so no state carries
		// over between completions.
		JoinList list = new JoinList(", ", 2);
		list.setAllowBlank(false);
		list.setTrim(true);
		// First name is added before last name, so first "Anne" and last "Roy" give "Anne, Roy".
		list.add(first);
		list.add(last);

		return list.toString();
	}

	@Override
	public String getDescription() {
		return "Met 'prénom, nom' à n'importe quel input ayant le name et le id commencant par le préfix.";
	}
}
