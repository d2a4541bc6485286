/*
 * Produces today's date as text laid out by the user's date-format preference, for inputs the
 * AutoCompletePrefix base matches under the CurrentDate key.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

public class CurrentDateAC extends AutoCompletePrefix {

	public CurrentDateAC(EFormAutoComplete eformAutoComplete) {
		super("CurrentDate", eformAutoComplete);
	}

	@Override
	public String complete() {
		// The pattern is fetched through FormatDateProvider and its toString at each call, so a
		// changed preference applies on the next completion.
		return LocalDateFormat.format(LocalDate.today(), FormatDateProvider.getFormatDate().toString());
	}

	@Override
	public String getDescription() {
		return "Met la date d'aujourd'hui format '-' à n'importe quel input ayant le name et le id commencant par le prefix.";
	}

}
