/*
 * Prints the active editor when it implements IPrintable and lets other code set or read the
 * action's enabled state through static members. A flag set before the workbench supplies the
 * action is applied by refresh. selectionChanged always runs refresh on the UI thread, and refresh
 * also loads the print icons.
 */
package ca.ralvivio.ofys.ui.controls.actions;

import ca.ralvivio.ofys.ui.controls.IPrintable;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class PrintAction implements IWorkbenchWindowActionDelegate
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
		IEditorPart activeEditor = window.getActivePage().getActiveEditor();
		// Editors that cannot print are skipped silently.
		if (activeEditor instanceof IPrintable)
		{
			((IPrintable)activeEditor).print();
		}
	}


	public void selectionChanged(IAction action, ISelection selection)
	{
		if (!UI.isCurrentThreadIsUIThread())
		{
			// Runs refresh on the UI thread and blocks until it ends.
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
		// Keeping the action in a static field lets setEnabled and isActionEnabled reach it from
		// any instance.
		PrintAction.action = action;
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
		
		tempEnable = value;
	}


	public static boolean isActionEnabled()
	{
		// Returns false until refresh has stored an action, whatever tempEnable holds.
		return action == null ? false : action.isEnabled();
	}


}
