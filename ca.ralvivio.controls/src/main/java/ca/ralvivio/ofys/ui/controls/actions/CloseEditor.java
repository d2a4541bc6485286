/*
 * Closes the active editor from a workbench action. It asks the page to save contents only for
 * editors implementing IFmedxAction and discards changes for all others. Enablement lives in
 * static fields so setEnabled works before or after the action is known; selectionChanged stores
 * the action, applies the flag and loads the icons.
 */
package ca.ralvivio.ofys.ui.controls.actions;

import ca.ralvivio.ofys.ui.controls.IFmedxAction;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class CloseEditor implements IWorkbenchWindowActionDelegate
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
		// Passing true to closeEditor saves the editor if needed; false closes it without saving.
		if(window.getActivePage().getActiveEditor() instanceof IFmedxAction) {
			IWorkbenchPage page = window.getActivePage();
			page.closeEditor(window.getActivePage().getActiveEditor(), true);
		} else {
			IWorkbenchPage page = window.getActivePage();
			page.closeEditor(window.getActivePage().getActiveEditor(), false);
		}
	}


	public void selectionChanged(IAction action, ISelection selection)
	{
		CloseEditor.action = action;
		// This runs on the calling thread; no switch to the UI thread is made here.
		action.setEnabled(tempEnable);

		icon = ResourceGetter.getImage("images/close_view.gif");
		iconGray = ResourceGetter.getGrayImage("images/close_view.gif");
		action.setImageDescriptor(ImageDescriptor.createFromImage(icon));
		action.setDisabledImageDescriptor(ImageDescriptor.createFromImage(iconGray));
	}


	public static void setEnabled(boolean value)
	{
		if (action != null)
			action.setEnabled(value);
		
		// Stored so that a later selectionChanged reapplies the same value.
		tempEnable = value;
	}


}
