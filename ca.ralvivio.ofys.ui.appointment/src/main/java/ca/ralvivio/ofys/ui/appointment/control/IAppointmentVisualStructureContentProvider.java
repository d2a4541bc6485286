package ca.ralvivio.ofys.ui.appointment.control;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IVisualAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XBaseAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XReservedAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.util1.date.LocalDate;

/**
 * Supplies the date, the template and the appointments shown by a visual structure.
 */
public interface IAppointmentVisualStructureContentProvider {

	/**
	 * This will return the LocalDate linked to this content provider.
	 */
	LocalDate getDate();

	/**
	 * This will return The Appointment Date if one is found.
	 * 
	 * @param date
	 */
	XAppointmentDate getAppointmentDate(LocalDate date);

	/**
	 * This will return A list of IAppointment linked to the provided Appointment Date.
	 * 
	 * @param appointmentDate
	 */
	IEditableDataObjectList<? extends IAppointment> getAppointments(XAppointmentDate appointmentDate);

	IEditableDataObjectList<XReservedAppointment> getReservedAppointments(XAppointmentDate appointmentDate);
	
	IVisualAppointment getAppointment(IVisualAppointment visualAppointment);

	XBaseAppointmentDate getBaseAppointmentDate(LocalDate date);

	XAppointmentDateTemplate getAppointmentDateTemplate();

	/**
	 * Times here are in minutes, matching the hour*60 values used by the scale and time managers.
	 */
	void setEndTime(final IVisualAppointment visualAppointment, int minutes);

	void setTimes(final IVisualAppointment visualAppointment, int start, int end);

	boolean canSeeAndModifyAppointment(final IVisualAppointment appointments);


}
