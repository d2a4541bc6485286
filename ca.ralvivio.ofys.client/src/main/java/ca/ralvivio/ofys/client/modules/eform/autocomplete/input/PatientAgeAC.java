package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;

/**
 * Writes the stored patient age followed by a French year word to inputs matching the "ageComplex"
 * prefix. There is no fallback to the birth date, so no stored age gives null.
 */
public class PatientAgeAC extends AutoCompletePrefix {

	public PatientAgeAC(EFormAutoComplete eformAutoComplete) {
		super("ageComplex", eformAutoComplete);
	}

	@Override
	public String complete() {
		Short age = eformAutoComplete.patient.getAge();
		// The plural is used only above one: 5 gives "5 ans", while 1 and 0 give "1 an" and "0
		// an".
		return age == null ? null : age.toString() + (age > 1 ? " ans" : " an");
	}

	@Override
	public String getDescription() {
		return "Met l'adresse à n'import quel input ayant le name et le id commençeant par le suffix.";
	}
}
