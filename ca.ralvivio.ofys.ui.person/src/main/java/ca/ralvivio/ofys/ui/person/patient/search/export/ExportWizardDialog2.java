/*
 * Hosts an ExportWizard in a dialog with its own Previous, Next, Export and Close buttons. Each
 * press is passed to the wizard, and updateButtons asks the wizard which buttons to enable. Export
 * runs the wizard's export on a forked, cancelable progress context. After that, a delayed step on
 * the UI thread moves to the done page.
 */
package ca.ralvivio.ofys.ui.person.patient.search.export;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.WizardDialog3;

import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ExportWizardDialog2 extends WizardDialog3 {

	private static final Logger logger = Logger.getLogger(ExportWizardDialog2.class.getName());
			
    /**
     * Consecutive custom ids 101, 102 and 103, which buttonPressed dispatches on.
     */
    private static final int PREVIOUS_BUTTON_ID = 101;
    private static final int NEXT_BUTTON_ID = PREVIOUS_BUTTON_ID + 1;
    private static final int EXPORT_BUTTON_ID   = NEXT_BUTTON_ID + 1;
    
    private Button btnPrevious;
    private Button btnNext;
    private Button btnExport;
    private Button btnCancel;
    
    private ExportWizard wizard;
    
	public ExportWizardDialog2(Shell parentShell, ExportWizard newWizard) {
		super(parentShell, newWizard);
		setShellStyle(SWT.CLOSE | SWT.MAX | SWT.TITLE | SWT.BORDER
				| SWT.MIN | SWT.RESIZE| getDefaultOrientation());
		
		wizard = newWizard;
	}

	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Exportation");
		newShell.setImage(ResourceGetter
				.getImage("images/persons-icon32.png"));
	}

	/**
	 * Turning off equal column widths lets each button keep its own width; Export is created as
	 * the default button.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		((GridLayout)parent.getLayout()).makeColumnsEqualWidth = false;
		
		btnPrevious = createButton(
				parent,
				PREVIOUS_BUTTON_ID,
				Messages.getString("PRECEDENT"), false); //$NON-NLS-1$
		btnPrevious.setFont(ResourceGetter.getFontNormal());
		setButtonLayoutData(btnPrevious);
		
		btnNext = createButton(
				parent,
				NEXT_BUTTON_ID,
				Messages.getString("SUIVANT"), false); //$NON-NLS-1$
		btnNext.setFont(ResourceGetter.getFontNormal());
		setButtonLayoutData(btnNext);

		btnExport = createButton(
				parent,
				EXPORT_BUTTON_ID,
				Messages.getString("EXPORTER"), true); //$NON-NLS-1$
		btnExport.setFont(ResourceGetter.getFontNormal());
		setButtonLayoutData(btnExport);
		
		btnCancel = createButton(
				parent,
				IDialogConstants.CANCEL_ID,
				Messages.getString("FERMER"), false); //$NON-NLS-1$
		btnCancel.setFont(ResourceGetter.getFontNormal());
		setButtonLayoutData(btnCancel);
	}

	
	/**
	 * Cancel closes the dialog directly, and the other three ids are passed to the wizard.
	 */
	protected void buttonPressed( int buttonId ){
		if (buttonId == IDialogConstants.CANCEL_ID) {
			close();
		} else if (buttonId == EXPORT_BUTTON_ID) {
			try{
				// Calls JFace run with fork and cancelable set to true, so the export runs off the
				// UI thread and the monitor's cancel can stop it.
				run(true, true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						wizard.performExport( monitor );
						// This call happens on the worker thread, so the page change has to be
						// sent to the display thread.
						doNextPage(200);
					}
				});
				// Runs after the export returns, so one dialog cannot start a second export.
				btnExport.setEnabled( false );
			}catch(Exception e){
				logger.log(Level.SEVERE, "Error", e);
			}
		} else if( buttonId == PREVIOUS_BUTTON_ID) {
			wizard.performPreviousPage();
		} else if( buttonId == NEXT_BUTTON_ID) {
			wizard.performNextPage();
		}
	}

	/**
	 * Does nothing once the shell is gone. Otherwise it hops to the UI thread and then waits delay
	 * milliseconds before asking the wizard for the next page.
	 */
	protected void doNextPage( final int delay){
		Shell shell = getShell();
		if( shell != null && !shell.isDisposed() ){
			final Display display = shell.getDisplay();
			display.asyncExec( new Runnable(){
				@Override
				public void run() {
					display.timerExec(delay, new Runnable(){
						@Override
						public void run() {
							wizard.performNextPage();
						}
					});
				}
			});
		}
	}
	
    public void updateButtons() {
        boolean hasActiveRunningOperations = false;
        // hasActiveRunningOperations is a local constant false, so the wizard's answers alone
        // decide these states. Close is always enabled.
        btnNext.setEnabled(!hasActiveRunningOperations && wizard.canNextPage());
        btnPrevious.setEnabled(!hasActiveRunningOperations && wizard.canPreviousPage());
        btnExport.setEnabled(!hasActiveRunningOperations && wizard.canExport());
        btnCancel.setEnabled(true);
    }
	
}
