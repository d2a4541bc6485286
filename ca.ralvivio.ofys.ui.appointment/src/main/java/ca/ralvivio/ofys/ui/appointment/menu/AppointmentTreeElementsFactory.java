/*
 * Builds the appointment tree nodes named by the "class" attribute of a configuration element, but
 * only once a session exists and the user holds the appointment right. A recall root node can be
 * built under any parent. The patient appointment and recall lists are built only under a patient
 * node, and only when the patient's consent lets the current user see appointments; the recall
 * report node is the fallback. Null comes back when there is no session, no right, no saved
 * patient or no consent, and an exception is thrown when the attribute matches none of these
 * classes.
 */
package ca.ralvivio.ofys.ui.appointment.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XConsentement;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElementsFactory;
import ca.ralvivio.ofys.ui.person.menu.element.PatientElements;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Factory.
 */
public class AppointmentTreeElementsFactory implements ITreeElementsFactory {
  /* (non-Javadoc)
   * @see ca.ralvivio.ofys.ui.controls.ITreeElementsFactory#newITreeElements(ca.ralvivio.ofys.ui.controls.ITreeElements, org.eclipse.core.runtime.IConfigurationElement)
   */
  @Override
  public List<? extends ITreeElements> newITreeElements(final ITreeElements parent, final IConfigurationElement e) {
    // Without a session nothing else is checked and null is returned.
    final XSession session = Application.get().getGlobalInstances().getSession();
    List<? extends ITreeElements> ret = null;
    if (session != null) {
      final String c = e.getAttribute("class"); //$NON-NLS-1$
      if (Application.get().getGlobalInstances().hasRight(XRight.APPOINTMENT)) {
        if (c.equals(PatientRecallRootElement.class.getName())) {
          ret = Arrays.asList(new PatientRecallRootElement(parent));
        } else if (parent instanceof PatientElements) {
          final IPatient patient = ((PatientElements)parent).getPatient();
          // A patient without an id gets no nodes, and returning here also skips the
          // unsupported-class check below.
          if ((patient == null) || (patient.getId() == null)) {
            return null;
          }
          boolean showRdvs = true;
          if (patient instanceof IPatient) {
            final XConsentement consent = new XConsentement();
            // The call fills the fresh consent object as a side effect, so its rights can be read
            // just after.
            final boolean showToAll = patient.getShowToAllAndConsent(consent,
                Application.get().getGlobalInstances().getSessionIdUser());
            boolean checkDroit = false;
            if ((!showToAll) && (consent.getDroits() != null)) {
              checkDroit = true;
            }
            // Appointments are shown when the record is shown to all, or else when the consent
            // carries rights that include appointments. Example: showToAll false with null rights
            // gives false.
            showRdvs = showToAll || (checkDroit && consent.hasRightRdvs());
          }

          if (c.equals(ListPatientRecall.class.getName())) {
            if (!showRdvs) {
              return null;
            }
            ret = Arrays.asList(new ListPatientRecall(parent, patient));
          } else if (c.equals(ListPatientAppointment.class.getName())) {
            if (!showRdvs) {
              return null;
            }
            ret = Arrays.asList(new ListPatientAppointment(parent, patient));
          }
        }

        // This is also reached when a patient parent matched neither list class, so the report
        // node can be built under any parent.
        if (ret == null && c.equals(PatientRecallReportElements.class.getName())) {
          ret = Arrays.asList(new PatientRecallReportElements(parent));
        }

        if (ret == null) {
          throw new RuntimeException("unsuppored class tag " + c); //$NON-NLS-1$
        }

      }
    }
    return ret;
  }
}
