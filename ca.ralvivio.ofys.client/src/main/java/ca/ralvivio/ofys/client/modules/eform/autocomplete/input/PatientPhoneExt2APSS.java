/*
 * Extracts the digits of a second non-fax phone contact's note for inputs matching the suffix
 * _noPosteUsager2. As in PatientPhoneExt2AC, findFirstContact runs twice and the second call gets
 * the first result; the note handling and completeCrds match PatientPhoneExt1APSS.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteMatch;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.match.MatchSuffix;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.util1.StringUtils;

public class PatientPhoneExt2APSS extends AutoCompleteMatch implements ICrds {

	public PatientPhoneExt2APSS(EFormAutoComplete eformAutoComplete) {
		super(eformAutoComplete, new MatchSuffix("_noPosteUsager2"));
	}

	@Override
	public String complete() {
		final XPatient p = eformAutoComplete.patient;
		if(p != null) {
			var phone1 = EFormAutoComplete.findFirstContact(p, XContactInformation.CONTACT_PHONE_TYPES_NO_FAX);
			// Must follow the first lookup, since its result phone1 is an argument here and may
			// itself be null.
			var phone2 = EFormAutoComplete.findFirstContact(p, XContactInformation.CONTACT_PHONE_TYPES_NO_FAX, phone1);
			// A null note gives ""; otherwise non-digits are stripped, so "ext. 12" becomes "12".
			if(phone2 != null && phone2.getNote() != null)
				return phone2.getNote().replaceAll("[^0-9]", "");
		}
		return "";
	}

	@Override
	public String[] completeCrds() {
		final String s = complete();
		// An empty value, including a note without digits, maps to null.
		if(StringUtils.isEmpty(s))
			return null;
		return new String[] { s };
	}

	@Override
	public String getDescription() {
		return "Met la note du téléphone 2 à n'importe quel input ayant le name ou le id se terminant par le suffix.";
	}

	@Override
	public boolean toComplete(String inputName) {
		boolean complete = super.toComplete(inputName);
		return complete && eformAutoComplete.patient instanceof IPatient;
	}
}
