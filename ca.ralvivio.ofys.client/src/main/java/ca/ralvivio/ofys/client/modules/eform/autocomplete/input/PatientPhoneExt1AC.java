/*
 * Puts the note of the patient's first phone contact into inputs under the key phone_ext1. The
 * contact is found as in PatientPhone1AC, but getNote is returned in place of the formatted
 * number.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;

public class PatientPhoneExt1AC extends AutoCompletePrefix {

	public PatientPhoneExt1AC(EFormAutoComplete eformAutoComplete) {
		super("phone_ext1", eformAutoComplete);
	}

	@Override
	public String complete() {
		final XPatient p = eformAutoComplete.patient;
		if(p != null) {
			var phone1 = EFormAutoComplete.findFirstContact(p, XContactInformation.CONTACT_PHONE_TYPES);
			if(phone1 != null)
				return phone1.getNote();
		}
		return "";
	}

	@Override
	public String getDescription() {
		return "Met la note du téléphone 1 à n'import quel input ayant le name et le id commençeant par le suffix.";
	}

	@Override
	public boolean toComplete(String inputName) {
		boolean complete = super.toComplete(inputName);
		// Requires a patient that is an IPatient, which excludes null.
		return complete && eformAutoComplete.patient instanceof IPatient;
	}
}
