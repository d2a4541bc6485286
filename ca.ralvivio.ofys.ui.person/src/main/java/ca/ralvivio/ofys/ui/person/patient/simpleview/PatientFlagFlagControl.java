/*
 * Flag button for one PatientFlag of a patient. The static getText and getImage map each handled
 * flag to a tooltip message and to an image scaled to 20 by 20. A flag without a case gets a null
 * tooltip and a null image, and FlagControl then gives the button a fixed height. onClick opens a
 * non-blocking details dialog and asks PatientAccessorClient for the flag's details, passing the
 * dialog's callback so the server response fills it. Clicks on NO_KNOWN_ALLERGY do nothing.
 */
package ca.ralvivio.ofys.ui.person.patient.simpleview;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.PatientAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.PatientFlag;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PatientFlagFlagControl extends FlagControl {
    private PatientFlag flag;
    private IPatient patient;

    public PatientFlagFlagControl(Composite parent, final FormToolkit toolkit, IPatient patient, PatientFlag flag) {
        // getImage and getText are static because they are evaluated as arguments to the
        // superclass constructor, before any instance method may be called.
        super(parent, getImage(flag), getText(flag), toolkit);
        this.patient = patient;
        this.flag = flag;
    }

    private static String getText(PatientFlag f) {
        switch (f) {
        case ALLERGIE:
            return Messages.getString("flagAllergy.tooltip", new String[] {});
        case PAST_RECALL:
            return Messages.getString("flagRecall.tooltip", new String[] {});
        case NEXT_RDV_IN_NEXT_MONTH:
            return Messages.getString("flagNextMonth.tooltip", new String[] {});
        case ENCOUNTER_TO_REVIEW:
            return Messages.getString("flagIncompleteEncounter.tooltip", new String[] {});
        case RDV_LATE:
            return Messages.getString("flagLate.tooltip", new String[] {});
        case CLINICAL_REMINDERS:
            return Messages.getString("flagClinicalReminders.tooltip", new String[] {});
        case NO_KNOWN_ALLERGY:
            return Messages.getString("flagAllergyNone.tooltip", new String[] {});
        default:
            break;
        }

        // Flags that fall through to default have no tooltip.
        return null;
    }

    private static Image getImage(PatientFlag f) {
        Image image = null;

        switch (f) {
        case ALLERGIE:
            image = ResourceGetter.getImage("images/flags/red_triangle.png");
            break;
        case NO_KNOWN_ALLERGY:
            image = ResourceGetter.getImage("images/flags/green_triangle.png");
            break;
        case PAST_RECALL:
            image = ResourceGetter.getImage("images/flags/alarmclock22.png");
            break;
        case NEXT_RDV_IN_NEXT_MONTH:
            image = ResourceGetter.getImage("images/flags/rendez-vous.gif");
            break;
        case ENCOUNTER_TO_REVIEW:
            image = ResourceGetter.getImage("images/flags/enc-icon32Complrev.gif");
            break;
        case RDV_LATE:
            image = ResourceGetter.getImage("images/flags/rdv_late.gif");
            break;
        case CLINICAL_REMINDERS:
            image = ResourceGetter.getImage("images/flags/reminders.gif");
            break;
        default:
            break;
        }

        // Only a found image is scaled; an unmapped flag passes null on to FlagControl.
        if (image != null)
            image = ResourceGetter.getScaledImageFixed(image, 20f, 20f);

        return image;
    }

    public void onClick() {
        // Compared by the flag's value; a click on the no-known-allergy flag opens no dialog.
        if (this.flag.getValue() == PatientFlag.NO_KNOWN_ALLERGY.value)
            return;

        CallbackMessageDialog dialog = newCallbackCompositeDialog(this.flag.toString());
        dialog.buildAndOpen();

        try {
            // The callback comes from the dialog's composite, so the details replace the loading
            // view when they arrive; this relies on buildAndOpen having created that composite
            // first.
            PatientAccessorClient.getInstance().getPatientFlagDetail(Application.get().getGlobalInstances().getSession(), patient.getId(), flag, dialog.getCallback());
        } catch (Exception e) {
            // Exceptions raised while sending the request are shown in the same dialog rather than
            // propagated.
            dialog.showErrorComposite(e.getMessage(), e);
        }
    }
}
