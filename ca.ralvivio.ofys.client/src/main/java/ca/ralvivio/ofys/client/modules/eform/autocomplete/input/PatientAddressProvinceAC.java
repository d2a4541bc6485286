/*
 * Fills inputs matching the "province" prefix with the province name of the patient's first
 * address, and only for IPatient patients. complete casts without checking, so it depends on
 * toComplete having accepted the input.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.XAddress;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;

public class PatientAddressProvinceAC extends AutoCompletePrefix {
	public PatientAddressProvinceAC(EFormAutoComplete eformAutoComplete) {
		super("province", eformAutoComplete);
	}

	@Override
	public String complete() {
		// Empty text means there is no first address; null means an address whose province object
		// is missing.
		String complete = "";
		XAddress address = ((IPatient) eformAutoComplete.patient).getAddress1();
		if (address != null) {
			String province = address.getProvince() == null ? null : address.getProvince().getName();
			complete = province;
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
