package ca.ralvivio.ofys.ui.library;

import ca.ralvivio.ofys.mb.listener.property.IPropertyListener;
import ca.ralvivio.ofys.mb.listener.property.PropertyListenerManager;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * This WizardDialog listens to property changes of its wizard and closes the
 * dialog as cancelled (property 1) or as ok (property 0).
 */
public class WizardDialog2 extends WizardDialog implements IPropertyListener {

	public WizardDialog2(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
		// Registers this dialog for the wizard's property changes so the wizard can close it.
		PropertyListenerManager.addListener(newWizard, this);
	}

	/**
	 * Property 1 cancels and property 0 confirms; other ids are ignored.
	 */
	public void propertyChanged(int propertyId) {
		if (propertyId == 1) {
			this.cancelPressed();
		} else if (propertyId == 0) {
			this.okPressed();
		}
	}

}
