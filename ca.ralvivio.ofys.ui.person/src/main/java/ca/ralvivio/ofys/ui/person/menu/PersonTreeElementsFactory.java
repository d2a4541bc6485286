/*
 * Turns one plugin configuration entry into the tree elements shown under a parent node. It does
 * this by matching the entry's "class" attribute against the fully qualified names of the known
 * element classes. With no session every entry yields null, and most branches also return null
 * unless the session holds the matching right, so null means nothing is shown rather than an
 * error. Most branches wrap one new element in a fixed-size list. The professional branch builds a
 * growable list led by the session professional and followed by the professionals that one
 * replaces today, and an unrecognised class name stops with an exception.
 */
package ca.ralvivio.ofys.ui.person.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElementsFactory;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.group.PersonGroupListElement;
import ca.ralvivio.ofys.ui.person.menu.element.CurrentPatientElements;
import ca.ralvivio.ofys.ui.person.menu.element.ProfessionnalElements;
import ca.ralvivio.ofys.ui.person.menu.identifiers.ListIdentifierType;
import ca.ralvivio.ofys.ui.person.patient.search.menu.SearchRootElement;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Holds no state: every call reads the session, the rights and the plugin afresh, so the result
 * reflects who is logged in at the time of the call.
 */
public class PersonTreeElementsFactory implements ITreeElementsFactory {

    @Override
    public List<? extends ITreeElements> newITreeElements(final ITreeElements parent, final IConfigurationElement configElement) {

        // A null session goes straight to the final else, before the configuration entry is read
        // at all.
        XSession session = Application.get().getGlobalInstances().getSession();
        if (session != null) {
            // The value is compared with Class.getName(), so the configuration must give the exact
            // fully qualified class name.
            String className = configElement.getAttribute("class"); //$NON-NLS-1$
            if (className.equals(ListActiveSessionsElement.class.getName())) {
                if (Application.get().getGlobalInstances().hasRight(XRight.LIST_ACTIVES_SESSIONS)) {
                    // Arrays.asList returns a fixed-size list, so callers cannot add siblings to
                    // what this branch returns.
                    return Arrays.asList(new ListActiveSessionsElement(parent));
                } else {
                    return null;
                }
            } else if (className.equals(ListIdentifierType.class.getName())) {
                // The identifier type list is shown to any session, with no right check.
                return Arrays.asList(new ListIdentifierType(parent));
            } else if (className.equals(ListUser.class.getName())) {
                if (Application.get().getGlobalInstances().hasRight(XRight.EDIT_USER)) {
                    return Arrays.asList(new ListUser(parent));
                } else {
                    return null;
                }
            } else if (className.equals(ListUserBlocked.class.getName())) {
                if (Application.get().getGlobalInstances().hasRight(XRight.EDIT_USER)) {
                    return Arrays.asList(new ListUserBlocked(parent));
                } else {
                    return null;
                }
            } else if (className.equals(ListEmployee.class.getName())) {
                if (Application.get().getGlobalInstances().hasRight(XRight.EDIT_EMPLOYEE)) {
                    return Arrays.asList(new ListEmployee(parent));
                } else {
                    return null;
                }
            } else if (className.equals(FusionPatientEditorElement.class.getName())) {
                if (Application.get().getGlobalInstances().hasRight(XRight.FUSION_PATIENT)) {
                    return Arrays.asList(new FusionPatientEditorElement(parent));
                } else {
                    return null;
                }
            } else if (className.equals(PatientRootElement.class.getName())) {
                if (Application.get().getGlobalInstances().hasRight(XRight.PATIENT)) {
                    return Arrays.asList(new PatientRootElement(parent));
                } else {
                    return null;
                }
            } else if (className.equals(ListProfessionnel.class.getName())) {
                // The professional list is shown without a right check, unlike the user and
                // employee lists.
                return Arrays.asList(new ListProfessionnel(parent));
            } else if (className.equals(CurrentPatientElements.class.getName())) {
                if (Application.get().getGlobalInstances().hasRight(XRight.PATIENT)) {
                    // The patient is read from the plugin only once, here; CurrentPatientElements
                    // follows later changes itself through its property listener.
                    return Arrays.asList(new CurrentPatientElements(parent, PersonUiPlugin.getDefault().getCurrentPatient()));
                } else {
                    return null;
                }
            } else if (className.equals(PersonGroupListElement.class.getName())) {
                return Arrays.asList(new PersonGroupListElement(parent));
            } else if (className.equals(ProfessionnalElements.class.getName())
                    && Application.get().getGlobalInstances().getSession() != null) {
                // A growable list is needed because the child count depends on how many
                // replacements the lookup returns.
                ArrayList<ITreeElements> lstChilds = new ArrayList<ITreeElements>();
                XBaseProfessionnal baseProfessionnal = PersonUiPlugin.getDefault().getSessionProfessionnal();
                // Without a session professional nothing is shown, not even the replacements.
                if (baseProfessionnal != null) {
                    //first object shall be session professionnal
                    lstChilds.add(new ProfessionnalElements(parent, baseProfessionnal));
                    // Replacements are looked up by the session professional's id for today's date
                    // and then sorted by name, so the displayed order does not depend on the order
                    // the lookup returns them in.
                    Stream<XBaseProfessionnal> replacements = PersonUiPlugin.getDefault().getWhoProfReplace(
                            baseProfessionnal.getId(), LocalDate.today()).sorted(new Comparator<XBaseProfessionnal>() {
                                @Override
                                public int compare(final XBaseProfessionnal o1, final XBaseProfessionnal o2) {
                                    // The same reference, including two nulls, compares equal, and
                                    // null entries sort first; otherwise names decide, so
                                    // professionals named "Roy" and "Abel" come out as Abel, then
                                    // Roy.
                                    if (o1 == o2) {
                                        return 0;
                                    } else if (o1 == null) {
                                        return -1;
                                    } else if (o2 == null) {
                                        return 1;
                                    }
                                    return StringUtils.compareAscii(o1.getName(), o2.getName());
                                }
                            });
                    for (Iterator<XBaseProfessionnal> iterator = replacements.iterator(); iterator.hasNext();) {
                        XBaseProfessionnal prof = iterator.next();
                        // Each replacement gets the same parent as the session professional, so
                        // all of them appear as siblings after it.
                        lstChilds.add(new ProfessionnalElements(parent, prof));
                    }
                    return lstChilds;
                } else {
                    return null;
                }
            } else if (className.equals(SearchRootElement.class.getName())) {
                if (Application.get().getGlobalInstances().hasRight(XRight.MAKE_ADVANCED_PATIENT_SEARCH)) {
                    return Arrays.asList(new SearchRootElement(parent));
                } else {
                    return null;
                }
            } else {
                // Reached when the configuration names an element class with no branch above, so a
                // new element type needs its own branch here before it can be configured.
                throw new RuntimeException("unsuppored class tag " + className); //$NON-NLS-1$
            }
        } else {
            return null;
        }
    }

}
