/*
 * Gives the value of LocalDate.getDay for today, as text, to inputs accepted by the "dayToday"
 * prefix check. Concatenating with an empty string converts the value to a String, and the date is
 * read again on every call.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.util1.date.LocalDate;

public class TodayDayAC extends AutoCompletePrefix {
	public TodayDayAC(final EFormAutoComplete eformAutoComplete) {
		super("dayToday", eformAutoComplete);
	}

	@Override
	public String complete() {
		return LocalDate.today().getDay() + "";
	}

	@Override
	public String getDescription() {
		return "Met la date d'aujourd'hui format slash e n'importe quel input ayant le name et le id commencant par le préfix.";
	}
}
