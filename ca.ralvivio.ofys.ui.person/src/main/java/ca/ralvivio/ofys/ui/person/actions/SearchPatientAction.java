/*
 * Opens the patient search view once a session with a user exists; otherwise it warns the user in
 * a modal message box. Static fields keep the enabled state for actions supplied later.
 */
package ca.ralvivio.ofys.ui.person.actions;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchView;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.search.PatientSearchView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class SearchPatientAction implements IWorkbenchWindowActionDelegate {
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
		// Unlike the client search, a session without a user also blocks the search.
		if (Application.get().getGlobalInstances().getSession() == null
				|| Application.get().getGlobalInstances().getSession().getUser() == null) {
			final MessageBox msgBox = new MessageBox(UI.getWorkbenchShell(), SWT.ICON_WARNING | SWT.OK);
			// Both texts come from Messages resource keys.
			msgBox.setText(Messages.getString("AVERTISSEMENT"));
			msgBox.setMessage(Messages.getString("MUJSTBECONNECTEDTOUSE"));
			// open blocks until the user dismisses the box.
			msgBox.open();
		} else {
			BaseSearchView.openView(PatientSearchView.class, this);
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// The order differs from the other actions, but the effect is the same: the enabled state
		// is applied and the action is remembered.
		action.setEnabled( tempEnable );
		SearchPatientAction.action = action;
	}
	
	public static void setEnabled( boolean value ) {
		if ( action != null ) {
			action.setEnabled(value);
		}
		tempEnable = value;
	}
}
