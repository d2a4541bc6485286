/*
 * Gives the city of the patient's first address to inputs matched by MatchSuffix with
 * "_adresseLigne2", and also offers it as a one-element array through completeCrds. Both methods
 * cast the patient through complete, so they must follow a true toComplete.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteMatch;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.match.MatchSuffix;
import ca.ralvivio.ofys.data.middle.dataobjects.XAddress;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.util1.StringUtils;

public class PatientAddressCityAPSS extends AutoCompleteMatch implements ICrds {

	public PatientAddressCityAPSS(EFormAutoComplete eformAutoComplete) {
		super(eformAutoComplete, new MatchSuffix("_adresseLigne2"));
	}

	@Override
	public String complete() {
		XAddress address = ((IPatient) eformAutoComplete.patient).getAddress1();
		if (address != null) {
			// An address with no city gives null; no address gives an empty string.
			String city = address.getCity() == null ? null : address.getCity().getName();
			
			return city;
		}
		return "";
	}

	@Override
	public String[] completeCrds() {
		// When StringUtils.isEmpty reports the city empty the result is null instead of an array;
		// otherwise the single value is wrapped.
		String s = complete();
		if (StringUtils.isEmpty(s)) {
			return null;
		}
		return new String[] {s};
	}
	
	@Override
	public String getDescription() {
		return "Met la ville à n'importe quel input ayant le name ou le id se terminant par le suffix.";
	}

	@Override
	public boolean toComplete(String inputName) {
		boolean complete = super.toComplete(inputName);
		// instanceof is also false for a null patient.
		return complete && eformAutoComplete.patient instanceof IPatient;
	}


}
