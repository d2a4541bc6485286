/*
 * Delegate that asks the active editor to remove its signature by calling UnSign on it as an
 * IEncounterEditorSaveAndSign. selectionChanged keeps the action in a static field so the static
 * setEnabled can reach it. It also applies the stored enable flag and sets the colored and grayed
 * icons.
 */
package ca.ralvivio.dossier.actions;

import ca.ralvivio.controls.ControlsPlugin;
import ca.ralvivio.dossier.lib.IEncounterEditorSaveAndSign;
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

public class UnSignAction implements IWorkbenchWindowActionDelegate {
	/**
	 * Starts enabled and is reapplied on every selection change, so a state set before the action
	 * exists still takes effect.
	 */
	private static boolean tempEnable = true;
	private static IAction action;
	private Image disable;

	/**
	 * The constructor.
	 */
	public UnSignAction() {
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
			// The cast is unchecked, so the active editor must implement
			// IEncounterEditorSaveAndSign whenever this action can run.
			IEncounterEditorSaveAndSign save = (IEncounterEditorSaveAndSign) page.getActiveEditor();
			save.UnSign();
		}
	}

	/**
	 * @see IActionDelegate#selectionChanged
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		UnSignAction.action = action;
		action.setEnabled(tempEnable);
		Image icon = IconGetter.getIcon(Display.getDefault(), "unsign.gif");
		action.setImageDescriptor(ImageDescriptor.createFromImage(icon));
		// The grayed copy is made once and rebuilt only after dispose has released it.
		if (disable == null || disable.isDisposed())
			disable = new Image(Display.getDefault(), icon, SWT.IMAGE_GRAY);
		action.setDisabledImageDescriptor(ImageDescriptor.createFromImage(disable));
	}

	/**
	 * The value is always kept in tempEnable; once an action exists it also goes straight to the action.
	 */
	public static void setEnabled(boolean value) {
		tempEnable = value;
		if (action != null)
			action.setEnabled(value);
	}
}
