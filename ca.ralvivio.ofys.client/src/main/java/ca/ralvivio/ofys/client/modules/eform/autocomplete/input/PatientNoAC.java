/*
 * Supplies the patient's record number for the key chartno passed to AutoCompletePrefix.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;

public class PatientNoAC extends AutoCompletePrefix {

	public PatientNoAC(EFormAutoComplete eformAutoComplete) {
		super("chartno", eformAutoComplete);
	}

	@Override
	public String complete() {
		// Returned as stored; patient is read without a null check, so it must be set.
		return eformAutoComplete.patient.getPatientRecordNumber();
	}

	@Override
	public String getDescription() {
		return "Met l'adresse à n'import quel input ayant le name et le id commençeant par le suffix.";
	}
}
