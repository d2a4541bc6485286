/*
 * Opens the employee search view when a session exists, and otherwise does nothing. Static fields
 * carry the enabled state across instances, so setEnabled can be called before any action is
 * known.
 */
package ca.ralvivio.ofys.ui.person.actions;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchView;
import ca.ralvivio.ofys.ui.person.search.EmployeeSearchView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class SearchEmployeeAction implements IWorkbenchWindowActionDelegate {
	private static IAction action;
	private static boolean tempEnable = true;
	
	@Override
	public void dispose() {
	}

	@Override
	public void init(IWorkbenchWindow window) {
	}

	@Override
	public void run(IAction action) {
		// Without a session the click is silently ignored; no message is shown.
		if (Application.get().getGlobalInstances().getSession() == null) {
			//no session
		} else {
			BaseSearchView.openView(EmployeeSearchView.class, this);
		}
	}

	@Override
	public void selectionChanged(IAction theAction, ISelection selection) {
		action = theAction;
		action.setEnabled( tempEnable );
	}
	
	public static void setEnabled( boolean value ) {
		if ( action != null ) {
			action.setEnabled(value);
		}
		// Kept so that later selectionChanged calls reapply it.
		tempEnable = value;
	}
}
