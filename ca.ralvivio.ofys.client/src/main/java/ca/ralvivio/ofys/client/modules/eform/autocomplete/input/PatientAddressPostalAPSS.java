/*
 * Supplies the postal code of the patient's first address to inputs whose name ends in
 * "_cdPostal", as text and, through ICrds, as a one-element array. Unlike the prefix variant, this
 * class trims the code and never reformats it. Any code that is not exactly six characters after
 * trimming is dropped.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteMatch;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.match.MatchSuffix;
import ca.ralvivio.ofys.data.middle.dataobjects.XAddress;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.util1.StringUtils;

public class PatientAddressPostalAPSS extends AutoCompleteMatch implements ICrds{
	public PatientAddressPostalAPSS(EFormAutoComplete eformAutoComplete) {
		super(eformAutoComplete, new MatchSuffix("_cdPostal"));
	}

	@Override
	public String complete() {
		String complete = "";
		XAddress address = ((IPatient) eformAutoComplete.patient).getAddress1();
		if (address != null) {
			String postalCode = null;
			
			// The code is trimmed before the length test, so " A1B2C3 " is kept as "A1B2C3", while
			// "A1B 2C3" (seven characters) gives null.
			if ((address.getPostalCode() != null) && (address.getPostalCode().trim().length() == 6)) {
				postalCode = address.getPostalCode().trim();
			}

			complete = postalCode;
		}
		return complete;
	}

	@Override
	public String[] completeCrds() {
		String s = complete();
		// Null replaces the array whenever StringUtils.isEmpty reports the completed text empty,
		// for example when there is no address.
		if (StringUtils.isEmpty(s)) {
			return null;
		}
		return new String[] {s};
	}

	@Override
	public String getDescription() {
		return "Met le CP à n'importe quel input ayant le name ou le id se terminant par le suffix.";
	}

	@Override
	public boolean toComplete(String inputName) {
		boolean complete = super.toComplete(inputName);
		return complete && eformAutoComplete.patient instanceof IPatient;
	}
}
