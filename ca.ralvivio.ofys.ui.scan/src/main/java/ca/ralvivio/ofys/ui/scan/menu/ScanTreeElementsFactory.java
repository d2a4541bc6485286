/*
 * Builds the scan menu's tree nodes from an extension configuration element, choosing the node
 * type from its "class" attribute. No nodes are built without a session or without the
 * PATIENT_IMAGE right. The to-see and to-resolve lists need a professional parent that is a user,
 * and they start loading their counts at once. The patient scan list needs a patient parent and
 * checks consent before it is shown. Any other class tag throws.
 */
package ca.ralvivio.ofys.ui.scan.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XConsentement;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElementsFactory;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.menu.element.PatientElements;
import ca.ralvivio.ofys.ui.person.menu.element.ProfessionnalElements;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class ScanTreeElementsFactory implements ITreeElementsFactory {

	public List<? extends ITreeElements> newITreeElements(ITreeElements parent,
			IConfigurationElement e) {
		
		XSession session = Application.get().getGlobalInstances().getSession();
		if (session == null) {
			// Without a session the factory contributes nothing.
			return null;
		}
		
		String className = e.getAttribute("class");
		// Without the PATIENT_IMAGE right every class tag falls through to null, including unknown
		// ones that would otherwise throw.
		if (Application.get().getGlobalInstances().hasRight(XRight.PATIENT_IMAGE)) {
			if (className.equals(ListScan.class.getName())) {
				return Arrays.asList( new ListScan(parent) );
			} else if (className.equals(SearchScanElement.class.getName())) {
				return Arrays.asList( new SearchScanElement(parent) );
			} else if (className.equals( ListScannedToSee.class.getName() )) {
				XBaseProfessionnal provider = PersonUiPlugin.getDefault().getSessionProfessionnal();
				// These nodes must be contributed under a ProfessionnalElements parent; any other
				// parent type fails the cast.
				XBaseProfessionnal patientSeer = ((ProfessionnalElements) parent).getProfessionnal();
				// Returns null when there is no session professional or when the parent's
				// professional is not a user.
				if (provider == null || (!patientSeer.isUser())) {
					return null;
				}
				
				ListScannedToSee listToSee = new ListScannedToSee(parent, null, patientSeer);
				// The count query starts right away, so the node shows the loading flag until
				// loadCountResponse runs.
				listToSee.loadCountAsync();
				return Arrays.asList( listToSee );

			} else if (className.equals( ListScannedToResolve.class.getName() )) {
				XBaseProfessionnal provider = PersonUiPlugin.getDefault().getSessionProfessionnal();
				XBaseProfessionnal patientSeer = ((ProfessionnalElements) parent).getProfessionnal();
				if (provider == null || (!patientSeer.isUser())) {
					return null;
				}
				
				ListScannedToResolve listToResolve = new ListScannedToResolve(parent, null, patientSeer);
				listToResolve.loadCountAsync();
				return Arrays.asList( listToResolve );
			} else if (className.equals( ListScanedPatient.class.getName() )) {
				// Patient scan lists must sit under a PatientElements parent; a patient with no id
				// gets no node.
				IPatient patient = ((PatientElements) parent).getPatient();
				if (patient == null || patient.getId() == null) {
					return null;
				}

				boolean showDoc = true;
				if (patient instanceof XPatient) {
					XConsentement consent = new XConsentement();
					// The call fills the empty consent object for the session user as well as
					// returning whether the patient is visible to all.
					boolean showToAll = ((XPatient)patient).getShowToAllAndConsent(consent, Application.get().getGlobalInstances().getSessionIdUser());
					
					boolean checkDroit = false;
					if(!showToAll && consent.getDroits() != null) {
						checkDroit = true;
					}
					// Shown when visible to all, or when the consent has rights and grants the
					// document right; e.g. showToAll false with non-null rights but no document
					// right hides the node.
					showDoc = showToAll || (checkDroit && consent.hasRightDocument());
				}
				
				if(showDoc) {
					XBaseProfessionnal provider = PersonUiPlugin.getDefault().getSessionProfessionnal();
					return Arrays.asList( new ListScanedPatient(parent, patient, provider) );
				} else {
					return null;
				}
			} else {
				// An unknown class tag is a configuration error and throws instead of returning
				// null.
				throw new RuntimeException("unsuppored class tag " + className );
			}
		}
		return null;
	}

}
