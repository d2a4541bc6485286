/*
 * Produces today's date through LocalDate.formatSlash for inputs the AutoCompletePrefix base
 * matches under the Date key.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.util1.date.LocalDate;

public class DateAC extends AutoCompletePrefix {

	public DateAC(EFormAutoComplete eformAutoComplete) {
		super("Date", eformAutoComplete);
	}

	@Override
	public String complete() {
		// Unlike CurrentDateAC, no date-format preference is read here; the layout depends only on
		// formatSlash.
		return LocalDate.today().formatSlash();
	}

	@Override
	public String getDescription() {
		return "Met la date d'aujourd'hui format slash à n'importe quel input ayant le name et le id commencant par le préfix.";
	}

}
