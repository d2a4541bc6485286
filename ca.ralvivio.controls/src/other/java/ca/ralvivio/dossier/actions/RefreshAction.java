/*
 * Delegate that asks the active editor to refresh when that editor is an IBaseEditor, calling
 * doRefresh with a null monitor. selectionChanged records the action in a static field for the
 * static setEnabled and applies the stored enable flag. It also sets the colored and grayed icons,
 * reusing both images across calls.
 */
package ca.ralvivio.dossier.actions;

import ca.ralvivio.controls.ControlsPlugin;
import ca.ralvivio.dossier.lib.IBaseEditor;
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

public class RefreshAction implements IWorkbenchWindowActionDelegate {

	private static boolean tempEnable = true;
	private static IAction action;
	private Image disable;
	/**
	 * Cached per instance and fetched again only when missing or disposed. dispose releases the
	 * grayed copy but not this one.
	 */
	Image icon;

	/**
	 * The constructor.
	 */
	public RefreshAction() {
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#dispose
	 */
	@Override
	public void dispose() {
		if (disable != null && !disable.isDisposed()) {
			disable.dispose();
		}
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#init
	 */
	@Override
	public void init(IWorkbenchWindow window) {
	}

	/**
	 * @see IActionDelegate#run
	 */
	@Override
	public void run(IAction action) {
		IWorkbenchPage page = ControlsPlugin.getActivePage();
		// The instanceof test makes the action do nothing for other editor types or when no editor
		// is active.
		if (page != null && page.getActiveEditor() instanceof IBaseEditor) {
			((IBaseEditor) page.getActiveEditor()).doRefresh(null);
		}
	}

	/**
	 * @see IActionDelegate#selectionChanged
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		RefreshAction.action = action;
		action.setEnabled(tempEnable);
		if (this.icon == null || this.icon.isDisposed()) {
			this.icon = IconGetter.getIcon(Display.getDefault(), "refresh.gif");
		}
		action.setImageDescriptor(ImageDescriptor.createFromImage(this.icon));
		// The grayed image is built once and then reused, so repeated selection changes do not
		// allocate new images.
		if (this.disable == null || this.disable.isDisposed()) {
			disable = new Image(Display.getDefault(), this.icon, SWT.IMAGE_GRAY);
		}
		action.setDisabledImageDescriptor(ImageDescriptor.createFromImage(disable));
	}

	/**
	 * tempEnable always records the last requested state.
	 */
	public static void setEnabled(boolean value) {
		tempEnable = value;
		if (action != null) {
			action.setEnabled(value);
		}
	}
}
