/*
 * Extracts the digits of the first non-fax phone contact's note for inputs matching the suffix
 * _noPosteUsager1. complete does the lookup and filtering, completeCrds turns an empty result into
 * null, and toComplete demands an IPatient.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteMatch;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.match.MatchSuffix;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.util1.StringUtils;

public class PatientPhoneExt1APSS extends AutoCompleteMatch implements ICrds {

	public PatientPhoneExt1APSS(EFormAutoComplete eformAutoComplete) {
		super(eformAutoComplete, new MatchSuffix("_noPosteUsager1"));
	}

	@Override
	public String complete() {
		final XPatient p = eformAutoComplete.patient;
		if(p != null) {
			var phone1 = EFormAutoComplete.findFirstContact(p, XContactInformation.CONTACT_PHONE_TYPES_NO_FAX);
			// The null check on the note comes before the regex, so replaceAll never runs on null;
			// then every non-digit is removed, so "poste 204" gives "204".
			if(phone1 != null && phone1.getNote() != null)
				return phone1.getNote().replaceAll("[^0-9]", "");
		}
		return "";
	}

	@Override
	public String[] completeCrds() {
		final String s = complete();
		// A note with no digits ends up empty here and so also yields null.
		if(StringUtils.isEmpty(s))
			return null;
		return new String[] { s };
	}

	@Override
	public String getDescription() {
		return "Met la note du téléphone 1 à n'importe quel input ayant le name ou le id se terminant par le suffix.";
	}

	@Override
	public boolean toComplete(String inputName) {
		boolean complete = super.toComplete(inputName);
		return complete && eformAutoComplete.patient instanceof IPatient;
	}
}
