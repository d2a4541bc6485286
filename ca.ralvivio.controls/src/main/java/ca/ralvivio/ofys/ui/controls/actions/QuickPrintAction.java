/*
 * Holds the enabled state and print icons for a workbench action. Enablement is shared through
 * static fields so setEnabled can be called before selectionChanged supplies the action. Each
 * selection change stores the action, applies the flag and reloads the same image as the print
 * action, in a normal and a gray form.
 */
package ca.ralvivio.ofys.ui.controls.actions;

import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class QuickPrintAction implements IWorkbenchWindowActionDelegate
{
	private IWorkbenchWindow window;
	private static IAction action;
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
	}


	public void selectionChanged(IAction action, ISelection selection)
	{
		QuickPrintAction.action = action;
		action.setEnabled(tempEnable);
		
		icon = ResourceGetter.getImage("images/print_edit.gif");
		iconGray = ResourceGetter.getGrayImage("images/print_edit.gif");
		action.setImageDescriptor(ImageDescriptor.createFromImage(icon));
		action.setDisabledImageDescriptor(ImageDescriptor.createFromImage(iconGray));
	}


	public static void setEnabled(boolean value)
	{
		if (action != null)
			action.setEnabled(value);
		
		// Kept even when no action exists yet, so the next selectionChanged applies it.
		tempEnable = value;
	}


}
