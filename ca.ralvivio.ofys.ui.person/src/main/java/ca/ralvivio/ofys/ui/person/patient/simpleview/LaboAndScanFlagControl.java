/*
 * Flag button with a flag icon for lab and scan results. Clicking opens a details dialog and fills
 * it right away with the text given at construction, without any server call.
 */
package ca.ralvivio.ofys.ui.person.patient.simpleview;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import java.io.Serializable;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class LaboAndScanFlagControl extends FlagControl {
    private String detailText;

    public LaboAndScanFlagControl(Composite parent, String detailText, final FormToolkit toolkit) {
        super(parent, ResourceGetter.getScaledImageFixed(ResourceGetter.getImage("images/flags/flag.png"), 20f, 20f), Messages.getString("flagLaboScan.tooltip", new String[] {}), toolkit);
        this.detailText = detailText;
    }

    public void onClick() {
        CallbackMessageDialog dialog = newCallbackCompositeDialog(Messages.getString("PatientFlagScan", new String[] {}));
        dialog.buildAndOpen();
        // This works because the dialog does not block on open: the call runs after buildAndOpen
        // returns, when the callback composite exists.
        dialog.showLoadedCompositeInSwtThread(new ReturnObject((Serializable) this.detailText));
    }

}
