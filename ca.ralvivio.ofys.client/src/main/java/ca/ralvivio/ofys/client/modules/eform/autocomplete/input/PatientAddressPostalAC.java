/*
 * Fills inputs matching the "postal" prefix with the postal code of the patient's first address.
 * It does so only for patients that are IPatient, which the cast in complete relies on.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.XAddress;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;

public class PatientAddressPostalAC extends AutoCompletePrefix {

	public PatientAddressPostalAC(EFormAutoComplete eformAutoComplete) {
		super("postal", eformAutoComplete);
	}

	@Override
	public String complete() {
		// Stays empty when the patient has no first address; an address with no postal code yields
		// null instead.
		String complete = "";
		XAddress address = ((IPatient)eformAutoComplete.patient).getAddress1();
		if (address != null) {
			String postalCode = address.getPostalCode();

			// A six-character code is split as "A1B 2C3"; any other length is returned as stored,
			// including a seven-character code that already has the space.
			if (postalCode != null && postalCode.length() == 6) {
				postalCode = postalCode.substring(0, 3) + " " + postalCode.substring(3);
			}
			complete = postalCode;
		}
		return complete;
	}

	@Override
	public String getDescription() {
		return "Met l'adresse à n'import quel input ayant le name et le id commençeant par le suffix.";
	}

	@Override
	public boolean toComplete(String inputName) {
		boolean complete = super.toComplete(inputName);
		return complete && eformAutoComplete.patient instanceof IPatient;
	}

}
