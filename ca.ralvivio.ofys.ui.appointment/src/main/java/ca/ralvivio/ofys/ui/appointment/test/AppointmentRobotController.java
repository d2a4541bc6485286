/*
 * Drives a stress-test robot: each run picks a random non-deleted appointment on the main
 * controller's current calendar date, gives it a randomly chosen status and calls saveAll. It
 * returns a one-line text report for the caller to log. Exceptions are caught, logged and reported
 * as text after cancelAll is invoked, so run itself does not throw. The Random instance is made
 * once per robot and reused across runs.
 */
package ca.ralvivio.ofys.ui.appointment.test;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentStatus;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.ui.appointment.editor.controller.AppointmentMainController;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppointmentRobotController {
	private final static Logger logger = Logger
			.getLogger(AppointmentRobotController.class.getName());

	private AppointmentMainController appointmentMainController;
	private Random random;

	public AppointmentRobotController(AppointmentMainController appointmentMainController) {
		this.appointmentMainController = appointmentMainController;
		random = new Random();
	}

	public String run() {
		try {
			LocalDate date = appointmentMainController.getCurrentCalendarDate();
			// With no current calendar date, nothing is touched and the same message as an empty
			// day is returned.
			if (date != null) {
				XAppointmentDate xdate = appointmentMainController
						.getAppointmentDate(date);
				ArrayList<IAppointment> appointments = new ArrayList<>();
				for (IAppointment a : appointmentMainController
						.getAppointments(xdate)) {
					// Boolean.TRUE.equals treats a null isDeleted as not deleted, so such
					// appointments stay candidates.
					if (! Boolean.TRUE.equals(a.getIsDeleted())) {
						appointments.add(a);
					}
				}
				if (appointments.size() > 0) {
					// nextInt(size) yields 0 to size-1; with three candidates the index is 0, 1 or
					// 2, so it stays in bounds.
					IAppointment a = appointments.get(random
							.nextInt(appointments.size()));
					appointmentMainController.setCurrentAppointment(a);
					XAppointmentStatus[] values = XAppointmentStatus
							.values();
					// Any enum constant can be drawn, including the appointment's current status.
					XAppointmentStatus status = values[random
							.nextInt(values.length)];
					appointmentMainController
							.setAppointmentStatus(a, status);
					IStatus saveStatus = appointmentMainController
							.saveAll();
					// The save outcome is read from the returned IStatus rather than from an
					// exception, so a refused save still yields a report.
					if (saveStatus.isOkToProceed()) {
						return "Modified with success "+a;
					}
					else {
						return "Failed to modify "+a+". Reason="+saveStatus.getMessage();
					}
				} else {
					return "No appointment to modify ...";
				}
			}
			else {
				return "No appointment to modify ...";
			}
		} catch (Exception e) {
			// Catching everything matters because the dialog schedules run at a fixed rate, and a
			// task that throws gets no further executions.
			logger.log(
					Level.WARNING,
					"Exception in robot run",
					e);
			appointmentMainController.cancelAll();
			return "Exception in robot run "+e.getMessage();
		}
	}

	/**
	 * @return the appointmentMainController
	 */
	public AppointmentMainController getAppointmentMainController() {
		return appointmentMainController;
	}

	/**
	 * @param appointmentMainController the appointmentMainController to set
	 */
	public void setAppointmentMainController(
			AppointmentMainController appointmentMainController) {
		this.appointmentMainController = appointmentMainController;
	}
}
