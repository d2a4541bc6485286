/*
 * Supplies today's date from LocalDate.formatSlash to inputs accepted by the "TodaySlash" prefix
 * check. It gives the same text as TodayAC and TodayDateAC, and the date is read fresh on each
 * call.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.util1.date.LocalDate;

public class TodaySlashAC extends AutoCompletePrefix {
	public TodaySlashAC(final EFormAutoComplete eformAutoComplete) {
		super("TodaySlash", eformAutoComplete);
	}

	@Override
	public String complete() {
		return LocalDate.today().formatSlash();
	}

	@Override
	public String getDescription() {
		return "Met la date d'aujourd'hui format slash à n'importe quel input ayant le name et le id commencant par le préfix.";
	}
}
