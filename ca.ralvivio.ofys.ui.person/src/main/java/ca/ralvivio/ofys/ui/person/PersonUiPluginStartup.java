/*
 * Hooks the person plugin into the workbench at early startup so that the plugin's current patient
 * follows what the user is looking at. It finds a workbench window on the UI thread, then
 * registers a post-selection listener and a part listener on that window. Both listeners map a
 * patient editor, a patient-related part or a selected element to a patient and pass it to the
 * plugin. Closing an editor for a patient that is not yet saved clears the current patient.
 */
package ca.ralvivio.ofys.ui.person;

import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.IPatientRelated;
import ca.ralvivio.ofys.ui.controls.PartAdapter2;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;
import ca.ralvivio.ofys.ui.person.search.PatientSearchView;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;

public class PersonUiPluginStartup implements IStartup {

	public void earlyStartup() {
		System.out.println("PersonUiPluginStartup.earlyStartup()");
		final PersonUiPlugin plugin = PersonUiPlugin.getDefault();
		final IWorkbench workbench = plugin.getWorkbench();
		// A one-element array lets the anonymous Runnable hand back the window, since it can only
		// capture final locals.
		final IWorkbenchWindow [] activeWorkbenchWindow = new IWorkbenchWindow [1];
		// syncExec blocks this thread until the UI thread has run the lookup, so the window is
		// known before the listeners are attached.
		Display.getDefault ().syncExec (new Runnable () {
			public void run() {
				activeWorkbenchWindow [0] = workbench.getActiveWorkbenchWindow();
				if (activeWorkbenchWindow[0] == null) {
					// With no active window, the first open window is used; this needs at least
					// one window to exist.
					activeWorkbenchWindow [0] = workbench.getWorkbenchWindows()[0];
				}
			}
		});
	 	ISelectionService service = activeWorkbenchWindow [0].getSelectionService();
		service.addPostSelectionListener(new ISelectionListener () {
			public void selectionChanged(IWorkbenchPart part, ISelection selection) {
				// The first matching branch wins: a patient editor is checked before other
				// patient-related parts, and the selection itself is inspected only when the part
				// is neither. For an editor, the loaded patient is preferred, then its base
				// patient when it is an IPatient; anything else goes through setCurrentPatient2.
				if (part instanceof PatientMultiEditor) {
					XPatient patient = ((PatientMultiEditor) part).getPatient();
					if (patient != null) {
						plugin.setCurrentPatient(patient);
					} else {
						Object basePatient = ((PatientMultiEditor) part).getBasePatient();
						if (basePatient instanceof IPatient) {
							plugin.setCurrentPatient((IPatient) basePatient);
						} else {
							plugin.setCurrentPatient2(basePatient);
						}
					}
				} else if (part instanceof IPatientRelated) {
					IPatient element = ((IPatientRelated) part).getPatient();
					if (part instanceof PatientSearchView) {
						PatientSearchView searchView =  (PatientSearchView) part;
						// A search view that has a reference control leaves the current patient
						// unchanged.
						if (searchView.getReferenceControl() == null) {
							plugin.setCurrentPatient(element);
						}
					} else {
						plugin.setCurrentPatient(element);
					}
				} else if (selection instanceof IStructuredSelection) {
					IStructuredSelection structuredSelection = (IStructuredSelection) selection;
					// Only the first element of a multiple selection is considered.
					Object element = structuredSelection.getFirstElement();
					if (element instanceof IPatientRelated) {
						IPatient patient = ((IPatientRelated) element).getPatient();
						plugin.setCurrentPatient(patient);
					} else if (element instanceof IPatient) {
						plugin.setCurrentPatient((IPatient) element);
					}
				} else if (selection instanceof IPatientRelated) {
					IPatient element = ((IPatientRelated) selection).getPatient();
					plugin.setCurrentPatient(element);
				}
			}
		});
		// Activation and input changes apply the same rules as the selection listener, without the
		// checks on the selection itself.
		activeWorkbenchWindow [0].getPartService().addPartListener(new PartAdapter2() {
			@Override
			public void partActivated (final IWorkbenchPartReference rpart) {
				process (plugin, rpart);
			}
			@Override
			public void partInputChanged (final IWorkbenchPartReference rpart) {
				process (plugin, rpart);
			}
			private void process (final PersonUiPlugin plugin, final IWorkbenchPartReference rpart) {
				// false asks for the part without restoring it, so an unrestored part yields null,
				// which matches no instanceof test and changes nothing.
				IWorkbenchPart part = rpart.getPart(false);
				if (part instanceof PatientMultiEditor) {
					XPatient patient = ((PatientMultiEditor) part).getPatient();
					if (patient != null) {
						plugin.setCurrentPatient(patient);
					} else {
						Object basePatient = ((PatientMultiEditor) part).getBasePatient();
						if (basePatient instanceof IPatient) {
							plugin.setCurrentPatient((IPatient) basePatient);
						} else {
							plugin.setCurrentPatient2(basePatient);
						}
					}
				} else if (part instanceof IPatientRelated) {
					IPatient patient = ((IPatientRelated) part).getPatient();
					if (!(part instanceof PatientSearchView) || ((PatientSearchView) part).getReferenceControl() == null) {
						plugin.setCurrentPatient(patient);
					}
				}
			}
			@Override
			public void partClosed (final IWorkbenchPartReference rpart) {
				IWorkbenchPart part = rpart.getPart(false);
				if (part instanceof PatientMultiEditor) {
					IDataObject basePatient = ((PatientMultiEditor) part).getBasePatient();
					// A new patient is created.
					if (basePatient == null || basePatient.getId() == null) {
						// Editors for a stored patient, one with an id, leave the current patient
						// as it is.
						plugin.setCurrentPatient(null, true);
					}
				}
			}
		});
	}

}
