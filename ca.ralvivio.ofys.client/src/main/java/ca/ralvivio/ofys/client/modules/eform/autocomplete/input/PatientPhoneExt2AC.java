/*
 * Puts the note of a second phone contact into inputs under the key phone_ext2. Two
 * findFirstContact calls over CONTACT_PHONE_TYPES run in order; the second receives the first
 * one's result as an extra argument, and the contact it returns supplies the note.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;

public class PatientPhoneExt2AC extends AutoCompletePrefix {

	public PatientPhoneExt2AC(EFormAutoComplete eformAutoComplete) {
		super("phone_ext2", eformAutoComplete);
	}

	@Override
	public String complete() {
		final XPatient p = eformAutoComplete.patient;
		if(p != null) {
			var phone1 = EFormAutoComplete.findFirstContact(p, XContactInformation.CONTACT_PHONE_TYPES);
			// phone1 can be null here when the patient has no phone contact, and it is passed on
			// as is.
			var phone2 = EFormAutoComplete.findFirstContact(p, XContactInformation.CONTACT_PHONE_TYPES, phone1);
			if(phone2 != null)
				return phone2.getNote();
		}
		return "";
	}

	@Override
	public String getDescription() {
		return "Met la note du téléphone 2 à n'import quel input ayant le name et le id commençeant par le suffix.";
	}

	@Override
	public boolean toComplete(String inputName) {
		boolean complete = super.toComplete(inputName);
		// Needs an IPatient; instanceof excludes null.
		return complete && eformAutoComplete.patient instanceof IPatient;
	}
}
