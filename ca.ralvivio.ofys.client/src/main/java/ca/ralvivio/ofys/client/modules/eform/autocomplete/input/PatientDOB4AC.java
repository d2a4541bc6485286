/*
 * Writes the birth date under the "dob" key through AutoCompleteFix, formatted with the preferred
 * pattern from FormatDateProvider. The pattern is fetched on each call, so a changed preference
 * applies to the next completion.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteFix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.util1.date.LocalDateFormat;

public class PatientDOB4AC extends AutoCompleteFix {

	public PatientDOB4AC(EFormAutoComplete eformAutoComplete) {
		super("dob", eformAutoComplete);
	}

	@Override
	public String complete() {
		return LocalDateFormat.nullSafeFormat(eformAutoComplete.patient.getBirthDate(), FormatDateProvider.getFormatDate().toString());
	}

	@Override
	public String getDescription() {
		return "Met l'adresse à n'import quel input ayant le name et le id commençeant par le suffix.";
	}
}
