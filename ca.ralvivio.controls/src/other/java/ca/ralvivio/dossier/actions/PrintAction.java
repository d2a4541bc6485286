package ca.ralvivio.dossier.actions;

import ca.ralvivio.controls.ControlsPlugin;
import ca.ralvivio.dossier.lib.IPrintable;
import ca.ralvivio.dossier.lib.IconGetter;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Print action.
 *
 */
public class PrintAction implements IWorkbenchWindowActionDelegate {
	private static IAction action;
	/**
	 * Loaded once at class initialization through Display.getDefault(). It is shared by every
	 * instance and not disposed by dispose.
	 */
	private static final Image icon = IconGetter.getIcon(Display.getDefault(), "print_plus.gif");
	private static final ImageDescriptor imgDesc = ImageDescriptor.createFromImage(icon);

	/**
	 * Default constructor.
	 */
	public PrintAction() {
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
		if (page != null) {
			IPrintable print = (IPrintable) page.getActiveEditor();
			print.print();
		}
	}

	/**
	 * Listen for selectionChanged to initialize action item.
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		this.action = action;
		// Always enabled, whatever was requested earlier.
		action.setEnabled(true);
		action.setImageDescriptor(imgDesc);
	}

	/**
	 * Set the action item enabled.
	 *
	 * @param value
	 *            Ignored; the action is always enabled
	 */
	public static void setEnabled(boolean value) {
		if (action != null) {
			// The argument is ignored; the action can only be switched on.
			action.setEnabled(true);
		}
	}

	/**
	 * Check if this action is enabled.
	 * @return <code>true</code> if this action is enabled, <code>false</code> otherwise
	 */
	public static boolean isActionEnabled() {
		// Reports false until the first selectionChanged has supplied an action.
		return action == null? false: action.isEnabled();
	}

}
