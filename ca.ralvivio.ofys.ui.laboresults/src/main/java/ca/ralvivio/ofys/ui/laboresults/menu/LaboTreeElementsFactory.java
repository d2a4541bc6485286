/*
 * Builds lab-result tree nodes for the dossier tree from configuration elements, and builds
 * nothing without a session and the LABO right. The element's class attribute selects the node
 * type. The patient results list needs a saved patient and, for an XPatient, visibility to all or
 * a labo consent. Each professional-side list except search starts loading its count before it is
 * returned, and an unknown class name throws.
 */
package ca.ralvivio.ofys.ui.laboresults.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XConsentement;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElementsFactory;
import ca.ralvivio.ofys.ui.person.menu.element.PatientElements;
import ca.ralvivio.ofys.ui.person.menu.element.ProfessionnalElements;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class LaboTreeElementsFactory
    implements
    ITreeElementsFactory
{
    @Override
    public List<? extends ITreeElements> newITreeElements(final ITreeElements parent,
                                                          final IConfigurationElement e)
    {
		// Without a session or the LABO right the method falls through to the final return null,
		// so no node appears.
		if (Application.get().getGlobalInstances().getSession() != null	&& Application.get().getGlobalInstances().hasRight(XRight.LABO)) {
            // The attribute must hold one of the fully qualified class names tested below.
            final String c = e.getAttribute("class"); //$NON-NLS-1$
            if (c.equals(ListResultatsPatient.class.getName())) {
                // Assumes the configuration places this node under a PatientElements parent; any
                // other parent throws ClassCastException.
                final IPatient patient = ((PatientElements)parent).getPatient();
                // A missing patient, or a patient without an id, falls through to the final return
                // null.
                if (patient == null || patient.getId() == null) {
                    // Il n'y a pas de patient, alors n'affiche pas l'item "liste des résultats"
                } else {
                    // Patients that are not XPatient are shown without any consent check.
                    boolean show = true;

                    if (patient instanceof XPatient) {
                        final XConsentement consent = new XConsentement();
                        // The fresh consent is read after this call, and the returned flag on its
                        // own is enough to show the list.
                        final boolean showToAll = ((XPatient)patient).getShowToAllAndConsent(consent,
                                                                                             Application.get()
                                                                                                        .getGlobalInstances()
                                                                                                        .getSessionIdUser());
                        boolean checkDroit = false;
                        if (!showToAll && consent.getDroits() != null) {
                            checkDroit = true;
                        }
                        // && binds tighter than ||, so the list shows when the patient is shown to
                        // all, or when a consent with rights includes labo. For example, showToAll
                        // false with null rights gives false, and nothing is shown.
                        show = showToAll || checkDroit && consent.hasRightLabo();
                    }
                    if (show) {
                        // Arrays.asList returns a fixed-size list, so callers cannot add to it.
                        return Arrays.asList(new ListResultatsPatient[] {new ListResultatsPatient(parent, patient)});
                    }
                    return null;
                }
            } else if (c.equals(ListResultatsModifiedToSee.class.getName())) {
                // The professional-side lists assume a ProfessionnalElements parent and throw
                // ClassCastException under any other.
                final XBaseProfessionnal targetProfessionnal = ((ProfessionnalElements)parent).getProfessionnal();
                final ListResultatsModifiedToSee listResultatsModifiedToSee = new ListResultatsModifiedToSee(parent,
																											 targetProfessionnal);
                // The count load is started here, before the node is handed to the tree.
                listResultatsModifiedToSee.loadCountAsync();
                return Arrays.asList(new ListResultatsModifiedToSee[] {listResultatsModifiedToSee});
            } else if (c.equals(ListResultatsToResolve.class.getName())) {
                final XBaseProfessionnal targetProfessionnal = ((ProfessionnalElements)parent).getProfessionnal();
                final ListResultatsToResolve listResultatsToResolve = new ListResultatsToResolve(parent,
																								 targetProfessionnal);
                listResultatsToResolve.loadCountAsync();
                return Arrays.asList(new ListResultatsToResolve[] {listResultatsToResolve});
            } else if (c.equals(ListResultatsToSee.class.getName())) {
                final XBaseProfessionnal targetProfessionnal = ((ProfessionnalElements)parent).getProfessionnal();
                final ListResultatsToSee listResultatsToSee = new ListResultatsToSee(parent, targetProfessionnal);
                listResultatsToSee.loadCountAsync();
                return Arrays.asList(new ListResultatsToSee[] {listResultatsToSee});
            } else if (c.equals(ListResultatsOpenWithFile.class.getName())) {
                final XBaseProfessionnal targetProfessionnal = ((ProfessionnalElements)parent).getProfessionnal();
                final ListResultatsOpenWithFile element = new ListResultatsOpenWithFile(parent, targetProfessionnal);
                element.loadCountAsync();
                return Arrays.asList(new ListResultatsOpenWithFile[] {element});
            } else if (c.equals(SearchLaboresultsElement.class.getName())) {
                final XBaseProfessionnal targetProfessionnal = ((ProfessionnalElements)parent).getProfessionnal();
                // The search node needs no count and is returned as built.
                return Arrays.asList(new SearchLaboresultsElement[] { new SearchLaboresultsElement(parent, targetProfessionnal) });
            } else {
                // An unknown class name is treated as a configuration error, so the call aborts
                // instead of skipping it.
                throw new RuntimeException("unsuppored class tag " + c); //$NON-NLS-1$
            }
        }
        return null;
    }

}
