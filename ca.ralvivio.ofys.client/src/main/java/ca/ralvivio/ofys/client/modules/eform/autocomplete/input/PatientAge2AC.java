/*
 * Fills inputs matching the "Age" prefix with the patient's age in whole years as text. It uses
 * the stored age and falls back to the birth date only when no age is stored.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.util1.date.LocalDate;

public class PatientAge2AC extends AutoCompletePrefix {

	public PatientAge2AC(EFormAutoComplete eformAutoComplete) {
		super("Age", eformAutoComplete);
	}

	@Override
	public String complete() {
		Short age = eformAutoComplete.patient.getAge();
		if (age == null) {
			if (eformAutoComplete.patient.getBirthDate() != null) {
				// The age is the year difference, minus one if this year's birthday has not come
				// yet. For example, born in month 9 and checked in month 3 fourteen years later
				// gives 14 - 1 = 13.
				age = (short)(LocalDate.today().year - eformAutoComplete.patient.getBirthDate().year);
				if (LocalDate.today().before(eformAutoComplete.patient.getBirthDate().withYear(LocalDate.today().year))) {
					age--;
				}
			}
		}
		return age == null ? null : age.toString();
	}

	
	
	@Override
	public String getDescription() {
		return "Met l'adresse à n'import quel input ayant le name et le id commençeant par le suffix.";
	}
}
