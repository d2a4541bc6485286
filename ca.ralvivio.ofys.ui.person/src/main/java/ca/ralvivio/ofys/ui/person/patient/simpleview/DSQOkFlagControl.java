/*
 * Flag button with a checked icon and a "DSQ" label, whose tooltip says the patient was found at
 * the DSQ; clicking it does nothing.
 */
package ca.ralvivio.ofys.ui.person.patient.simpleview;

import ca.ralvivio.ofys.data.middle.dataobjects.XPatientFlags;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DSQOkFlagControl extends FlagControl {
    public DSQOkFlagControl(final Composite parent, final FormToolkit toolkit, final IPatient patient, final XPatientFlags flags) {
        super(parent, ResourceGetter.getScaledImageFixed("images/checked.gif", 20f, 20f), "Le patient a été trouvé au DSQ", toolkit);
        // The label is set after the superclass has already created the button with its scaled
        // icon and tooltip.
        this.getButton().setText("DSQ");
    }

    /**
     * Empty override, so clicking this flag has no effect.
     */
    public void onClick() {
    }
}
