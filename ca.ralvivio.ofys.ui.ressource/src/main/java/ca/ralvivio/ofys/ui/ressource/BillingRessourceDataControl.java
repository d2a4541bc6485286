/*
 * Fills the inherited table with the data rows of billingRessource, or clears the table when that
 * field is null.
 */
package ca.ralvivio.ofys.ui.ressource;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class BillingRessourceDataControl extends BaseBillingRessourceDataControl {
	
	public BillingRessourceDataControl(Composite parent, FakeEditor parentEditor, FormToolkit toolkit) {
		super(parent, parentEditor, toolkit);
	}

	public void showCurrent() {
		if (billingRessource != null) {
			updateViewerInput(billingRessource.getBillingRessourceDatas());
		} else {
			updateViewerInput(null);
		}
	}
}
