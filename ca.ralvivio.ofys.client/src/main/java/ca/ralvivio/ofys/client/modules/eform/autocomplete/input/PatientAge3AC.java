/*
 * Writes the patient's age in whole years to inputs matching the lowercase "age" prefix; the
 * stored age wins, and the birth date is used only when that age is null.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.util1.date.LocalDate;

public class PatientAge3AC extends AutoCompletePrefix {

	public PatientAge3AC(EFormAutoComplete eformAutoComplete) {
		super("age", eformAutoComplete);
	}

	@Override
	public String complete() {
		Short age = eformAutoComplete.patient.getAge();
		if (age == null) {
			if (eformAutoComplete.patient.getBirthDate() != null) {
				// One year is removed when this year's birthday is still ahead: same month but an
				// earlier day, 30 years apart, gives 29. With no stored age and no birth date the
				// result is null.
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
