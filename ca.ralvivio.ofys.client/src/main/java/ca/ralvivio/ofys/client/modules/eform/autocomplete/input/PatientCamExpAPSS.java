/*
 * Passes the patient's card expiration text, unchanged, to inputs whose name ends in "_NAMexp",
 * and through ICrds as a single-element array.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteMatch;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.match.MatchSuffix;
import ca.ralvivio.util1.StringUtils;

public class PatientCamExpAPSS extends AutoCompleteMatch implements ICrds {
	public PatientCamExpAPSS(EFormAutoComplete eformAutoComplete) {
		super(eformAutoComplete, new MatchSuffix("_NAMexp"));
	}

	@Override
	public String complete() {
		return eformAutoComplete.patient.getExpirationCAM();
	}

	@Override
	public String[] completeCrds() {
		String s = complete();
		// An expiration that StringUtils.isEmpty reports empty becomes null rather than an array
		// holding that text.
		if (StringUtils.isEmpty(s)) {
			return null;
		}
		return new String[] {s};
	}

	@Override
	public String getDescription() {
		return "Met l'exp cam à n'importe quel input ayant le name ou le id se terminant par le suffix.";
	}
}
