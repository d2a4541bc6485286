/*
 * Fills inputs accepted by the "dayTime" prefix check with the current time of day, written as
 * 24-hour hours and minutes joined by the letter H.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;

import java.util.Date;

import org.apache.commons.lang3.time.FastDateFormat;

public class TodayDayTimeAC extends AutoCompletePrefix {
	public TodayDayTimeAC(final EFormAutoComplete eformAutoComplete) {
		super("dayTime", eformAutoComplete);
	}

	@Override
	public String complete() {
		// FastDateFormat.getInstance with only a pattern uses the default time zone and locale,
		// and "HH" runs from 00 to 23.
		final FastDateFormat dateFormat = FastDateFormat.getInstance("HH:mm");
		final Date date = new Date();
		// The colon is replaced by H, so 14:05 becomes "14H05".
		return dateFormat.format(date).replace(":", "H");
	}

	@Override
	public String getDescription() {
		return "Met la date d'aujourd'hui format slash à n'importe quel input ayant le name et le id commencant par le préfix.";
	}
}
