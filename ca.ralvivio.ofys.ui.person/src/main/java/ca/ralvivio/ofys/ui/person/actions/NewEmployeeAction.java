/*
 * Menu action that opens the employee editor on a new, initialized employee, only while a session
 * exists. Static fields hold the last action and its enabled state, so setEnabled works both
 * before and after the workbench supplies the action.
 */
package ca.ralvivio.ofys.ui.person.actions;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XEmployee;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.ofys.ui.person.employee.EmployeeMultiEditor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class NewEmployeeAction implements IWorkbenchWindowActionDelegate {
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
		if ( Application.get().getGlobalInstances().getSession() != null ) {
			try {
				final XEmployee input = new XEmployee();
				// initialize runs before the editor receives the new object.
				input.initialize();	
				BaseEditor.openEditor(new EditorInput(input), EmployeeMultiEditor.class.getName());
			} catch ( Exception e ) {
				// Failures while opening are logged, not rethrown.
				Log.severe("error", e);
			}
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
		// Saved so that the next selectionChanged reapplies it to whichever action arrives.
		tempEnable = value;
	}
}
