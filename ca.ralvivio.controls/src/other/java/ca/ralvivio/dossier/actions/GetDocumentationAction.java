/*
 * Toolbar action for documentation that tracks its enabled state in static fields shared by every
 * instance. selectionChanged captures the action, applies the pending enabled value, and installs
 * the icon with a gray disabled copy that this instance disposes in dispose.
 */
package ca.ralvivio.dossier.actions;

import ca.ralvivio.controls.ControlsPlugin;
import ca.ralvivio.dossier.lib.IconGetter;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Get documentation action.
 *
 */
public class GetDocumentationAction implements IWorkbenchWindowActionDelegate {
	private static IAction action;
	/**
	 * Pending enabled state, true until setEnabled runs before any action is captured.
	 */
	private static boolean tempEnable = true;
	private Image disable;

	/**
	 * Default constructor.
	 */
	public GetDocumentationAction() {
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
		ControlsPlugin.getActivePage();
	}

	/**
	 * Listen for selectionChanged to initialize action item.
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		this.action = action;
		action.setEnabled(tempEnable);
		Image icon = IconGetter.getIcon(Display.getDefault(), "docrx.gif");
		action.setImageDescriptor(ImageDescriptor.createFromImage(icon));
		// Made once per delegate, reused on later selection changes, and recreated only if
		// disposed.
		if (disable == null || disable.isDisposed()) {
			disable = new Image(Display.getDefault(), icon, SWT.IMAGE_GRAY);
		}
		action.setDisabledImageDescriptor(ImageDescriptor.createFromImage(disable));
	}

	/**
	 * Set the action item.
	 *
	 * @param value
	 *            The New Enabled value
	 */
	public static void setEnabled(boolean value) {
		// Before selectionChanged has supplied an action, the value is kept in tempEnable. After
		// that it goes to the action directly and tempEnable is not updated.
		if (action != null) {
			action.setEnabled(value);
		} else {
			tempEnable = value;
		}
	}
}
