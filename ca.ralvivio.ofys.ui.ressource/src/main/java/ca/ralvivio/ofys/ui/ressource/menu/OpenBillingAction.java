/*
 * Opens the billing window for the patient currently selected in the person plugin, and manages
 * the enabled state and icons of the workbench action. openBilling builds a fresh controller and
 * window, lays the window out, opens it, waits for it to close, then disposes the controller. The
 * action and a pending enabled flag are static, so setEnabled works before the workbench has
 * handed over an action. A grayed copy of the icon is created for the disabled state and released
 * in dispose.
 */
package ca.ralvivio.ofys.ui.ressource.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.patient.PatientUtil;
import ca.ralvivio.ofys.ui.ressource.editor.BillingRessourceController;
import ca.ralvivio.ofys.ui.ressource.editor.BillingRessourceWindow;
import ca.ralvivio.ofys.ui.site.SitePlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class OpenBillingAction implements IWorkbenchWindowActionDelegate {
	/**
	 * Set by selectionChanged. Until then, setEnabled stores its value in tempEnable.
	 */
	private static IAction action;
	private static boolean tempEnable = true;
	/**
	 * Grayscale copy of the billing icon owned by this instance, released in dispose.
	 */
	private Image disable;
	protected BillingRessourceWindow billingRessourceWindow;
	private BillingRessourceController billingRessourceController;
	public OpenBillingAction() {

	}
	/**
	 * Opens the billing window as soon as the object is built.
	 */
	public OpenBillingAction(IPatient patient) {
		openBilling(patient);
	}
	@Override
	public void dispose() {
		if (disable != null && ! disable.isDisposed()) {
			disable.dispose();
			
		}		
	}

	@Override
	public void init(IWorkbenchWindow window) {
		
	}

	@Override
	public void run(IAction action) {
		 IPatient patient =   PersonUiPlugin.getDefault ().getCurrentPatient();
		 openBilling(patient);
		 
	}
	/**
	 * Disposes any controller left from an earlier call, then getBillingRessourceWindow builds a
	 * new one. The window's editor input is set before mainLayout and layout(true, true), so the
	 * layout covers the controller's content.
	 */
	private void openBilling(IPatient patient) {
		
		 if (billingRessourceController != null) {
		 billingRessourceController.dispose();
		 }
		 BillingRessourceWindow window = getBillingRessourceWindow(); 
		 window.setBillingRessourceEditorInput(billingRessourceController);
		 window.mainLayout();
		 window.getWindow().layout(true, true);
		 window.setLocation(window.getLocation());
		 window.open();
	     
	     // The controller is disposed and cleared only after UI.waitForWindowToClose returns.
	     UI.waitForWindowToClose(window.getWindow());
	     billingRessourceController.dispose();
	     billingRessourceController = null;
	
		
	}
	/**
	 * Builds a controller from a simple copy of the person plugin's current patient and the
	 * context site, then a window on the workbench shell using that controller. Both are stored in
	 * fields.
	 */
	private BillingRessourceWindow getBillingRessourceWindow() {
		
		XPatient p;
		p = PatientUtil.getSimplePatient(PersonUiPlugin.getDefault ().getCurrentPatient());
		
		billingRessourceController = new BillingRessourceController(null,  p
				, SitePlugin.getDefault().getContextSite());
		 billingRessourceWindow = new BillingRessourceWindow(UI.getWorkbenchShell (), null , billingRessourceController );
		 
		

		
		return billingRessourceWindow;
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		
		System.out.println("OpenBillingAction.selectionChanged()"); 
		OpenBillingAction.action = action;
		// Applies the enabled value stored by setEnabled before the action was known.
		action.setEnabled(tempEnable);
			Image icon = ResourceGetter.getImage("images/facture-ress.gif");
			action.setImageDescriptor(ImageDescriptor.createFromImage(icon));
			// The gray image is made only when missing or disposed, so repeated selection changes
			// reuse one image.
			if (disable == null || disable.isDisposed())
				disable = new Image(Display.getDefault(), icon, SWT.IMAGE_GRAY);
			action.setDisabledImageDescriptor(ImageDescriptor.createFromImage(disable));

	}
	/**
	 * Applies the value to the known action, or keeps it until selectionChanged supplies one.
	 */
	public static void setEnabled(boolean value) {
		if (action != null)  {
			action.setEnabled(value);
		} else {
			tempEnable = value;
		}
	}

}
