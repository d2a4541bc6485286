/*
 * Closes the active workbench part when it is a search view, and otherwise does nothing. Its
 * enabled state is kept in static fields so setEnabled works before the workbench supplies the
 * action, which selectionChanged then updates.
 */
package ca.ralvivio.ofys.ui.controls.actions;

import ca.ralvivio.ofys.ui.controls.ISearchView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class CloseViewAction implements IWorkbenchWindowActionDelegate
{
	private static boolean tempEnable = true;
	private static IAction action;
	
	
	private IWorkbenchWindow window;


	public void dispose()
	{
	}


	public void init(IWorkbenchWindow window)
	{
		this.window = window;
	}


	public void run(IAction action)
	{
		// The active part, not the active editor, is checked, so a focused view can be the target.
		if(window.getActivePage().getActivePart() instanceof ISearchView)
		{
			((ISearchView)window.getActivePage().getActivePart()).close();
		}
		
	}


	public void selectionChanged(IAction action, ISelection selection)
	{
		CloseViewAction.action = action;
		action.setEnabled(tempEnable);
	}


	public static void setEnabled(boolean value)
	{
		if (action != null)
			action.setEnabled(value);
		
		tempEnable = value;
	}


}
