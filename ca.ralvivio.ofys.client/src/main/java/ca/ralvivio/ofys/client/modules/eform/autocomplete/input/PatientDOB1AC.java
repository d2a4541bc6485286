/*
 * Writes the patient's birth date to inputs matching the "DOB" prefix, formatted with the pattern
 * that FormatDateProvider's current date format gives through toString.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.util1.date.LocalDateFormat;

public class PatientDOB1AC extends AutoCompletePrefix {

	public PatientDOB1AC(EFormAutoComplete eformAutoComplete) {
		super("DOB", eformAutoComplete);
	}

	@Override
	public String complete() {
		// A missing birth date is passed straight to nullSafeFormat rather than checked here.
		return LocalDateFormat.nullSafeFormat(eformAutoComplete.patient.getBirthDate(), FormatDateProvider.getFormatDate().toString());
	}

	@Override
	public String getDescription() {
		return "Met l'adresse à n'import quel input ayant le name et le id commençeant par le suffix.";
	}
}
