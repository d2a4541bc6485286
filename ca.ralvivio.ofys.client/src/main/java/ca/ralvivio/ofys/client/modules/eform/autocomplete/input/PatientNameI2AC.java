/*
 * Supplies the patient's first and last names joined as "first, last" for the fixed key
 * first_last_name given to AutoCompleteFix.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteFix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.util1.JoinList;

public class PatientNameI2AC extends AutoCompleteFix {
	public PatientNameI2AC(EFormAutoComplete eformAutoComplete) {
		super("first_last_name", eformAutoComplete);
	}

	@Override
	public String complete() {
		String first = eformAutoComplete.patient.getFirstName();
		String last = eformAutoComplete.patient.getLastName();

		JoinList list = new JoinList(", ", 2);
		list.setAllowBlank(false);
		list.setTrim(true);
		// Adding first before last gives e.g. "Anne, Roy"; the joining matches PatientNameI1AC,
		// and only the key and base class differ.
		list.add(first);
		list.add(last);

		return list.toString();
	}

	@Override
	public String getDescription() {
		return "Met 'prénom, nom' à l'input ayant le name et le id.";
	}
}
