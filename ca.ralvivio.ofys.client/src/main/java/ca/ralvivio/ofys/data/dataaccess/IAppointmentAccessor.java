/*
 * Declares the appointment data operations: date de garde types and date messages, patient
 * recalls, searches for a patient's appointments, reserved appointments, sendEmails and sendTexto,
 * schedule date loading, and status changes. Each method declared here returns a ReturnObject
 * rather than a typed result. Saving and deleting also come from ISaveAccessor and
 * IDeleteAccessor.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateDeGardeType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateMessageType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentObjects;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecallSearchCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XSearchPeriodCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateRange;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IAppointmentAccessor extends ISaveAccessor, IDeleteAccessor {

  /**
   * Takes a list of XAppointmentDateDeGardeType, whereas changeAppointmentDateDeGardeType takes
   * one value alongside the same date and professional lists.
   */
  ReturnObject changeAppointmentDateDeGardeTypes(List<LocalDate> dates, List<Integer> professionalIds, List<XAppointmentDateDeGardeType> typesDeGarde);

  ReturnObject changeAppointmentDateDeGardeType(List<LocalDate> dates, List<Integer> professionalIds, XAppointmentDateDeGardeType typeDeGarde);

  /**
   * Despite its singular name, professionalId is a list, as in the other date-based methods.
   */
  ReturnObject changeAppointmentDateMessage(List<LocalDate> dates, List<Integer> professionalId, String message, XAppointmentDateMessageType xAppointmentDateMessageType);

  ReturnObject changePatientRecallStatus(int patientRecallId, XStatus status);

  ReturnObject findAvailableAppointmentSpaces(XSearchPeriodCriteria searchPeriodCriteria);

  /**
   * resultSize is a boxed Integer, so callers may pass null;
   * findFutureFamillyAppointmentsByPatient takes no size at all.
   */
  ReturnObject findFutureAppointmentsByPatient(int patientId, String key, Integer resultSize);

  ReturnObject findFutureFamillyAppointmentsByPatient(int patientId, String key);

  ReturnObject findPastAppointmentsByPatient(int patientId, String key, Integer resultsize);

  ReturnObject findAllAppointmentsByPatient(int patientId);

  ReturnObject findPatientRecall(XPatientRecallSearchCriteria criteria);

  ReturnObject countPatientRecallAndFutureAppointment(int patientId);

  ReturnObject suppressPatientRecallAndFutureAppointment(int patientId);

  ReturnObject findTodayAppointmentsByPatient(int patientId);
  
  ReturnObject getReservedAppointment();
  
  /**
   * The three reserved-appointment operations each take an ArrayList of Serializable, not a typed
   * list, so element types are not checked at compile time.
   */
  ReturnObject deleteReservedAppt(ArrayList<Serializable> listOfReservedAppointmentToRemove);

  ReturnObject extendsReservedAppt(ArrayList<Serializable> listOfReservedAppointmentToLock);
  
  ReturnObject saveReservedAppt(ArrayList<Serializable> listOfReservedAppointmentToSave);

  /**
   * emailList maps String keys to maps of Serializable values, while sendTexto takes a flat
   * HashMap of Serializable values.
   */
  ReturnObject sendEmails(HashMap<String, Map<String, Serializable>> emailList);
  
  ReturnObject sendTexto(HashMap<String, Serializable> emailList);

  ReturnObject getAppointmentAppointmentDates(LocalDate startDate, LocalDate endDate, List<Integer> listprofIds);

  ReturnObject getAppointmentAppointmentDatesDeGarde(LocalDate date);

ReturnObject getAppointmentBaseAppointmentDates( LocalDate startDate, LocalDate endDate, List<Integer> professionalIds );

  /**
   * Unlike getAppointmentBaseAppointmentDates, each professional id key carries its own
   * LocalDateRange, instead of one start and end date shared by a list of ids.
   */
  ReturnObject getAppointmentBaseAppointmentDates2(HashMap<Integer, LocalDateRange> dateIntervalsByProfessionnals);

  ReturnObject getAppointmentCompleteDateContainer(LocalDate startDate, LocalDate endDate, List<Integer> professionalIds);

  ReturnObject getAppointmentObjects(XAppointmentObjects xAppointmentObjects);

  /**
   * Saves one object; the askQuestion flag is passed through as given.
   */
  ReturnObject save(Serializable dataObject, boolean askQuestion);

  /**
   * setPatientStatus and setAppointmentStatus take an appointment id and a status value, while
   * setPatientArrived and setPatientSeen take only the id.
   */
  ReturnObject setPatientStatus(int appointmentId, XPatientStatus status);

  ReturnObject setAppointmentStatus(int appointmentId, XAppointmentStatus status);

  ReturnObject setPatientArrived(int appointmentId);

  ReturnObject setPatientRecallNote(int patientRecallId, String note);

  ReturnObject setPatientSeen(int appointmentId);

  ReturnObject getPatientRecall(int recallId, boolean xbase);

  ReturnObject getProfessionalsWithSchedule(LocalDate startDate);

  ReturnObject findAppointmentsByProfessional(int idProf, LocalDate selectedDate);

  /**
   * These ids are boxed Integers, so null can be passed, unlike the int ids elsewhere in this
   * interface.
   */
  ReturnObject findAppointmentPeriodTypes(Integer idPeriodType);

  ReturnObject findAppointmentTypes(Integer idType);
  
}
