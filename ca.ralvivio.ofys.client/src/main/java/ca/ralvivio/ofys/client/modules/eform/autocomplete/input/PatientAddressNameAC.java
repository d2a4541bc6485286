/*
 * Fills form inputs matching the "NameAddress" prefix with a three-line block built from the
 * patient's first address. The first line is "Last, First", the second holds the street, city and
 * province, and the third holds the country and postal code, with the lines joined by CRLF.
 * toComplete accepts an input only when the base prefix check passes and the patient is an
 * IPatient. complete depends on that check because it casts the patient to IPatient. When there is
 * no first address the result is empty text.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.XAddress;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.util1.JoinList;

public class PatientAddressNameAC extends AutoCompletePrefix {

	public PatientAddressNameAC(EFormAutoComplete eformAutoComplete) {
		super("NameAddress", eformAutoComplete);
	}

	@Override
	public String complete() {
		String complete = "";
		XAddress address = ((IPatient)eformAutoComplete.patient).getAddress1();
		if (address != null) {
			String street = address.getStreet();
			String city = address.getCity() == null ? null : address.getCity().getName();
			String province = address.getProvince() == null ? null : address.getProvince().getName();
			String country = address.getCountry() == null ? null : address.getCountry().getName();
			String postalCode = address.getPostalCode();

			// Only a six-character postal code gets a space after its third character, so "A1B2C3"
			// becomes "A1B 2C3"; any other length passes through unchanged.
			if (postalCode != null && postalCode.length() == 6) {
				postalCode = postalCode.substring(0, 3) + " " + postalCode.substring(3);
			}
			
			String line1 = eformAutoComplete.patient.getLastName() + ", " + eformAutoComplete.patient.getFirstName();

			// Street, city and province go onto the second line, joined with ", "; the city and
			// province names are null when the address lacks those objects, and JoinList decides
			// how such parts appear.
			JoinList list = new JoinList(", ", 3);
			list.setTrim(true);
			list.add(street);
			list.add(city);
			list.add(province);
			String line2 = list.toString();
			
			list = new JoinList(", ", 2);
			list.setTrim(true);
			list.add(country);
			list.add(postalCode);
			String line3 = list.toString();
			
			complete = line1 + "\r\n" + line2 + "\r\n" + line3;
			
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
