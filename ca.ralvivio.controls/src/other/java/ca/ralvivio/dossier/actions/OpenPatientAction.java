/*
 * Toolbar action that asks the active editor to open a patient. The captured action and a pending
 * enabled value are static, shared by every instance. On each selection change the icon is fetched
 * again, a new gray disabled image is made from it, and the previous gray image is disposed.
 * dispose releases the current icon and gray image.
 */
package ca.ralvivio.dossier.actions;

import ca.ralvivio.controls.ControlsPlugin;
import ca.ralvivio.dossier.lib.IOpenPatientEditor;
import ca.ralvivio.dossier.lib.IconGetter;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Open patient action.
 *
 */
public class OpenPatientAction implements IWorkbenchWindowActionDelegate {
	private static IAction action;
	/**
	 * Pending enabled state, true by default.
	 */
	private static boolean tempEnable = true;
	/**
	 * Set on each selectionChanged and disposed in dispose.
	 */
	Image icon;
	Image disable;

	/**
	 * Default constructor.
	 */
	public OpenPatientAction() {
		super();
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
		if (icon != null && !icon.isDisposed()) {
			icon.dispose();
		}
		if (disable != null && !disable.isDisposed()) {
			disable.dispose();
		}
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		IWorkbenchPage page = ControlsPlugin.getActivePage();
		if (page != null) {
			// The active editor must implement IOpenPatientEditor, otherwise the cast throws
			// ClassCastException. Only a null page is guarded.
			IOpenPatientEditor editor = (IOpenPatientEditor) page.getActiveEditor();
			editor.openPatient();
		}
	}

	/**
	 * Listen for selectionChanged to initialize action item.
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		this.action = action;
		action.setEnabled(tempEnable);
		icon = IconGetter.getIcon(Display.getDefault(), "patient.gif");
		action.setImageDescriptor(ImageDescriptor.createFromImage(icon));
		// The old gray image is disposed only after the action has been given the new one, so the
		// action is never left holding the image being released.
		Image oldDisable = disable;
		disable = new Image(Display.getDefault(), icon, SWT.IMAGE_GRAY);
		action.setDisabledImageDescriptor(ImageDescriptor.createFromImage(disable));
		if (oldDisable != null && !oldDisable.isDisposed()) {
			oldDisable.dispose();
		}
	}

	/**
	 * Set the action item.
	 *
	 * @param value
	 *            The New Enabled value
	 */
	public static void setEnabled(boolean value) {
		// tempEnable changes only while no action has been captured. Afterwards the value is
		// applied directly to the action.
		if (action != null) {
			action.setEnabled(value);
		} else {
			tempEnable = value;
		}
	}
}
