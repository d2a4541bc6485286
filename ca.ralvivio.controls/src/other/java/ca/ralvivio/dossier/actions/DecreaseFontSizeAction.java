/*
 * Toolbar action that shrinks the shared font size by one step and makes open parts redraw with
 * it. run changes the size in LibPlugin, then asks each restored BaseView and each restored
 * IRefreshFont editor on the active page to refresh its font. After that, it has LibPlugin dispose
 * the old fonts. No enabled flag is stored: setEnabled acts only on an action already captured by
 * selectionChanged, which also sets the icon and a gray disabled copy owned by this instance.
 */
package ca.ralvivio.dossier.actions;

import ca.ralvivio.controls.ControlsPlugin;
import ca.ralvivio.dossier.lib.BaseView;
import ca.ralvivio.dossier.lib.IRefreshFont;
import ca.ralvivio.dossier.lib.IconGetter;
import ca.ralvivio.dossier.lib.LibPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Decrease font size action.
 *
 */
public class DecreaseFontSizeAction implements IWorkbenchWindowActionDelegate {
	private static IAction action;
	private Image disable;

	/**
	 * Default constructor.
	 */
	public DecreaseFontSizeAction() {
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
		// The size changes before the page lookup, so it takes effect even with no active page.
		// Only the refresh and the disposal of old fonts depend on a page.
		LibPlugin.changeFontSize(-1);
		IWorkbenchPage page = ControlsPlugin.getActivePage();
		if (page != null) {
			for (IViewReference element : page.getViewReferences()) {
				// getView(false) returns null for a view that has not been restored instead of
				// creating it. The instanceof test then skips that view.
				IViewPart view = element.getView(false);
				if (view instanceof BaseView) {
					((BaseView) view).refreshFont();
				}
			}
			for (IEditorReference element : page.getEditorReferences()) {
				// Same as for views: editors that are not restored come back null and are skipped.
				IEditorPart editor = element.getEditor(false);
				if (editor instanceof IRefreshFont) {
					((IRefreshFont) editor).refreshFont();
				}
			}
			// Runs after both refresh loops, once every restored view and editor has been asked to
			// switch to the new size.
			LibPlugin.disposeOldFonts();
		}
	}

	/**
	 * Listen for selectionChanged to initialize action item.
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		this.action = action;
		Image icon = IconGetter.getIcon(Display.getDefault(), "smaller.gif");
		action.setImageDescriptor(ImageDescriptor.createFromImage(icon));
		// Created once per delegate and recreated only after disposal.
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
		// With no captured action the call is dropped, because nothing records the value for
		// later.
		if (action != null) {
			action.setEnabled(value);
		}
	}
}
