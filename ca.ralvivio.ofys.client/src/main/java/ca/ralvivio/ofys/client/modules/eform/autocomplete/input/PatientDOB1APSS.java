/*
 * Supplies the birth date, in the preferred date format from FormatDateProvider, to inputs whose
 * name ends in "_DDN". It is given as text and, through ICrds, as a one-element array.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteMatch;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.match.MatchSuffix;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDateFormat;

public class PatientDOB1APSS extends AutoCompleteMatch implements ICrds {

	public PatientDOB1APSS(EFormAutoComplete eformAutoComplete) {
		super(eformAutoComplete, new MatchSuffix("_DDN"));
	}

	@Override
	public String complete() {
		return LocalDateFormat.nullSafeFormat(eformAutoComplete.patient.getBirthDate(), FormatDateProvider.getFormatDate().toString());
	}

	@Override
	public String[] completeCrds() {
		String s = complete();
		// Null replaces the array whenever StringUtils.isEmpty reports the formatted date empty,
		// so such a date contributes no value.
		if (StringUtils.isEmpty(s)) {
			return null;
		}
		return new String[] {s};
	}

	@Override
	public String getDescription() {
		return "Met la DDN à n'importe quel input ayant le name ou le id se terminant par le suffix.";
	}
}
