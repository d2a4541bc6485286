/*
 * Fills the input with the fixed key phone, handed to AutoCompleteFix, with the patient's first
 * phone contact from CONTACT_PHONE_TYPES as formatted by getFormatedTelephone.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteFix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;

public class PatientPhoneAC extends AutoCompleteFix {

	public PatientPhoneAC(EFormAutoComplete eformAutoComplete) {
		super("phone", eformAutoComplete);
	}

	@Override
	public String complete() {
		final XPatient p = eformAutoComplete.patient;
		if(p != null) {
			// Uses the same lookup as PatientPhone1AC; only the key and base class differ. Returns
			// "" when there is no patient or no contact.
			var ph = EFormAutoComplete.findFirstContact(p, XContactInformation.CONTACT_PHONE_TYPES);
			if(ph != null)
				return ph.getFormatedTelephone();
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
		// instanceof also rejects a null patient, so a matching key alone is not enough.
		return complete && eformAutoComplete.patient instanceof IPatient;
	}
}
