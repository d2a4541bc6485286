/*
 * Contract for the client's appointment controller. It covers lookups of appointment types, period
 * types, consultation reasons and professionals, and default template hours and scale. It also
 * covers the access check for confidential appointments, comparators for appointments and patient
 * recalls, and RGB colour arrays for statuses and types. AbstractAppointmentPluginController
 * implements the check, comparators and colours; the lookups and dispose are left to its
 * subclasses.
 */
package ca.ralvivio.ofys.client.modules.appointment;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriodType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XConsultationReason;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecall;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;

import java.util.Comparator;
import java.util.List;

public interface IAppointmentPluginController {

	XAppointmentPeriodType getPeriodType(Integer idPeriodType);
	XAppointmentType getAppointmentType(Integer idCategory);
	List<XAppointmentType> getAppointmentTypes();
	List<XAppointmentPeriodType> getPeriodTypes();
	XConsultationReason getConsultationReason(String reason);

	List<XBaseProfessionnal> findNonDeletedProfessionnalsThatUseAppointments ();
	int getDefaultTemplateStartHour();
	int getDefaultTemplateEndHour();
	int getDefaultTemplateScale();
	XAppointmentType getDefaultAppointmentType();
	XAppointmentPeriodType getDefaultAppointmentPeriodType();
	boolean canSeeAndModifyAppointment (IAppointment appointment);

	/**
	 * In the abstract implementation, ASC true sorts appointments oldest date first but recalls
	 * newest first.
	 */
	Comparator<IAppointment> getXAppointmentComparator (final boolean ASC);
	Comparator<XPatientRecall> getXRecallComparator (final boolean ASC);

	/**
	 * The abstract implementation returns three-element RGB arrays and never returns null.
	 */
	int[] getColorByStatus (XAppointmentStatus appointmentStatus);
	int[] getColorByPatientStatus (XPatientStatus patientStatus);
	int[] getColorByAppointmentType(XAppointmentType type);
	int[] getColorByAppointmentPeriodType(XAppointmentPeriodType type);
	void dispose ();

}
