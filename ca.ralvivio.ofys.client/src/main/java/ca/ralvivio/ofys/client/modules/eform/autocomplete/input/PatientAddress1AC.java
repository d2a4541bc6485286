/*
 * Builds the patient's first address as one line of text for inputs matched through
 * AutoCompletePrefix with "Address". complete casts the patient to IPatient without checking, so
 * it depends on toComplete having returned true first.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.XAddress;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.util1.JoinList;

public class PatientAddress1AC extends AutoCompletePrefix {

	public PatientAddress1AC(EFormAutoComplete eformAutoComplete) {
		super("Address", eformAutoComplete);
	}

	@Override
	public String complete() {
		XAddress address = ((IPatient) eformAutoComplete.patient).getAddress1();
		// With no address the result is an empty string rather than null.
		if (address != null) {
			String street = address.getStreet();
			// City, province and country objects may each be missing, so a name is read only when
			// the object exists and null is kept otherwise.
			String city = address.getCity() == null ? null : address.getCity().getName();
			String province = address.getProvince() == null ? null : address.getProvince().getName();
			String country = address.getCountry() == null ? null : address.getCountry().getName();
			String postalCode = address.getPostalCode();
			
			// A six-character code is split three and three, for example "ABC123" becomes "ABC
			// 123"; any other length is kept as stored.
			if (postalCode != null && postalCode.length() == 6) {
				postalCode = postalCode.substring(0, 3) + " " + postalCode.substring(3); 
			}
			
			// Parts go to JoinList in the order street, city, province, country, postal code, with
			// missing parts passed in as null.
			JoinList list = new JoinList(", ", 3);
			list.setTrim(true);
			list.add(street);
			list.add(city);
			list.add(province);
			list.add(country);
			list.add(postalCode);
			
			return list.toString();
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
		// instanceof is also false for a null patient, so no patient means no completion.
		return complete && eformAutoComplete.patient instanceof IPatient;
	}


}
