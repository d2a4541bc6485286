/*
 * Gives the calendar one type for both booked appointments and reserved slots, so drawing code
 * reads only the date, the Short start and end, and the professional id without knowing which kind
 * it has.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IMinimalEditableDataObject;
import ca.ralvivio.util1.date.LocalDate;

/**
 * What the appointment calendar needs to draw a block: the day, the start and end times (minutes
 * from midnight) and the professional. Implemented by the appointments (XAppointment) and by the
 * time slots held while someone books online (XReservedAppointment).
 */
public interface IVisualAppointment extends IMinimalEditableDataObject {

	LocalDate getDate();

	Short getStartTime();

	Short getEndTime();

	Integer getIdProfessional();
}
