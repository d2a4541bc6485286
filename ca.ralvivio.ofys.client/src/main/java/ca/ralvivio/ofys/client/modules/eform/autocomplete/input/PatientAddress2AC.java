/*
 * Fills the patient's first address into the input keyed "address" through AutoCompleteFix, as two
 * lines joined by CRLF: street, city and province first, then country and postal code. complete
 * casts the patient to IPatient and so depends on toComplete having returned true first.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteFix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.XAddress;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.util1.JoinList;

public class PatientAddress2AC extends AutoCompleteFix {

	public PatientAddress2AC(EFormAutoComplete eformAutoComplete) {
		super("address", eformAutoComplete);
	}

	@Override
	public String complete() {
		XAddress address = ((IPatient) eformAutoComplete.patient).getAddress1();
		// With no address the result is an empty string, not two empty lines.
		if (address != null) {
			String street = address.getStreet();
			String city = address.getCity() == null ? null : address.getCity().getName();
			String province = address.getProvince() == null ? null : address.getProvince().getName();
			String country = address.getCountry() == null ? null : address.getCountry().getName();
			String postalCode = address.getPostalCode();
			
			// A six-character code gets a space after its third character, for example "ABC123"
			// becomes "ABC 123"; other lengths stay as stored.
			if (postalCode != null && postalCode.length() == 6) {
				postalCode = postalCode.substring(0, 3) + " " + postalCode.substring(3); 
			}
			
			JoinList list = new JoinList(", ", 3);
			list.setTrim(true);
			list.add(street);
			list.add(city);
			list.add(province);
			
			String line1 = list.toString();


			// A new JoinList starts the second line so it holds only country and postal code.
			list = new JoinList(", ", 2);
			list.setTrim(true);
			list.add(country);
			list.add(postalCode);
			
			String line2 = list.toString();

			// The CRLF is always inserted, even when one of the two lines comes out empty.
			return line1 + "\r\n" + line2;
		}
		return "";
	}

	@Override
	public String getDescription() {
		return "Met l'adresse à l'input ayant le name et le id.";
	}

	@Override
	public boolean toComplete(String inputName) {
		// instanceof is also false for a null patient, which keeps the cast in complete from
		// running on one.
		boolean complete = super.toComplete(inputName);
		return complete && eformAutoComplete.patient instanceof IPatient;
	}


}
