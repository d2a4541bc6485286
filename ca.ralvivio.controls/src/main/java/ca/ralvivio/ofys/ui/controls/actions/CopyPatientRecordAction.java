/*
 * Manages a workbench action's enabled state and its normal and gray copy icons. A static flag and
 * action reference let setEnabled change enablement from anywhere. The flag is applied whenever
 * selectionChanged hands over the action, which also reloads the icons that dispose later
 * releases.
 */
package ca.ralvivio.ofys.ui.controls.actions;

import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class CopyPatientRecordAction implements IWorkbenchWindowActionDelegate
{
	private static boolean tempEnable = true;
	private static IAction action;
	
	private IWorkbenchWindow window;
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
		CopyPatientRecordAction.action = action;
		action.setEnabled(tempEnable);
		
		// The icons are reloaded on each selection change and replace the fields, so dispose
		// releases only the last pair.
		icon = ResourceGetter.getImage("images/copy_no.gif");
		iconGray = ResourceGetter.getGrayImage("images/copy_no.gif");
		action.setImageDescriptor(ImageDescriptor.createFromImage(icon));
		action.setDisabledImageDescriptor(ImageDescriptor.createFromImage(iconGray));
	}


	public static void setEnabled(boolean value)
	{
		if (action != null)
			action.setEnabled(value);
		
		tempEnable = value;
	}


}
