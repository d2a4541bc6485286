/*
 * Reopens, as a patient editor, the patient of the active editor when that editor is
 * patient-related. run reads the active editor from the window stored by init, so init must come
 * before run. refresh applies the enabled state and the normal and gray icons, always on the UI
 * thread; it creates the icons once, and dispose releases them. As in the other actions, static
 * fields keep the enabled state across instances.
 */
package ca.ralvivio.ofys.ui.person.actions;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.IPatientRelated;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonMultiEditorFactory;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class OpenPatientAction implements IWorkbenchWindowActionDelegate {
	private static IAction action;
	/**
	 * Set by init; run takes the active page from it.
	 */
	private IWorkbenchWindow window;
	private static boolean tempEnable = true;
	/**
	 * Created lazily by refresh and released by dispose; null means it has not been created yet.
	 */
	private Image icon;
	private Image iconGray;

	@Override
	public void dispose() {
		if (icon != null) {
			ResourceGetter.dispose(icon);
		}
		if (iconGray != null) {
			ResourceGetter.dispose(iconGray);
		}
	}

	@Override
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	@Override
	public void run(IAction action) {
		final IEditorPart activeEditor = window.getActivePage().getActiveEditor();
		// An editor that is not patient-related, or one that returns no patient, leaves the action
		// doing nothing.
		if ( activeEditor instanceof IPatientRelated ) {
			final IPatient patient = ((IPatientRelated) activeEditor).getPatient();
			if ( patient != null ) {
				// If the multiple-windows preference is on, the factory opens the patient;
				// otherwise a single patient editor opens.
				if ( Application.get().getGlobalInstances().getSession() != null
						&& Application.get().getGlobalInstances().getSession().getClientPreferences() != null
						&& Application.get().getGlobalInstances().getSession().getClientPreferences().isMultiplePatientWindows()
						) {
					PersonMultiEditorFactory.openPatient(patient);
				} else {
					BaseEditor.openEditorSafe(new EditorInput(patient), PatientMultiEditor.class.getName());
				}
			}
		}	
	}

	@Override
	public void selectionChanged(final IAction action, ISelection selection) {
		// SWT widgets may only be touched from the UI thread, so calls from other threads run
		// synchronously there.
		if ( !UI.isCurrentThreadIsUIThread() ) {
			Display.getDefault().syncExec( new Runnable() {
				@Override
				public void run() {
					refresh(action);
				}
			});
		} else {
			refresh(action);
		}
	}
	
	private void refresh(final IAction action) {
		// Updates the static field that setEnabled also uses.
		OpenPatientAction.action = action;
		action.setEnabled( tempEnable );
		if ( icon == null ) {
			icon = ResourceGetter.getImage("images/persons-icon16.png");
		}
		if ( iconGray == null ) {
			iconGray = ResourceGetter.getGrayImage("images/persons-icon16.png");
		}
		// The descriptors are rebuilt from the cached images on every refresh.
		action.setImageDescriptor(ImageDescriptor.createFromImage(icon));
		action.setDisabledImageDescriptor(ImageDescriptor.createFromImage(iconGray));
	}
	
	public static void setEnabled( boolean value ) {
		if ( action != null ) {
			action.setEnabled(value);
		}
		tempEnable = value;
	}
}
