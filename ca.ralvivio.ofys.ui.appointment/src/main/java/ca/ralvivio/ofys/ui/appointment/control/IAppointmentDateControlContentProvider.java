/*
 * Lets a date control create a new period on a template between given start and end times, and
 * asks whether resizing and moving are allowed.
 */
package ca.ralvivio.ofys.ui.appointment.control;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriod;

public interface IAppointmentDateControlContentProvider {

	XAppointmentPeriod createNewPeriod(XAppointmentDateTemplate xAppointmentDateTemplate,
			int startTime, int endTime);

	boolean canResize();

	boolean canMove();

}
