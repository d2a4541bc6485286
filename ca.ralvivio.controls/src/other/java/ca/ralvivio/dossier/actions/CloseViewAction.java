package ca.ralvivio.dossier.actions;

import ca.ralvivio.controls.ControlsPlugin;
import ca.ralvivio.dossier.lib.BaseView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Close view action.
 *
 */
public class CloseViewAction implements IWorkbenchWindowActionDelegate {
	/**
	 * Applied to the action on its first selectionChanged.
	 */
	private static boolean tempEnable = true;
	private static IAction action;

	/**
	 * Default constructor.
	 */
	public CloseViewAction() {
		super();
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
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
		// Only BaseView parts are closed. If the active part is an editor or any other view,
		// nothing happens.
		if (page != null && page.getActivePart() instanceof BaseView) {
			((BaseView) page.getActivePart()).close();
		}
	}

	/**
	 * Listen for selectionChanged to initialize action item.
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Static field, so the static setEnabled reaches this action.
		this.action = action;
		action.setEnabled(tempEnable);
	}

	/**
	 * Set the action item.
	 *
	 * @param value
	 *            The New Enabled value
	 */
	public static void setEnabled(boolean value) {
		// The value is always stored, and applied at once if an action has been received.
		tempEnable = value;
		if (action != null) {
			action.setEnabled(value);
		} else {
			tempEnable = value;
		}
	}
}
