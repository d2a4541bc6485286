/*
 * Fills inputs under the key phone2 with a formatted patient phone number, picked by
 * findExactSequenceContact with sequence value 2 among CONTACT_PHONE_TYPES.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;

public class PatientPhone2AC extends AutoCompletePrefix {

	public PatientPhone2AC(EFormAutoComplete eformAutoComplete) {
		super("phone2", eformAutoComplete);
	}

	@Override
	public String complete() {
		final XPatient p = eformAutoComplete.patient;
		if(p != null) {
			// Unlike phone1, which uses findFirstContact, this lookup asks for the contact at
			// sequence 2; a null result falls through to "".
			var phone1 = EFormAutoComplete.findExactSequenceContact(p, XContactInformation.CONTACT_PHONE_TYPES, 2);
			if(phone1 != null)
				return phone1.getFormatedTelephone();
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
		// Also requires the patient to be an IPatient, which excludes a null patient.
		return complete && eformAutoComplete.patient instanceof IPatient;
	}
}
