/*
 * Workbench toolbar action that cancels the current edit in the active editor. The call it makes
 * depends on which interface the editor implements. The static action and tempEnable fields are
 * shared by every instance, so the static setEnabled can switch the item from anywhere.
 * selectionChanged captures the action, applies the stored flag, and sets the icon with a gray
 * disabled copy. That gray copy is owned by this instance and released in dispose.
 */
package ca.ralvivio.dossier.actions;

import ca.ralvivio.controls.ControlsPlugin;
import ca.ralvivio.dossier.lib.IBaseEditor;
import ca.ralvivio.dossier.lib.IFmedxAction;
import ca.ralvivio.dossier.lib.IconGetter;
import ca.ralvivio.ofys.ui.controls.ICancelablePart;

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
 * Cancel action.
 *
 */
public class CancelAction implements IWorkbenchWindowActionDelegate {

	/**
	 * Last requested enabled state. It starts true, so the item is enabled until setEnabled says
	 * otherwise.
	 */
	private static boolean tempEnable = true;
	private static IAction action;
	/**
	 * Gray copy of the icon, created by this delegate and disposed in dispose.
	 */
	private Image disable;

	/**
	 * Default constructor.
	 */
	public CancelAction() {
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
		if (page != null) {
			// The checks run in this order, so an editor implementing several of these interfaces
			// is handled by the first match. IBaseEditor editors also get setOriginalDirty after
			// doCancel, and an editor implementing none is left untouched.
			if (page.getActiveEditor() instanceof IFmedxAction) {
				((IFmedxAction) page.getActiveEditor()).cancel();
			} else if (page.getActiveEditor() instanceof IBaseEditor) {
				((IBaseEditor) page.getActiveEditor()).doCancel(null);
				((IBaseEditor) page.getActiveEditor()).setOriginalDirty();
			} else if (page.getActiveEditor() instanceof ICancelablePart){
				((ICancelablePart) page.getActiveEditor()).doCancel(null);
			}
		}
	}

	/**
	 * Listen for selectionChanged to initialize action item.
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		this.action = action;
		action.setEnabled(tempEnable);
		Image icon = IconGetter.getIcon(Display.getDefault(), "undo_edit.gif");
		action.setImageDescriptor(ImageDescriptor.createFromImage(icon));
		// The gray image is built once per delegate, reused on later selection changes, and
		// rebuilt only after it has been disposed.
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
		// tempEnable is updated in both branches, so a later selectionChanged re-applies the
		// latest value. With no action captured yet, the value only waits in tempEnable.
		if (action != null) {
			tempEnable = value;
			action.setEnabled(value);
		} else {
			tempEnable = value;
		}
	}
}
