/*
 * Delegate that saves the active editor, choosing the save call from the interfaces that editor
 * implements. selectionChanged keeps the action in a static field, applies the stored enable flag,
 * prints the selection type to standard output and sets the icons. The static setEnabled updates
 * the stored flag and, once the action is known, the action itself.
 */
package ca.ralvivio.dossier.actions;

import ca.ralvivio.controls.ControlsPlugin;
import ca.ralvivio.dossier.lib.IBaseEditor;
import ca.ralvivio.dossier.lib.IEditorDoLog;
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

public class SaveAction extends ActionDelegate implements IWorkbenchWindowActionDelegate {
	private static IAction action;
	private static boolean tempEnable = true;
	private Image disable;

	/**
	 * The constructor.
	 */
	public SaveAction() {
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
			// A log entry is written before saving for editors implementing IEditorDoLog,
			// whichever save path follows.
			if (page.getActiveEditor() instanceof IEditorDoLog)
				((IEditorDoLog) page.getActiveEditor()).doLog("Sauvegarde");
			// Checks go from most specific to plain. IFmedxAction.save wins even if the editor is
			// also an IBaseEditor, then comes IBaseEditor.doSave, then the editor's own doSave,
			// each save taking a null progress monitor.
			if (page.getActiveEditor() instanceof IFmedxAction)
				((IFmedxAction) page.getActiveEditor()).save();
			else if (page.getActiveEditor() instanceof IBaseEditor)
				((IBaseEditor) page.getActiveEditor()).doSave(null);
			else
				page.getActiveEditor().doSave(null);
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Prints an empty name when the selection is null.
		System.out.println("selection=" + (selection == null ? "" : selection.getClass().getName()));
		SaveAction.action = action;
		SaveAction.action.setEnabled(tempEnable);
		Image icon = IconGetter.getIcon(Display.getDefault(), "save_edit.gif");
		SaveAction.action.setImageDescriptor(ImageDescriptor.createFromImage(icon));
		// The grayed icon is created once and rebuilt only after it has been disposed.
		if (disable == null || disable.isDisposed())
			disable = new Image(Display.getDefault(), icon, SWT.IMAGE_GRAY);
		SaveAction.action.setDisabledImageDescriptor(ImageDescriptor.createFromImage(disable));
	}

	public static void setEnabled(boolean value) {
		if (action != null) {
			action.setEnabled(value);
		}
		tempEnable = value;
	}
}
