/*
 * Checks a consent before it is saved and allows any delete or edit; the messages from the last
 * save check stay readable through getError.
 */
package ca.ralvivio.ofys.ui.person.consent;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XConsentement;

public class PatientConsentPreValidator implements IPreValidator {

  private String error = "";

  @Override
  public boolean validForDelete(EditableDataObject dataObject, EditableDataObject editorInput) {
    return true;
  }

  @Override
  public boolean validForEdition(EditableDataObject dataObject, EditableDataObject editorInput) {
    return true;
  }

  @Override
  public boolean validForSave(EditableDataObject dataObject, EditableDataObject editorInput) {
    boolean valid = true;
    // The error is reset on each call so that messages from an earlier attempt do not linger.
    error = "";
    XConsentement consent = (XConsentement) dataObject;
    if (consent.getIdUserAnchor() == null) {
      error = Messages.getString("SELECTIONNEZ_UN_UTILISATEUR");
      valid = false;
    }
    if (consent.getDroits() == null || consent.getDroits() == 0) {
      // Both failures are reported together: when no user is chosen and no right is set, the two
      // messages are joined by a newline.
      error += (valid ? "" : "\n") + Messages.getString("COCHER_AU_MIN_UN_DROIT");
      valid = false;
    }
    return valid;
  }

  public String getError() {
    return error;
  }

}
