/*
 * Formats today's date with the pattern taken from FormatDateProvider's date-format preference and
 * gives the result to inputs accepted by the "TodayHyphen" prefix check. The separator therefore
 * follows the text form of that preference and is not fixed in this class. The preference is read
 * again on every call.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

public class TodayHyphenAC extends AutoCompletePrefix {
	public TodayHyphenAC(final EFormAutoComplete eformAutoComplete) {
		super("TodayHyphen", eformAutoComplete);
	}

	@Override
	public String complete() {
		return LocalDateFormat.format(LocalDate.today(), FormatDateProvider.getFormatDate().toString());
	}

	@Override
	public String getDescription() {
		return "Met la date d'aujourd'hui format '-' à n'importe quel input ayant le name et le id commencant par le préfix.";
	}
}
