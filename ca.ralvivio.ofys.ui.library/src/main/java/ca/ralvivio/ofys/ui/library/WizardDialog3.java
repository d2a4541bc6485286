/*
 * Only forwards the shell and wizard to WizardDialog; any difference in the button bar comes from
 * subclasses overriding its hooks.
 */
package ca.ralvivio.ofys.ui.library;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Wizard dialog whose subclasses lay out their own button bar (createButtonsForButtonBar,
 * buttonPressed, updateButtons) instead of the standard Back / Next / Finish / Cancel.
 */
public class WizardDialog3 extends WizardDialog {

	public WizardDialog3(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}
}
