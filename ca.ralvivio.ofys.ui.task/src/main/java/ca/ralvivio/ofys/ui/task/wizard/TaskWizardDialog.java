/*
 * A wizard dialog that hides its progress monitor area. The overridden factory keeps a reference
 * to the part the superclass creates, and after the dialog area is built that part is excluded
 * from the layout, given zero size and made invisible.
 */
package ca.ralvivio.ofys.ui.task.wizard;

import ca.ralvivio.ofys.ui.library.WizardDialog2;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class TaskWizardDialog extends WizardDialog2 {
	
	private ProgressMonitorPart progressMonitorPart;

	public TaskWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}

	@Override
	protected Control createDialogArea(Composite parent) {		
		// The progress part is read only after the super call, which is where it is expected to
		// have been created.
		Control c = super.createDialogArea(parent);
		GridData data = (GridData) progressMonitorPart.getLayoutData();
		// Excluding it and zeroing its size hints leave no blank strip where the hidden part would
		// sit.
		data.exclude = true;
		data.heightHint = 0;
		data.widthHint = 0;
		progressMonitorPart.setVisible(false);
		return c;
	}

	@Override
	protected ProgressMonitorPart createProgressMonitorPart(
			Composite composite, GridLayout pmlayout) {
		progressMonitorPart = super.createProgressMonitorPart(composite, pmlayout);
		return progressMonitorPart;
	}


}
