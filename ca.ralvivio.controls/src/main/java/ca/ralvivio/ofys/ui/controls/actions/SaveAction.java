/*
 * Workbench window action that saves the editor active in its window, choosing how to save by the
 * editor's type. Enablement is driven statically: setEnabled can be called from anywhere, updates
 * the last IAction seen by refresh, and stores the value so later refreshes apply it too.
 * selectionChanged always runs refresh on the SWT display thread, which also reloads the normal
 * and gray icons.
 */
package ca.ralvivio.ofys.ui.controls.actions;

import ca.ralvivio.ofys.ui.controls.IBaseEditor;
import ca.ralvivio.ofys.ui.controls.IFmedxAction;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.part.EditorPart;

public class SaveAction  implements IWorkbenchWindowActionDelegate {
	/**
	 * Shared by every instance; holds the action passed to the latest refresh and stays null until
	 * the first selection change.
	 */
	private static IAction action;
	private IWorkbenchWindow window;
	/**
	 * Last value given to setEnabled; starts true so the action is enabled before anyone calls it.
	 */
	private static boolean tempEnable = true;
	private Image           icon;
	private Image           iconGray;
	
	public SaveAction() {}

	public void dispose() {
        if (icon != null)
            ResourceGetter.dispose(icon);
        if (iconGray != null)
            ResourceGetter.dispose(iconGray);
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public void run(IAction action) {
		IEditorPart editor = window.getActivePage().getActiveEditor();
		// Order matters: an editor implementing IFmedxAction uses save() even if it is also an
		// IBaseEditor or EditorPart. An IBaseEditor gets a null monitor and a plain EditorPart
		// gets a NullProgressMonitor. With no active editor, the exception message reads "null is
		// not supported by SaveAction".
		if (editor instanceof IFmedxAction)
			((IFmedxAction)editor).save();
		else
		if (editor instanceof IBaseEditor)
			((IBaseEditor)editor).doSave((IProgressMonitor) null);
		else
		if (editor instanceof EditorPart)
			editor.doSave(new NullProgressMonitor());
		else
			throw new RuntimeException((editor == null ? "null" : editor.getClass().getName()) + " is not supported by SaveAction");
	}

	public void selectionChanged(final IAction action, ISelection selection) {
		System.out.println(selection);
        // syncExec blocks the caller until refresh has run on the display thread.
        if (!UI.isCurrentThreadIsUIThread())
            Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
                    refresh(action);
				}
			});
        else
            refresh(action);
	}
    
    void refresh(IAction action) {
        SaveAction.action = action;
        action.setEnabled(tempEnable);
        icon     = ResourceGetter.getImage("images/save_edit.gif");
        iconGray = ResourceGetter.getGrayImage("images/save_edit.gif");
        action.setImageDescriptor(ImageDescriptor.createFromImage(icon));
        action.setDisabledImageDescriptor(ImageDescriptor.createFromImage(iconGray));
    }
	
	public static void setEnabled(boolean value) {
		if (action != null)
			action.setEnabled(value);
		tempEnable = value;
	}
}
