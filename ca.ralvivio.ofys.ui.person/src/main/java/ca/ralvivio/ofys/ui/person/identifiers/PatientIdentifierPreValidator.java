/*
 * Checks a patient identifier before it is saved; delete and edit are always allowed. validForSave
 * requires both a type and a non-blank identifier and keeps a message in error for the caller to
 * read through getError.
 */
package ca.ralvivio.ofys.ui.person.identifiers;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XPatientIdentifier;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;
import ca.ralvivio.util1.StringUtils;

public class PatientIdentifierPreValidator implements IPreValidator {

    /**
     * Holds the message from the most recent validForSave call, or an empty string when that call
     * passed.
     */
    private String error = "";
    
    public boolean validForDelete(EditableDataObject dataObject, EditableDataObject editorInput) {
        return true;
    }

    public boolean validForEdition(EditableDataObject dataObject, EditableDataObject editorInput) {
        return true;
    }

    public boolean validForSave(EditableDataObject dataObject, EditableDataObject editorInput) {
        // Both checks always run. If both fail, error keeps the identifier message, because that
        // check is made last.
        boolean valid = true;
        this.error = "";
        
        // Any data object that is not an XPatientIdentifier throws a ClassCastException here.
        XPatientIdentifier pi = (XPatientIdentifier) dataObject;
        if (pi.getType() == null) {
            this.error = Messages.getString("SELECTIONNEZ_UN_TYPE");
            valid = false;
        }
        if (StringUtils.isBlank(pi.getIdentifier())) {
            this.error = Messages.getString("ENTREZ_UN_IDENTIFICATEUR");
            valid = false;
        }
        
        return valid;
    }

    public String getError() {
        return error;
    }

}
