/*
 * Shows the payment rows of the controller's current billed resource in the inherited table, or
 * clears the table when there is no current billed resource.
 */
package ca.ralvivio.ofys.ui.ressource;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class BilledRessourcePaidControl extends BaseBilledRessourcePaidControl {

	public BilledRessourcePaidControl(Composite parent, FakeEditor parentEditor, FormToolkit toolkit) {
		super(parent, parentEditor, toolkit);

	}

	public void showCurrent() {
		if (controller.getCurrentBilledRessource() != null) {
			updateViewerInput(controller.getCurrentBilledRessource().lstBilledRessourcePaid);
		} else {
			updateViewerInput(null);
		}
	}
}
