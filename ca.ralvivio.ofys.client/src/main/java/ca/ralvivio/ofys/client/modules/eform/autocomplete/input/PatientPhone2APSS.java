/*
 * Supplies the non-fax phone contact found at sequence 2 as ddd-ddd-dddd to inputs matching the
 * suffix _noTelUsager2. It mirrors PatientPhone1APSS except for the lookup, which is
 * findExactSequenceContact with 2 rather than findFirstContact. completeCrds and toComplete behave
 * the same way.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteMatch;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.match.MatchSuffix;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.util1.StringUtils;

public class PatientPhone2APSS extends AutoCompleteMatch implements ICrds {

	public PatientPhone2APSS(EFormAutoComplete eformAutoComplete) {
		super(eformAutoComplete, new MatchSuffix("_noTelUsager2"));
	}

	@Override
	public String complete() {
		final XPatient p = eformAutoComplete.patient;
		String s = "";
		if(p != null) {
			var phone1 = EFormAutoComplete.findExactSequenceContact(p, XContactInformation.CONTACT_PHONE_TYPES_NO_FAX, 2);
			// Requires exactly ten characters once trimmed: "8195550142" yields "819-555-0142",
			// and anything else stays "".
			if(phone1 != null && phone1.contact.trim().length() == 10) {
				s = phone1.contact.substring(0, 3) + "-" + phone1.contact.substring(3, 6) + "-" + phone1.contact.substring(6, 10);
			}
		}
		return s;
	}

	@Override
	public String[] completeCrds() {
		final String s = complete();
		// Returns null for an empty value, otherwise a one-element array holding the formatted
		// number.
		if(StringUtils.isEmpty(s))
			return null;
		return new String[] { s };
	}

	@Override
	public String getDescription() {
		return "Met le tel 2 à n'importe quel input ayant le name ou le id se terminant par le suffix.";
	}

	@Override
	public boolean toComplete(String inputName) {
		boolean complete = super.toComplete(inputName);
		// A null or non-IPatient patient leaves the input uncompleted.
		return complete && eformAutoComplete.patient instanceof IPatient;
	}
}
