/*
 * Writes only the day part of the patient's birth date to inputs matching the "dayDOB" prefix, or
 * null when there is no patient or no birth date.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;

public class PatientDayDOBAC extends AutoCompletePrefix {

	public PatientDayDOBAC(EFormAutoComplete eformAutoComplete) {
		super("dayDOB", eformAutoComplete);
	}

	@Override
	public String complete() {
		if(eformAutoComplete.patient != null && eformAutoComplete.patient.getBirthDate() != null)
			return eformAutoComplete.patient.getBirthDate().getDay()+"";
		return null;
	}

	@Override
	public String getDescription() {
		return "Met l'adresse à n'import quel input ayant le name et le id commençeant par le suffix.";
	}

}
