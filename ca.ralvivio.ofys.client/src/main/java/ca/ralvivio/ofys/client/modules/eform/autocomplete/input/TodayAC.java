/*
 * Supplies today's date, as produced by LocalDate.formatSlash, to inputs accepted by the "today"
 * prefix check. It gives the same text as TodayDateAC and TodaySlashAC and differs only in its
 * key. It keeps the inherited toComplete.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.util1.date.LocalDate;

public class TodayAC extends AutoCompletePrefix {
	public TodayAC(final EFormAutoComplete eformAutoComplete) {
		super("today", eformAutoComplete);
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
