/*
 * Fills inputs under the key phone1 with the patient's first phone contact, formatted by
 * getFormatedTelephone. complete looks the contact up with findFirstContact over
 * CONTACT_PHONE_TYPES, and toComplete also requires the patient to be an IPatient.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;

public class PatientPhone1AC extends AutoCompletePrefix {

	public PatientPhone1AC(EFormAutoComplete eformAutoComplete) {
		super("phone1", eformAutoComplete);
	}

	@Override
	public String complete() {
		final XPatient p = eformAutoComplete.patient;
		if(p != null) {
			var phone1 = EFormAutoComplete.findFirstContact(p, XContactInformation.CONTACT_PHONE_TYPES);
			if(phone1 != null)
				return phone1.getFormatedTelephone();
		}
		// Returns an empty string, not null, when there is no patient or no phone contact.
		return "";
	}

	@Override
	public String getDescription() {
		return "Met l'adresse à n'import quel input ayant le name et le id commençeant par le suffix.";
	}

	@Override
	public boolean toComplete(String inputName) {
		boolean complete = super.toComplete(inputName);
		// instanceof is false for null, so a missing patient also rejects the input even when the
		// key matches.
		return complete && eformAutoComplete.patient instanceof IPatient;
	}
}
