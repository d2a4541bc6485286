/*
 * Workbench window action that saves the active editor and passes the save a CloseEditorRunnable
 * built for that editor. An IBaseEditor receives the runnable through its own doSave overload; any
 * other editor receives it wrapped in a RunTaskWhenDoneProgressMonitor given to the standard
 * doSave. Enablement works like the plain save action, but through its own static action and flag,
 * so the two actions are toggled independently.
 */
package ca.ralvivio.ofys.ui.controls.actions;

import ca.ralvivio.ofys.ui.controls.IBaseEditor;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class SaveActionAndClose implements IWorkbenchWindowActionDelegate {
    private final static Logger logger = Logger.getLogger(SaveActionAndClose.class.getName());

    private static IAction action;
	private IWorkbenchWindow window;
	private static boolean tempEnable = true;
    private Image           icon;
    private Image           iconGray;
	public SaveActionAndClose() {}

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
		if (editor instanceof IBaseEditor){
			CloseEditorRunnable closeEditor = new CloseEditorRunnable(editor);
			((IBaseEditor) editor).doSave(closeEditor);
		}else{
			CloseEditorRunnable closeEditor = new CloseEditorRunnable(editor);
			editor.doSave(new RunTaskWhenDoneProgressMonitor(closeEditor));
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
        // Unlike the plain save action, this runs on whatever thread calls it, with no switch to
        // the display thread.
        SaveActionAndClose.action = action;
        action.setEnabled(tempEnable);
        icon = ResourceGetter.getImage("images/save_edit_close.gif");
        iconGray = ResourceGetter.getGrayImage("images/save_edit_close.gif");
        action.setImageDescriptor(ImageDescriptor.createFromImage(icon));
        action.setDisabledImageDescriptor(ImageDescriptor.createFromImage(iconGray));
	}
	
	/**
	 * Can be called before any selection change: the flag is stored and applied on the next one.
	 */
	public static void setEnabled(boolean value) {
		if (action != null)
			action.setEnabled(value);
		tempEnable = value;
	}
}
