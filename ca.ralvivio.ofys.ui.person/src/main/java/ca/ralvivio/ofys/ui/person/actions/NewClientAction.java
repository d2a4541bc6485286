/*
 * Menu action that opens an editor on a new, initialized patient, but only while a session exists.
 * The session's client preference chooses between the multi-window factory and the single patient
 * editor. Enablement lives in static fields shared by all instances, so setEnabled can be called
 * before the workbench supplies the action.
 */
package ca.ralvivio.ofys.ui.person.actions;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.ofys.ui.person.PersonMultiEditorFactory;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class NewClientAction implements IWorkbenchWindowActionDelegate {

	/**
	 * The last action seen in selectionChanged; it stays null until then.
	 */
	private static IAction action;
	/**
	 * Remembered state that each selectionChanged applies to the action.
	 */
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
				final XPatient input = new XPatient();
				input.initialize();				
				// Missing preferences, or the preference turned off, fall back to the single
				// patient editor.
				if ( Application.get().getGlobalInstances().getSession() != null
						&& Application.get().getGlobalInstances().getSession().getClientPreferences() != null
						&& Application.get().getGlobalInstances().getSession().getClientPreferences().isMultiplePatientWindows()
						) {
					PersonMultiEditorFactory.openPatient(input);
				} else {
					BaseEditor.openEditor(new EditorInput(input), PatientMultiEditor.class.getName());
				}
			} catch ( Exception e ) {
				// Errors while opening are logged instead of thrown.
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
		// Stored even when no action exists yet: calling setEnabled(false) before the first
		// selectionChanged leaves the action disabled once it arrives.
		tempEnable = value;
	}
}
