/*
 * Delegate that makes the active editor sign and save through IEncounterEditorSaveAndSign.
 * selectionChanged stores the action in a static field, applies the stored enable flag and sets
 * the icons. The static setEnabled lets other code toggle the action at any time.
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

public class SaveAndSignAction implements IWorkbenchWindowActionDelegate {
	private static boolean tempEnable = true;
	private static IAction action;
	/**
	 * Grayed icon owned by this delegate. dispose releases it and resets it to null, and null is
	 * the only condition selectionChanged uses to rebuild it.
	 */
	private Image disable;

	/**
	 * The constructor.
	 */
	public SaveAndSignAction() {
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#dispose
	 */
	@Override
	public void dispose() {
		if (disable != null) {
			disable.dispose();
			disable = null;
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
			save.signAndSave();
		}
	}

	/**
	 * @see IActionDelegate#selectionChanged
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		SaveAndSignAction.action = action;
		action.setEnabled(tempEnable);
		// The colored icon comes from IconGetter and is not disposed by this class.
		Image icon = IconGetter.getIcon(Display.getDefault(), "save_sign.gif");
		action.setImageDescriptor(ImageDescriptor.createFromImage(icon));
		if (disable == null)
			disable = new Image(Display.getDefault(), icon, SWT.IMAGE_GRAY);
		action.setDisabledImageDescriptor(ImageDescriptor.createFromImage(disable));
	}

	/**
	 * The value is kept in tempEnable for later selection changes and goes straight to the action once it exists.
	 */
	public static void setEnabled(boolean value) {
		tempEnable = value;
		if (action != null)
			action.setEnabled(value);
		else
			tempEnable = value;
	}
}
