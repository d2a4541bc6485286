/*
 * Checks a patient-professional link before it is saved. Delete and edit checks pass without any
 * test, while the save check requires a professional id. A failed save check leaves its message in
 * a field, which the caller reads afterwards through getError.
 */
package ca.ralvivio.ofys.ui.person.professionnal;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatientProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;

public class PatientProfessionnalPreValidator implements IPreValidator {

    /**
     * Holds the message from the latest validForSave call and stays empty until a save check
     * fails.
     */
    private String error = "";

    @Override
    public boolean validForDelete(EditableDataObject dataObject , EditableDataObject editorInput) {
        return true;
    }

    @Override
    public boolean validForEdition(EditableDataObject dataObject , EditableDataObject editorInput) {
        return true;
    }

    @Override
    public boolean validForSave(EditableDataObject dataObject , EditableDataObject editorInput) {
        boolean valid = true;
        // Cleared first so that a message from an earlier failed check is not reported after a
        // check that passes.
        error = "";
        // The cast expects an XPatientProfessionnal, and any other EditableDataObject type throws
        // ClassCastException here.
        XPatientProfessionnal patient = (XPatientProfessionnal)dataObject;
        if (patient.getIdProfessionnal() == null) {
            error = Messages.getString("ENTREZ_UN_PROFESSIONNEL");
            valid = false;
        }
        return valid;
    }

    @Override
    public String getError() {
        return error;
    }

}
