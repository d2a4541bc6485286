/*
 * Implements every appointment controller callback with an empty body. A subclass can extend it
 * and override only the events it cares about instead of writing all of them. Every method here
 * ignores its arguments and returns without side effects, so an unchanged callback simply drops
 * that event.
 */
package ca.ralvivio.ofys.ui.appointment.editor.controller;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XReservedAppointment;

public class AppointmentControllerAdapter implements AppointmentControllerListener {

	@Override
	public void currentAppointmentChanged(IAppointment appt) {

	}

	@Override
	public void currentCalendarDatesChanged() {

	}

	@Override
	public void currentDateTemplateChanged() {

	}

	@Override
	public void currentPeriodChanged() {

	}

	@Override
	public void currentProfessionalChanged() {

	}

	@Override
	public void currentWeekTemplateChanged() {

	}

	@Override
	public void appointmentDateTemplatesChanged() {

	}

	@Override
	public void appointmentDatesChanged() {

	}

	@Override
	public void appointmentPeriodTypesChanged() {

	}

	@Override
	public void appointmentTypesChanged() {

	}

	@Override
	public void appointmentWeekTemplatesChanged() {

	}

	@Override
	public void baseAppointmentDatesChanged() {

	}

	@Override
	public void objectModified(Object object) {

	}

	@Override
	public void professionalsChanged() {

	}

	@Override
	public void currentCalendarDateChanged() {

	}

	@Override
	public void currentEndTimeChanged() {

	}

	@Override
	public void currentStartTimeChanged() {

	}

	@Override
	public void usableStateChanged(boolean isUsable) {

	}

	@Override
	public void beforeCurrentAppointmentChanged() {

	}

	@Override
	public void appointmentChanged(IAppointment appt) {

	}

	@Override
	public void reservedAppointmentChanged(XReservedAppointment resAppt) {

	}

	@Override
	public void appointmentsChanged() {

	}
}
