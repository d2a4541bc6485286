/*
 * Fills inputs matching the "cell" prefix with the formatted telephone of a patient contact, found
 * through EFormAutoComplete.findFirstContact from three listed contact types. toComplete limits
 * this to IPatient patients. complete returns empty text when there is no patient or no contact is
 * found.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;

import java.util.Arrays;
import java.util.List;

public class PatientCellAC extends AutoCompletePrefix {

	public PatientCellAC(EFormAutoComplete eformAutoComplete) {
		super("cell", eformAutoComplete);
	}

	@Override
	public String complete() {
		// These are the three contact types handed to findFirstContact; adding or removing one
		// changes which contacts can fill the field.
		List<Integer> types = Arrays.asList(
			XContactInformation.CONTACT_TYPE_PAGET, 
			XContactInformation.CONTACT_TYPE_CELL_TEXTO, 
			XContactInformation.CONTACT_TYPE_CELL_AUTRE);
		XPatient p = eformAutoComplete.patient;
		if (p != null) {
			XContactInformation cell = EFormAutoComplete.findFirstContact(p, types);
			if (cell != null) {
				return cell.getFormatedTelephone();
			}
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
		return complete && eformAutoComplete.patient instanceof IPatient;
	}

}
