package ca.ralvivio.dossier.actions;

import ca.ralvivio.controls.ControlsPlugin;
import ca.ralvivio.dossier.lib.IFmedxAction;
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
 * Close current editor.
 *
 */
public class CloseEditor implements IWorkbenchWindowActionDelegate {
	private static IAction action;
	private static boolean tempEnable = true;
	private Image disable;

	/**
	 * Default constructor.
	 */
	public CloseEditor() {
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
			// IFmedxAction editors close with save set to true, so the workbench saves their
			// contents if required. Every other editor closes with save set to false, and unsaved
			// changes are dropped.
			if (page.getActiveEditor() instanceof IFmedxAction) {
				page.closeEditor(page.getActiveEditor(), true);
			} else {
				page.closeEditor(page.getActiveEditor(), false);
			}
		}
	}

	/**
	 * Listen for selectionChanged to initialize action item.
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Static field, so the static setEnabled targets the action most recently passed in here.
		this.action = action;
		action.setEnabled(tempEnable);
		Image icon = IconGetter.getIcon(Display.getDefault(), "close_view.gif");
		action.setImageDescriptor(ImageDescriptor.createFromImage(icon));
		// Released in dispose together with this delegate.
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
		// tempEnable keeps the latest value, which selectionChanged re-applies. Once the action
		// is known the value also goes straight to the action.
		tempEnable = value;
		if (action != null) {
			action.setEnabled(value);
		} else {
			tempEnable = value;
		}
	}
}
