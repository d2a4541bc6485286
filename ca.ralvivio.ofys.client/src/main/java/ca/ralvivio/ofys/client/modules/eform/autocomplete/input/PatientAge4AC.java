/*
 * Formats the patient's age from the birth date for inputs matching the "dob_by_month_all" prefix.
 * Young patients get a months-and-days form and older ones a years-and-months form; with no birth
 * date the result is null.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.Age;
import ca.ralvivio.util1.date.LocalDate;

public class PatientAge4AC extends AutoCompletePrefix {

	public PatientAge4AC(EFormAutoComplete eformAutoComplete) {
		super("dob_by_month_all", eformAutoComplete);
	}

	@Override
	public String complete() {
		LocalDate birthDate = eformAutoComplete.patient.getBirthDate();
		if (birthDate == null) {
			return null;
		}
		LocalDate today = LocalDate.today();

		int monthDiff = today.getMonthDiff(birthDate);
		String age;
		// The switch is at 24 months as measured by getMonthDiff: 18 months goes to formatMonthDay
		// and 30 months to formatYearMonth.
		if (monthDiff < 24) {
			age = Age.formatMonthDay(birthDate, today);
		} else {
			age = Age.formatYearMonth(birthDate, today);
		}

		return age;
	}

	@Override
	public String getDescription() {
		return "Met l'age avec en annee-mois ou mois-jour a n'import quel input ayant le name et le id commençeant par le suffix.";
	}
}
