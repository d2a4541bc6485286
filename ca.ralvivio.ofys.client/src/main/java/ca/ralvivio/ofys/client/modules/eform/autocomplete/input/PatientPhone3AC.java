/*
 * Fills inputs under the key phone3 with the patient phone contact at sequence 3 among
 * CONTACT_PHONE_TYPES, formatted by getFormatedTelephone.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;

public class PatientPhone3AC extends AutoCompletePrefix {

	public PatientPhone3AC(EFormAutoComplete eformAutoComplete) {
		super("phone3", eformAutoComplete);
	}

	@Override
	public String complete() {
		final XPatient p = eformAutoComplete.patient;
		if(p != null) {
			// Follows the same pattern as PatientPhone2AC with 3 in place of 2; no patient, or no
			// contact at that sequence, gives "".
			var phone3 = EFormAutoComplete.findExactSequenceContact(p, XContactInformation.CONTACT_PHONE_TYPES, 3);
			if(phone3 != null)
				return phone3.getFormatedTelephone();
		}
		return "";
	}

	@Override
	public String getDescription() {
		return "Met l'adresse à n'import quel input ayant le name et le id commençeant par le suffix.";
	}

	@Override
	public boolean toComplete(String inputName) {
		boolean complete = super.toComplete(inputName);
		// The input is completed only when the key matches and patient is an IPatient.
		return complete && eformAutoComplete.patient instanceof IPatient;
	}
}
