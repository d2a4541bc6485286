/*
 * Fills the input keyed "addressline" through AutoCompleteFix with street, city, province and
 * postal code of the patient's first address; country is not included. complete casts the patient,
 * so toComplete must have returned true first.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteFix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.XAddress;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.util1.JoinList;

public class PatientAddressLine2AC extends AutoCompleteFix {

	public PatientAddressLine2AC(EFormAutoComplete eformAutoComplete) {
		super("addressline", eformAutoComplete);
	}

	@Override
	public String complete() {
		XAddress address = ((IPatient) eformAutoComplete.patient).getAddress1();
		if (address != null) {
			JoinList list = new JoinList(", ", 5);
			list.setTrim(true);
			// setAllowBlank(false) is set on this list only, none of the other address builders
			// here set it.
			list.setAllowBlank(false);
			
			list.add(address.getStreet());
			// City and province are added only when their objects exist, so a missing one is
			// skipped rather than passed as null; street and postal code are added even when null.
			if (address.getCity() != null)
				list.add(address.getCity().getName());

			if (address.getProvince() != null)
				list.add(address.getProvince().getName());
			
			String postalCode = address.getPostalCode();
			
			// A six-character code gets a space after its third character, for example "ABC123"
			// becomes "ABC 123"; other lengths are kept.
			if (postalCode != null && postalCode.length() == 6) {
				postalCode = postalCode.substring(0, 3) + " " + postalCode.substring(3); 
			}
			
			list.add(postalCode);
			
			return list.toString();
		}
		return "";
	}

	@Override
	public String getDescription() {
		return "Met l'adresse à l'input ayant le name et le id.";
	}

	@Override
	public boolean toComplete(String inputName) {
		// instanceof is also false for a null patient.
		boolean complete = super.toComplete(inputName);
		return complete && eformAutoComplete.patient instanceof IPatient;
	}


}
