/*
 * Asks the active editor to delete its content when that editor is an IBaseEditor and ignores any
 * other editor. Enablement is shared through static fields so setEnabled can run before the action
 * exists. Refresh, which selectionChanged forces onto the UI thread, applies the flag and sets the
 * icons.
 */
package ca.ralvivio.ofys.ui.controls.actions;

import ca.ralvivio.ofys.ui.controls.IBaseEditor;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class DeleteAction implements IWorkbenchWindowActionDelegate
{
	private static IAction action;
	
	private IWorkbenchWindow window;
	private static boolean tempEnable = true;
	private Image icon;
	private Image iconGray;	

	
	
	public void dispose()
	{
		if (icon != null)
			ResourceGetter.dispose(icon);
		
		if (iconGray != null)
			ResourceGetter.dispose(iconGray);
	}


	public void init(IWorkbenchWindow window)
	{
		this.window = window;
	}


	public void run(IAction action)
	{
		Object editor = window.getActivePage().getActiveEditor();
		if (editor instanceof IBaseEditor)
			((IBaseEditor)editor).doDelete((IProgressMonitor)null);		
	}


	public void selectionChanged(IAction action, ISelection selection)
	{
		if (!UI.isCurrentThreadIsUIThread())
		{
			// syncExec waits until refresh finishes on the UI thread, so the icons are already set
			// when selectionChanged returns.
			Display.getDefault().syncExec(new Runnable()
			{
				public void run()
				{
					refresh(action);
				}
			});
		}
		else
			refresh(action);
	}
	
	
	void refresh(final IAction action)
	{
		DeleteAction.action = action;
		action.setEnabled(tempEnable);

		icon = ResourceGetter.getImage("images/delete_edit.gif");
		iconGray = ResourceGetter.getGrayImage("images/delete_edit.gif");
		action.setImageDescriptor(ImageDescriptor.createFromImage(icon));
		action.setDisabledImageDescriptor(ImageDescriptor.createFromImage(iconGray));
	}


	public static void setEnabled(boolean value)
	{
		// If no action has been seen yet, only the flag is stored and refresh applies it later.
		if (action != null)
			action.setEnabled(value);
		
		tempEnable = value;
	}


}
