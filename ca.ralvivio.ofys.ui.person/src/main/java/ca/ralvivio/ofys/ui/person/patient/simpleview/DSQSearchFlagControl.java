/*
 * Flag button with a search icon and a "DSQ" label whose tooltip asks the user to identify the
 * patient at the DSQ. Clicking runs the workbench command
 * "ca.ralvivio.ofys.ui.dsq.FindCandidateAction" through the person UI plugin. Any exception from
 * that call is shown in a message on this control's shell.
 */
package ca.ralvivio.ofys.ui.person.patient.simpleview;

import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatientFlags;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DSQSearchFlagControl extends FlagControl {
    public DSQSearchFlagControl(final Composite parent, final FormToolkit toolkit, final IPatient patient, final XPatientFlags flags) {
        super(parent, ResourceGetter.getScaledImageFixed("images/search-icon16.png", 20f, 20f), "Identifier le patient au DSQ", toolkit);
        this.getButton().setText("DSQ");
    }

    /**
     * Failures are shown to the user rather than thrown, so the selection listener in FlagControl
     * never receives them.
     */
    public void onClick() {
        try {
            UI.genericExecuteCommand(PersonUiPlugin.getDefault(), "ca.ralvivio.ofys.ui.dsq.FindCandidateAction");
        } catch (final Exception ex) {
            MessageUtil.show(getShell(), ex);
        }
    }
}
