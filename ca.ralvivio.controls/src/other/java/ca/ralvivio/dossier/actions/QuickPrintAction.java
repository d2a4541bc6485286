/*
 * Toolbar or menu delegate that sends a quick-print request to the active editor, which must
 * implement IPrintable. Each selection change stores the workbench action in a static field,
 * applies the pending enable flag and rebuilds the normal and grayed icons. Because the action is
 * kept statically, the static setEnabled can toggle it from elsewhere, and a state set before the
 * action exists is applied later.
 */
package ca.ralvivio.dossier.actions;

import ca.ralvivio.controls.ControlsPlugin;
import ca.ralvivio.dossier.lib.IPrintable;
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

public class QuickPrintAction implements IWorkbenchWindowActionDelegate {
	/**
	 * Last action handed over by selectionChanged. It is static so setEnabled can reach it without
	 * an instance, and it stays null until the first selection change.
	 */
	private static IAction action;
	/**
	 * Holds the requested enable state, applied whenever the workbench hands over the action. It
	 * starts enabled.
	 */
	private static boolean tempEnable = true;
	private Image disable;

	/**
	 * The constructor.
	 */
	public QuickPrintAction() {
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
		if (page != null) {
			// The cast is unchecked, so any active editor that reaches this line must implement
			// IPrintable.
			IPrintable print = (IPrintable) page.getActiveEditor();
			print.quickPrint();
		}
	}

	/**
	 * @see IActionDelegate#selectionChanged
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		QuickPrintAction.action = action;
		action.setEnabled(tempEnable);
		Image icon = IconGetter.getIcon(Display.getDefault(), "print_edit.gif");
		action.setImageDescriptor(ImageDescriptor.createFromImage(icon));
		Image oldDisable = disable;
		// A fresh grayed copy is built on every call. The old one is disposed only after the new
		// descriptor is set, so the action never points at a disposed image.
		disable = new Image(Display.getDefault(), icon, SWT.IMAGE_GRAY);
		action.setDisabledImageDescriptor(ImageDescriptor.createFromImage(disable));
		if (oldDisable != null && !oldDisable.isDisposed()) {
			oldDisable.dispose();
		}
	}

	public static void setEnabled(boolean value) {
		tempEnable = value;
		if (action != null) {
			action.setEnabled(value);
		} else
			tempEnable = value;
	}
}
