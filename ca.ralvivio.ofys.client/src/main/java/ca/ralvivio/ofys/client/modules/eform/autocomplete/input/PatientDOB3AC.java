/*
 * Writes the birth date under the "dobc" key through AutoCompleteFix, always in a fixed
 * day/month/year pattern rather than the date preference.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteFix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.util1.date.LocalDateFormat;

public class PatientDOB3AC extends AutoCompleteFix {

	public PatientDOB3AC(EFormAutoComplete eformAutoComplete) {
		super("dobc", eformAutoComplete);
	}

	@Override
	public String complete() {
		// The pattern gives a two-digit day and month, then a four-digit year, so day 5 of month 3
		// prints as "05/03/" followed by the year.
		return LocalDateFormat.nullSafeFormat(eformAutoComplete.patient.getBirthDate(), "dd/MM/yyyy");
	}

	@Override
	public String getDescription() {
		return "Met l'adresse à n'import quel input ayant le name et le id commençeant par le suffix.";
	}
	
}
