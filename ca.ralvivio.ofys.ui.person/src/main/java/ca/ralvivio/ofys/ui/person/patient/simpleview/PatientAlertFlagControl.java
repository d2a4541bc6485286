/*
 * Flag button for a patient's alerts, which are stored as one delimited string in an
 * XPatientValue. onClick splits the string into alerts and shows each one in turn in a
 * PatientAlertDialog. It drops those the dialog reports as removed and saves the rebuilt string
 * through PatientValueAccessorClient, with a callback that only logs the status. With a blank
 * value it instead opens a non-blocking dialog saying "Aucune alerte".
 */
package ca.ralvivio.ofys.ui.person.patient.simpleview;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.PatientValueAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JustLogStatusHandler;
import ca.ralvivio.ofys.data.dataaccess.callback.SaveCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientValue;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.patient.PatientAlertDialog;
import ca.ralvivio.util1.StringUtils;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PatientAlertFlagControl extends FlagControl {
    /**
     * Its value holds the alerts; onClick edits it in place before saving it.
     */
    private XPatientValue patientAlert;

    public PatientAlertFlagControl(final Composite parent, final XPatientValue patientAlert, final FormToolkit toolkit) {
        super(parent, getImage(), Messages.getString("PATIENT_ALERTS.TOOLTIP", new String[] {}), toolkit);
        this.patientAlert = patientAlert;
    }

    private static Image getImage() {
        Image image = ResourceGetter.getImage("images/flags/warning_red_24.png");
        image = ResourceGetter.getScaledImageFixed(image, 20f, 20f);
        return image;
    }

    public void onClick() {
        String oValue = patientAlert.value;
        if (StringUtils.isNotBlank(oValue)) {
            // The first character of the value is the separator between alerts
            String splitter = oValue.substring(0, 1);
            // The separator is passed to String.split as a regular expression. Example: ";A;B"
            // gives splitter ";", the remainder "A;B", and then ["A", "B"].
            String[] split = oValue.substring(1).split(splitter);
            boolean haveChange = false;
            for (int i = 0; i < split.length; i++) {
                PatientAlertDialog pad = new PatientAlertDialog(getShell(), split[i]);
                boolean removed = pad.open();
                if (removed) {
                    // Nulling keeps the indexes aligned while the loop goes on; the rebuild below
                    // skips null entries.
                    split[i] = null;
                    haveChange = true;
                }
            }
            if (haveChange) {
                // Example: ";A;B;C" with B removed rebuilds as ";A;C"; blank leftovers are also
                // skipped, and removing every alert gives "".
                String newValue = "";
                for (String s : split) {
                    if (StringUtils.isNotBlank(s))
                        newValue += splitter + s;
                }

                patientAlert.setValue(newValue);

                // The save is asynchronous, and the callback only logs the outcome.
                SaveCallback callback = new SaveCallback(Application.get().getGlobalInstances().getSession(), JustLogStatusHandler.getInstance());
                try {
                    PatientValueAccessorClient.getInstance().save(this.hashCode(), Application.get().getGlobalInstances().getSession(), callback, patientAlert, false);
                } catch (CannotConnectToServerException e) {
                    // After a connection failure the value stays changed in memory even though it
                    // was not saved.
                    Logger.getLogger(BaseVerySimplePatientControl.class.getName()).log(Level.WARNING, "Unable to save new states of patient alerts.", e);
                }
            }

            return;
        }
        else {
            CallbackMessageDialog dialog = newCallbackCompositeDialog(Messages.getString("PATIENT_ALERTS.TOOLTIP", new String[] {}));
            dialog.buildAndOpen();
            dialog.getCallbackComposite().showLoadedCompositeInSwtThread(new ReturnObject((Serializable) "Aucune alerte"));
        }
    }
}
