/*
 * Gives the value of LocalDate.getYear for today, converted to text by concatenation, to inputs
 * accepted by the "yearToday" prefix check. Nothing is trimmed or padded, and the date is read
 * fresh on each call.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.util1.date.LocalDate;

public class TodayYearAC extends AutoCompletePrefix {
	public TodayYearAC(final EFormAutoComplete eformAutoComplete) {
		super("yearToday", eformAutoComplete);
	}

	@Override
	public String complete() {
		return LocalDate.today().getYear() + "";
	}

	@Override
	public String getDescription() {
		return "Met la date d'aujourd'hui format slash à n'importe quel input ayant le name et le id commencant par le préfix.";
	}
}
