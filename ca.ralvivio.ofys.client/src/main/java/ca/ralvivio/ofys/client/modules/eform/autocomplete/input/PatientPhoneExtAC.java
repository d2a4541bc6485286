/*
 * Fills the input with the fixed key phone_extension, passed to AutoCompleteFix, with the note of
 * the patient's first phone contact among CONTACT_PHONE_TYPES.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteFix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;

public class PatientPhoneExtAC extends AutoCompleteFix {

	public PatientPhoneExtAC(EFormAutoComplete eformAutoComplete) {
		super("phone_extension", eformAutoComplete);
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
		return "Met l'adresse à n'import quel input ayant le name et le id commençeant par le suffix.";
	}

	@Override
	public boolean toComplete(String inputName) {
		boolean complete = super.toComplete(inputName);
		// The patient must also be an IPatient, which rules out null.
		return complete && eformAutoComplete.patient instanceof IPatient;
	}
}
