/*
 * Toolbar action that asks the active patient editor to copy the patient record number. Enabled
 * state is kept in static fields shared across instances, so the static setEnabled can reach the
 * toolbar item. selectionChanged captures the action, re-applies the stored flag, and installs the
 * icon with a freshly made gray disabled image. dispose releases the last gray image.
 */
package ca.ralvivio.dossier.actions;

import ca.ralvivio.controls.ControlsPlugin;
import ca.ralvivio.dossier.lib.IPatientEditor;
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
 * Copy patient record action.
 *
 */
public class CopyPatientRecordAction implements IWorkbenchWindowActionDelegate {
	/**
	 * Defaults to true, so the action starts enabled.
	 */
	private static boolean tempEnable = true;
	private static IAction action;
	private Image disable;

	/**
	 * Default constructor.
	 */
	public CopyPatientRecordAction() {
		super();
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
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
		// Only a null page is checked. The active editor has to implement IPatientEditor, or the
		// cast throws ClassCastException.
		if (page != null) {
			((IPatientEditor) page.getActiveEditor()).setPatientRecordNumberCopy();
		}

	}

	/**
	 * Listen for selectionChanged to initialize action item.
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		this.action = action;
		action.setEnabled(tempEnable);
		Image icon = IconGetter.getIcon(Display.getDefault(), "copy_no.gif");
		action.setImageDescriptor(ImageDescriptor.createFromImage(icon));
		// Unlike the other actions in this package, the gray image is rebuilt on every selection
		// change. The previous one is disposed first, then a new gray copy of the icon replaces
		// it.
		if (disable != null && !disable.isDisposed()) {
			disable.dispose();
		}
		disable = new Image(Display.getDefault(), icon, SWT.IMAGE_GRAY);
		action.setDisabledImageDescriptor(ImageDescriptor.createFromImage(disable));
	}

	/**
	 * Set the action item.
	 *
	 * @param value
	 *            The New Enabled value
	 */
	public static void setEnabled(boolean value) {
		// The value is always stored for selectionChanged to apply.
		tempEnable = value;
		// If no action has been captured yet, only tempEnable changes and the next
		// selectionChanged applies it.
		if (action != null) {
			action.setEnabled(value);
		}
	}

}
