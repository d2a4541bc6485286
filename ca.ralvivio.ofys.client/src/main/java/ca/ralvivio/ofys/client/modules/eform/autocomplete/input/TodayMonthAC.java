/*
 * Gives the value of LocalDate.getMonth for today, converted to text by concatenation, to inputs
 * accepted by the "monthToday" prefix check. No padding or other formatting is added here, and the
 * date is read fresh on each call.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.util1.date.LocalDate;

public class TodayMonthAC extends AutoCompletePrefix {
	public TodayMonthAC(final EFormAutoComplete eformAutoComplete) {
		super("monthToday", eformAutoComplete);
	}

	@Override
	public String complete() {
		return LocalDate.today().getMonth() + "";
	}

	@Override
	public String getDescription() {
		return "Met la date d'aujourd'hui format slash à n'importe quel input ayant le name et le id commencant par le préfix.";
	}
}
