/*
 * Thin synchronous wrappers over the appointment accessor taken from Application's data accessors.
 * Each method forwards its arguments, then either casts the ReturnObject payload to the expected
 * type or hands back the ReturnObject itself. A few add work around the call: saveAppointment tags
 * untagged appointments and turns the saved results into CAppointment models, the two status
 * setters copy the payload into the returned status, and findAppointmentsByProfessional registers
 * the professional with the notification system. Nothing is cached; every method looks up the
 * accessor again on each call.
 */
package ca.ralvivio.ofys.ui.dashboard.accessor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XObjectContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecall;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecallSearchCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XSearchPeriodCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IMinimalEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientHaveAppRecall;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.ui.dashboard.models.CAppointment;
import ca.ralvivio.util1.date.LocalDate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppointmentSyncAccessorClient extends AbstractDashboardAccessorClient {
  private static final Logger logger = Logger.getLogger(AppointmentSyncAccessorClient.class.getName());

  public AppointmentSyncAccessorClient() {
  }

  /**
   * Asks for at most 25 upcoming appointments, leaving sortBy null.
   */
  public List<XAppointment> findFutureAppointmentsByPatient(int patientId) {
    String sortBy = null;
    Integer limit = 25;
    ReturnObject response = Application.get().getDataAccessors().getAppointmentAccessor()
        .findFutureAppointmentsByPatient(patientId, sortBy, limit);
    return (List<XAppointment>) response.getObj();

  }

  public XPatientHaveAppRecall countPatientRecallAndFutureAppointment(int idPatient) {
    ReturnObject response = Application.get().getDataAccessors().getAppointmentAccessor()
        .countPatientRecallAndFutureAppointment(idPatient);
    return (XPatientHaveAppRecall) response.getObj();
  }

  /**
   * No limit is passed here, unlike the patient-only future and past lookups, which both cap at
   * 25.
   */
  public List<XAppointment> findFutureFamillyAppointmentsByPatient(int patientId) {
    String sortBy = null;
    ReturnObject response = Application.get().getDataAccessors().getAppointmentAccessor()
        .findFutureFamillyAppointmentsByPatient(patientId, sortBy);
    return (List<XAppointment>) response.getObj();
  }

  /**
   * Same shape as the future lookup: sortBy left null and at most 25 results.
   */
  public List<XAppointment> findPastAppointmentsByPatient(int patientId) {
    String sortBy = null;
    Integer limit = 25;
    ReturnObject response = Application.get().getDataAccessors().getAppointmentAccessor()
        .findPastAppointmentsByPatient(patientId, sortBy, limit);
    return (List<XAppointment>) response.getObj();
  }

  /**
   * Returns the whole ReturnObject, so the caller gets the status as well as the available
   * appointment spaces.
   */
  public ReturnObject findPeriod(final XSearchPeriodCriteria criteria) {
    ReturnObject response = Application.get().getDataAccessors().getAppointmentAccessor()
        .findAvailableAppointmentSpaces(criteria);
    return response;

  }

  @SuppressWarnings("unchecked")
  public ReturnObject saveAppointment(final ArrayList<XAppointment> appointments) {
    // Each appointment without a tag gets one before the save, so every item sent carries a tag;
    // tags already set are kept.
    for (XAppointment app : appointments) {
      if (app.getTag() == null) {
        app.setTag();
      }
    }

    ReturnObject response = Application.get().getDataAccessors().getAppointmentAccessor().save(appointments, false);
    // The payload is cast to XObjectContainer and its objects are rewrapped one by one, so a save
    // of three appointments comes back as a list of three CAppointment in the container's order.
    XObjectContainer res = (XObjectContainer) response.getObj();
    ArrayList<CAppointment> responseAppointments = new ArrayList<>();
    IEditableDataObjectList<IMinimalEditableDataObject> apps = res.getObjects();
    for (IMinimalEditableDataObject app : apps) {
      XAppointment a = (XAppointment) app;
      responseAppointments.add(new CAppointment(a));
    }
    // The payload is replaced in the same ReturnObject, so the caller keeps the accessor's status
    // along with the converted list.
    response.setObj(responseAppointments);
    return response;
  }

  public List<XPatientRecall> findPatientRecall(final XPatientRecallSearchCriteria criteria) {
    ReturnObject response = Application.get().getDataAccessors().getAppointmentAccessor()
        .findPatientRecall(criteria);
    return (List<XPatientRecall>) response.getObj();
  }

  public IStatus setPatientStatus(final int appointmentId, final XPatientStatus status) {
    ReturnObject response = null;

    try {
      // A null status is turned into an exception so it takes the same path as an accessor
      // failure: it is logged and the method returns null.
      if (status == null) {
        throw new Exception("invalid patient status " + status);
      }
      response = Application.get().getDataAccessors().getAppointmentAccessor().setPatientStatus(appointmentId, status);
    } catch (Exception e) {
      logger.log(Level.SEVERE, "Failed to set setPatientStatus. ", e);
    }

    // A null result means the call failed and was logged, so callers must handle a null IStatus.
    if (response == null) {
      return null;
    }
    // Copies the payload into the status data, so a caller that keeps only the IStatus still
    // reaches the returned object; a payload that is not Serializable makes this cast throw
    // ClassCastException.
    response.getStatus().setData((Serializable) response.getObj()); // this is to give the status object and the return
                                                                    // object
    return response.getStatus();
  }

  /**
   * Follows setPatientStatus step for step: null-status guard, log and return null on failure, and
   * payload copied into the status.
   */
  public IStatus setAppointmentStatus(final int appointmentId, final XAppointmentStatus status) {
    ReturnObject response = null;

    try {
      if (status == null) {
        throw new Exception("invalid patient status " + status);
      }

      response = Application.get().getDataAccessors().getAppointmentAccessor().setAppointmentStatus(appointmentId,
          status);
    } catch (Exception e) {
      logger.log(Level.SEVERE, "Failed to set setPatientStatus. ", e);
    }

    if (response == null) {
      return null;
    }
    response.getStatus().setData((Serializable) response.getObj()); // this is to give the status object and the return
                                                                    // object
    return response.getStatus();
  }

  @SuppressWarnings("unchecked")
  public List<XAppointment> getAllAppointmentsByPatient(final int patientId) {
    ReturnObject response = Application.get().getDataAccessors().getAppointmentAccessor()
        .findAllAppointmentsByPatient(patientId);

    return (List<XAppointment>) response.getObj();
  }

  /**
   * Sends the object straight to the appointment accessor, without the tagging of saveAppointment
   * or the validation and broadcast of the inherited save.
   */
  public ReturnObject save(Serializable obj) {
    ReturnObject response = Application.get().getDataAccessors().getAppointmentAccessor().save(obj, false);
    return response;
  }

  /**
   * After the lookup, the professional's id is added to the notification system's appointment
   * registrations; each call adds the id again.
   */
  public List<XAppointment> findAppointmentsByProfessional(int idProf, LocalDate date) {
    ReturnObject response = Application.get().getDataAccessors().getAppointmentAccessor()
        .findAppointmentsByProfessional(idProf, date);
    List<XAppointment> list = (List<XAppointment>) response.getObj();
    Application.get().getGlobalInstances().getNotificationSystem()
        .addProfIdForApptNotification(Integer.valueOf(idProf));
    return list;
  }

  /**
   * Hands back the accessor's raw ReturnObject, status included.
   */
  public ReturnObject suppressFuturApp(int idPatient) {
    ReturnObject response = Application.get().getDataAccessors().getAppointmentAccessor()
        .suppressPatientRecallAndFutureAppointment(idPatient);
    return response;
  }

  /**
   * The nested map is forwarded unchanged, and the raw ReturnObject is returned.
   */
  public ReturnObject sendEmails(HashMap<String, Map<String, Serializable>> params) {
    ReturnObject response = Application.get().getDataAccessors().getAppointmentAccessor().sendEmails(params);
    return response;
  }
}
