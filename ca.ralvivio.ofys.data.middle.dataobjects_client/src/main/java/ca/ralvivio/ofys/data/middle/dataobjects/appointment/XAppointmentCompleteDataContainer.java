/*
 * Carries one server reply for a range of schedule days as public lists that the client reads
 * directly. Every list starts empty, so a reply with nothing of one kind still has a list to
 * iterate.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What the server sends for a block of days of the schedule: the days (full and light forms),
 * the day and week templates, the appointments and the reserved time slots. cacheStart and
 * cacheEnd give the block, in days since 1970-01-01.
 */
public final class XAppointmentCompleteDataContainer implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Both bounds are plain ints, so a container built without setting them reports 0 and 0.
	 */
	public int cacheStart;
	public int cacheEnd;
	public List<XAppointmentDate> appointmentDates = new ArrayList<XAppointmentDate>();
	public List<XBaseAppointmentDate> baseAppointmentDates = new ArrayList<XBaseAppointmentDate>();
	public List<XAppointmentDateTemplate> appointmentDateTemplates = new ArrayList<XAppointmentDateTemplate>();
	public List<XAppointmentWeekTemplate> appointmentWeekTemplates = new ArrayList<XAppointmentWeekTemplate>();
	public List<XAppointment> appointments = new ArrayList<XAppointment>();
	public List<XReservedAppointment> reservedAppointments = new ArrayList<XReservedAppointment>();

	@Override
	public String toString() {
		// Prints only sizes and leaves out the two template lists; it calls size() on four lists,
		// so those must not be set to null.
		return "XAppointmentCompleteDataContainer [cacheStart=" + cacheStart + ", cacheEnd=" + cacheEnd + ", appointmentDates=" + appointmentDates.size()
				+ ", baseAppointmentDates=" + baseAppointmentDates.size() + ", appointments=" + appointments.size() + ", reservedAppointments="
				+ reservedAppointments.size() + "]";
	}
}
