/*
 * Delegate that saves the active editor and, for IBaseEditor editors, closes it once the save has
 * cleared its dirty state. Unlike the sibling actions, it keeps no stored enable flag.
 * selectionChanged always enables the action, stores it in a static field and sets the colored and
 * grayed icons.
 */
package ca.ralvivio.dossier.actions;

import ca.ralvivio.controls.ControlsPlugin;
import ca.ralvivio.dossier.lib.IBaseEditor;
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
import org.eclipse.ui.actions.ActionDelegate;

public class SaveActionAndClose extends ActionDelegate implements IWorkbenchWindowActionDelegate {
	private static IAction action;
	private Image disable;

	/**
	 * The constructor.
	 */
	public SaveActionAndClose() {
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
			// IFmedxAction editors are only saved here, never closed. Editors that are neither
			// IFmedxAction nor IBaseEditor are saved through their own doSave with a null monitor.
			if (page.getActiveEditor() instanceof IFmedxAction) {
				((IFmedxAction) page.getActiveEditor()).save();
			} else if (page.getActiveEditor() instanceof IBaseEditor) {
				// Saving only when dirty avoids a needless write. The second dirty check then
				// decides the close, so an editor that doSave left dirty stays open; a dirty
				// editor that doSave cleans is logged and closed.
				if (((IBaseEditor) page.getActiveEditor()).isDirty())
					((IBaseEditor) page.getActiveEditor()).doSave(null);
				if (!((IBaseEditor) page.getActiveEditor()).isDirty()) {
					((IBaseEditor) page.getActiveEditor()).doLog("Sauvegarde");
					// Passing false closes the editor without another save, since it is already
					// clean at this point.
					page.closeEditor(page.getActiveEditor(), false);
				}
			} else {
				page.getActiveEditor().doSave(null);
			}

		}
	}

	/**
	 * @see IActionDelegate#selectionChanged
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		SaveActionAndClose.action = action;
		SaveActionAndClose.action.setEnabled(true);
		Image icon = IconGetter.getIcon(Display.getDefault(), "save_edit_close.gif");
		SaveActionAndClose.action.setImageDescriptor(ImageDescriptor.createFromImage(icon));
		if (disable == null || disable.isDisposed())
			disable = new Image(Display.getDefault(), icon, SWT.IMAGE_GRAY);
		SaveActionAndClose.action.setDisabledImageDescriptor(ImageDescriptor.createFromImage(disable));
	}

	public static void setEnabled(boolean value) {
		if (action != null)
			action.setEnabled(true);
	}
}
