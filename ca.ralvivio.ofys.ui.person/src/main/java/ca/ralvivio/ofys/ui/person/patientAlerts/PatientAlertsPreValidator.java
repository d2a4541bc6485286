/*
 * Validates alert rows: delete and edit are always allowed, while save needs both a key and a
 * value, leaving a localized message in error for getError.
 */
package ca.ralvivio.ofys.ui.person.patientAlerts;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientValue;

public class PatientAlertsPreValidator implements IPreValidator {
	
	private String error="";
	
	public String getError() {
		return error;
	}
	
	public boolean validForDelete(EditableDataObject dataObject, EditableDataObject editorInput) {
		return true;
	}

	public boolean validForEdition(EditableDataObject dataObject, EditableDataObject editorInput) {
		return true;
	}
	
	public boolean validForSave(EditableDataObject dataObject, EditableDataObject editorInput) {
		boolean valid = true;
		// Reset on each save check so a message from an earlier failure is not reported for a
		// valid row.
		this.error = "";
		XPatientValue patientIdentifier  = (XPatientValue)dataObject;
		
		if (patientIdentifier.getKey() == null) {
			this.error = Messages.getString("ERREUR_ENREGISTREMENT_ALERTES_NO_KEY");
			valid = false;
		}
		// Checked after the key, so when both are null the value message overwrites the key
		// message and is the one getError returns.
		if (patientIdentifier.getValue() == null) {
			this.error = Messages.getString("ERREUR_ENREGISTREMENT_ALERTES_NULL_VALUE");
			valid = false;
		}
		
		return valid;
	}
}
