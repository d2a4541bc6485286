/*
 * Supplies today's date from LocalDate.formatSlash to inputs accepted by the "TodayDate" prefix
 * check. The date is read on each call to complete, so a form filled after midnight gets the new
 * day.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.util1.date.LocalDate;

public class TodayDateAC extends AutoCompletePrefix {
	public TodayDateAC(final EFormAutoComplete eformAutoComplete) {
		super("TodayDate", eformAutoComplete);
	}

	@Override
	public String complete() {
		return LocalDate.today().formatSlash();
	}

	@Override
	public String getDescription() {
		return "Met la date d'aujourd'hui format slash e n'importe quel input ayant le name et le id commencant par le préfix.";
	}
}
