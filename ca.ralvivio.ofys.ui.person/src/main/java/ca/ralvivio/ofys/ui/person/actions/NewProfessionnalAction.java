/*
 * Menu action that opens the professional editor on a new, initialized XProfessionnal, but only
 * when a session exists. The last action and its enabled state sit in static fields, so setEnabled
 * takes effect immediately or on the next selectionChanged.
 */
package ca.ralvivio.ofys.ui.person.actions;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnal;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionnalMultiEditor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class NewProfessionnalAction implements IWorkbenchWindowActionDelegate {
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
				final XProfessionnal input = new XProfessionnal();
				// initialize runs before the object is wrapped in the editor input.
				input.initialize();		
				BaseEditor.openEditor(new EditorInput(input), ProfessionnalMultiEditor.class.getName());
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
		// Remembered even without an action, and applied when selectionChanged next runs.
		tempEnable = value;
	}
}
