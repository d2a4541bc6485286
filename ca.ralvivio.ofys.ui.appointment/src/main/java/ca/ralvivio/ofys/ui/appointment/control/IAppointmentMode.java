/*
 * Exposes a readable and settable mode: schedule, appointment or none.
 */
package ca.ralvivio.ofys.ui.appointment.control;

public interface IAppointmentMode {

	public static enum Mode {
		SCHEDULE, APPOINTMENT, NONE;
	}

	Mode getMode();

	void setMode(Mode mode);

}
