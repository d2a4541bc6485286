/*
 * Puts the country name of the patient's first address into inputs matched through
 * AutoCompletePrefix with "country"; complete casts the patient, so toComplete must first confirm
 * an IPatient.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.XAddress;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;

public class PatientAddressCountryAC extends AutoCompletePrefix {

	public PatientAddressCountryAC(EFormAutoComplete eformAutoComplete) {
		super("country", eformAutoComplete);
	}

	@Override
	public String complete() {
		XAddress address = ((IPatient) eformAutoComplete.patient).getAddress1();
		if (address != null) {
			// A missing country object gives null, while a missing address gives an empty string.
			String country = address.getCountry() == null ? null : address.getCountry().getName();

			return country;
		}
		return "";
	}

	@Override
	public String getDescription() {
		return "Met l'adresse à n'import quel input ayant le name et le id commençeant par le suffix.";
	}

	@Override
	public boolean toComplete(String inputName) {
		// Guards the cast in complete; instanceof is also false for a null patient.
		boolean complete = super.toComplete(inputName);
		return complete && eformAutoComplete.patient instanceof IPatient;
	}


}
