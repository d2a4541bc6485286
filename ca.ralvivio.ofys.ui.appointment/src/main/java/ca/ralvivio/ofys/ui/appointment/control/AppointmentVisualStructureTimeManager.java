/*
 * Finds the first and last whole hour a visual structure must show. It takes the minimum start and
 * maximum end over the template hours, the counted appointments and the template's non-deleted
 * periods. Minute values derived from those hours are cached in two fields until clearCache resets
 * them.
 */
package ca.ralvivio.ofys.ui.appointment.control;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriod;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;

public class AppointmentVisualStructureTimeManager {

	/**
	 * -1 marks each cached minute value as not yet computed.
	 */
	protected int startTimeMinute = -1;
	protected int endTimeMinute = -1;

	public AppointmentVisualStructureTimeManager() {
	}

	public int getStartHour(final AppointmentVisualStructure vs) {
		int n = Integer.MAX_VALUE;
		// The template and its start hour must be non-null, since the Short is unboxed.
		n = Math.min(vs.getAppointmentDateTemplate().getStartHour() * 60, n);
		for (final IAppointment a : vs.getAppointments()) {
			// Non-canceled appointments count unless deleted while deleted ones are hidden;
			// canceled ones count only when canceled ones are shown.
			if ((a.getPatientStatus() != XPatientStatus.CANCEL)
					&& (a.getPatientStatus() != XPatientStatus.CANCEL_LESS_24H)) {
				if (Boolean.TRUE.equals(a.getIsDeleted())) {
					if (vs.isShowDeletedAppointment()) {
						n = Math.min(a.getStartTime(), n);
					}
					continue;
				}
				n = Math.min(a.getStartTime(), n);
				continue;
			}
			if (vs.isShowCanceledAppointment()) {
				n = Math.min(a.getStartTime(), n);
			}
		}
		for (final XAppointmentPeriod period : vs.getAppointmentDateTemplate().getPeriods()
				.getNotDeleted()) {
			n = Math.min(period.getStartTime(), n);
		}
		// Rounds down: template start 8 (480) and an appointment at 450 give hour 7.
		return n / 60;
	}

	public int getStartTimeMinute(final AppointmentVisualStructure vs) {
		if (this.startTimeMinute == -1) {
			// Stored as the whole hour in minutes, so hour 7 becomes 420.
			this.startTimeMinute = this.getStartHour(vs) * 60;
		}
		return this.startTimeMinute;
	}

	public int getEndHour(final AppointmentVisualStructure vs) {
		int n = Integer.MIN_VALUE;
		n = Math.max(vs.getAppointmentDateTemplate().getEndHour() * 60, n);
		for (final IAppointment a : vs.getAppointments()) {
			if ((a.getPatientStatus() != XPatientStatus.CANCEL)
					&& (a.getPatientStatus() != XPatientStatus.CANCEL_LESS_24H)) {
				if (Boolean.TRUE.equals(a.getIsDeleted())) {
					if (vs.isShowDeletedAppointment()) {
						n = Math.max(a.getEndTime(), n);
					}
					continue;
				}
				n = Math.max(a.getEndTime(), n);
				continue;
			}
			if (vs.isShowCanceledAppointment()) {
				n = Math.max(a.getEndTime(), n);
			}
		}
		for (final XAppointmentPeriod period : vs.getAppointmentDateTemplate().getPeriods()
				.getNotDeleted()) {
			n = Math.max(period.getEndTime(), n);
		}
		// round up to the next full hour
		return n % 60 == 0 ? n / 60 : n / 60 + 1;
	}

	public int getEndTimeMinute(final AppointmentVisualStructure vs) {
		if (this.endTimeMinute == -1) {
			this.endTimeMinute = this.getEndHour(vs) * 60;
		}
		return this.endTimeMinute;
	}

	public void clearCache() {
		this.startTimeMinute = -1;
		this.endTimeMinute = -1;
	}
}
