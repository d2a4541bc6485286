/*
 * Lets screens read any appointment through one interface and, through the default methods, get
 * its patients whether the appointment points at clinic patients or carries an ad hoc one.
 * getPatientsOrAdhoc builds on getPatientOrAdhoc, which falls back to getAdhocPatient; both need
 * an IJsonReader from the caller, and getIPatientsOrAdhoc copies the result into a list typed for
 * the screens.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.IPatientRelated;
import ca.ralvivio.ofys.util.json.IJsonReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Read view of an appointment: when, for whom, with which professionals, its state and notes. The
 * patient is either a patient of the clinic (getPatient, getPatients for a group appointment) or,
 * for an appointment booked online by someone not yet in the records, an ad hoc patient kept as
 * JSON (getAdhocPatient).
 */
public interface IAppointment extends IVisualAppointment, IPatientRelated {

	@Override
	XPatient getPatient();

	List<XPatient> getPatients();

	XPatient getAdhocPatient(IJsonReader reader);

	/**
	 * The patient of the appointment, else its ad hoc patient, else null.
	 */
	default XPatient getPatientOrAdhoc(IJsonReader reader) {
		XPatient patient = getPatient();
		// The reader is used only when getPatient() returns null.
		return patient != null ? patient : getAdhocPatient(reader);
	}

	/**
	 * The patients of the appointment; when it has none, its ad hoc patient alone; else an empty
	 * list.
	 */
	default List<XPatient> getPatientsOrAdhoc(IJsonReader reader) {
		List<XPatient> patients = getPatients();
		// A null list and an empty list are treated alike; a non-empty list is returned as is, not
		// copied.
		if (patients != null && !patients.isEmpty()) {
			return patients;
		}
		XPatient patient = getPatientOrAdhoc(reader);
		if (patient != null) {
			// Only this single-patient list and the non-empty list above can be modified; the
			// empty fallback below is Collections.emptyList(), which rejects add.
			List<XPatient> list = new ArrayList<XPatient>(1);
			list.add(patient);
			return list;
		}
		return Collections.emptyList();
	}

	/**
	 * getPatientsOrAdhoc, typed for the patient lists of the screens.
	 */
	default List<IPatient> getIPatientsOrAdhoc(IJsonReader reader) {
		// A List<XPatient> is not a List<IPatient> in Java, so the elements are copied into a new
		// ArrayList, which is always a fresh modifiable list.
		return new ArrayList<IPatient>(getPatientsOrAdhoc(reader));
	}

	Integer getVersion();

	/**
	 * A modifiable copy.
	 */
	@Override
	IAppointment clone();

	Short getSeenTime();

	Short getArrivedTime();

	XAppointmentStatus getStatus();

	XPatientStatus getPatientStatus();

	Boolean getIsAnnualExam();

	String getNote();

	String getStatusNote();

	Boolean getAutoSendReminder();

	Long getTimeReminderDone();

	Short getNbHreBeforeAppt();

	Boolean getIsDeleted();

	Integer getTypeAppointment();

	Integer getIdService();

	Integer getIdAppointmentDate();

	String getDateTimeDuree();

	String getStartTimeInString();

	String getDuree();

	Integer getLength();

	Integer getSite();

	Integer getProfessionnalReferer();

	Set<Integer> getIdProfessionals();

	Boolean getIsConfidential();

	Long getDateCreated();

	Long getDateEntryLast();

	String getNameUser();

	String getConsultationReason();

	Boolean getWasProfNameHidden();

	String getNotePatient();

	String getAvailabilityId();

	Boolean getCancelled();

	XAppointmentCancelledBy getCancelledBy();

	Long getCancelledDate();

	/**
	 * Like getAdhocPatient, this needs an IJsonReader from the caller.
	 */
	List<XAppointmentContactMethod> getContactMethodsList(IJsonReader reader);
}
