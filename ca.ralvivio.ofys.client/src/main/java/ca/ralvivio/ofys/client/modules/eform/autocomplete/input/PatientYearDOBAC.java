/*
 * Fills inputs under the "yearDOB" prefix with the year that getYear() reports for the patient's
 * birth date, as text. complete returns null when there is no patient or no birth date.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;

public class PatientYearDOBAC extends AutoCompletePrefix {
	
	public PatientYearDOBAC(EFormAutoComplete eformAutoComplete) {
		super("yearDOB",  eformAutoComplete);
	}

	@Override
	public String complete() {
		if (this.eformAutoComplete.patient != null && this.eformAutoComplete.patient.getBirthDate() != null) {
			return this.eformAutoComplete.patient.getBirthDate().getYear() + "";
		}
		return null;
	}

	@Override
	public String getDescription() {
		return "Met l'adresse à n'import quel input ayant le name et le id commençeant par le suffix.";
	}

}
