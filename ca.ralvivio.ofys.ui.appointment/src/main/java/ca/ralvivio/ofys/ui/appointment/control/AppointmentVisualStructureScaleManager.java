/*
 * Works out and caches the time step, in minutes, used to lay out an appointment visual structure.
 * The public getters fill the cache through computeScale. It prefers the structure's appointment
 * date over its template and collects each nonzero length, start and end time, with template hours
 * converted to minutes. It then takes their greatest common factor via NumberUtils, falling back
 * to the template's stored scale and then to 30. The cache is shared by getScale and
 * getScaleNoReset, zero marks it empty, and only clearCache empties it.
 */
package ca.ralvivio.ofys.ui.appointment.control;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriod;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;
import ca.ralvivio.ofys.util.math.NumberUtils;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.List;
import java.util.logging.Logger;

public class AppointmentVisualStructureScaleManager {

	private static final Logger logger = Logger
			.getLogger("ca.ralvivio.ofys.ui.appointment.control.AppointmentVisualStructureScaleManager");

	/**
	 * Cached scale; zero means not yet computed, and computeScale never returns zero or less, so
	 * once filled it stays until clearCache.
	 */
	private int internal_scale;

	/**
	 * This will get or compute the appointment scale; the visual structure is reset when the
	 * scale had to be computed.
	 * 
	 * @param vs
	 */
	public final int getScale(final AppointmentVisualStructure vs) {
		vs.checkUsable();
		// Captured before computing because getScaleNoReset fills the cache; the structure is
		// reset only on the call that actually computed the scale.
		final boolean triggerReset = this.internal_scale == 0;
		this.getScaleNoReset(vs);
		if (triggerReset) {
			vs.reset();
		}
		return this.internal_scale;
	}

	/**
	 * This will clear the cached scale so that it is computed again on next access.
	 */
	public void clearCache() {
		this.internal_scale = 0;
	}

	public final int getScaleNoReset(final AppointmentVisualStructure vs) {
		if (this.internal_scale == 0) {
			this.internal_scale = this.computeScale(vs);
		}
		return this.internal_scale;
	}

	/**
	 * will compute the scale of the given VisualStructure
	 * 
	 * @param vs
	 */
	public int computeScale(final AppointmentVisualStructure vs) {
		Short scale = null;

		final XAppointmentDateTemplate template = vs.getAppointmentDateTemplate();
		final XAppointmentDate date = vs.getAppointmentDate();
		if (date != null) {
			scale = this.computeScale(vs, date);
		} else if (template != null) {
			scale = this.computeScale(vs, template);
		}

		// Fallback when nothing could be derived, for example a date without a template, or a
		// template with no non-deleted periods.
		if ((scale == null) && (template != null)) {
			scale = template.getScale();
		}

		// Last resort for a missing or nonpositive scale, so callers always get a positive value.
		if ((scale == null) || (scale.intValue() <= 0)) {
			scale = 30;

			logger
					.warning(new StringBuilder().append("Using default scale of 30. was ").append(//
							scale).append(". for vs ").append(vs).toString());

		}

		return scale;
	}

	/**
	 * this will compute the scale for an xAppointmentDate
	 * 
	 * @param vs
	 * @param xdate
	 */
	private Short computeScale(final AppointmentVisualStructure vs, final XAppointmentDate xdate) {
		Short scale = null;
		final XAppointmentDateTemplate template = xdate.getDateTemplate();

		// Without a template on the date the result is null, and the caller falls back to its own
		// template or the default.
		if (template != null) {

			final IntArrayList lengthLst = new IntArrayList();

			// add template scale at list
			final Short templateScale2 = this.computeScale(vs, template);
			// A null or zero result from the template computation is left out of the collected
			// values.
			if ((templateScale2 != null) && (templateScale2.intValue() != 0)) {
				lengthLst.add(templateScale2);
			}
			// now add appointments times

			final List<? extends IAppointment> appointments =
					vs.getContentProvider().getAppointments(xdate).getNotDeleted();
			if ((appointments != null) && !appointments.isEmpty()) {
				for (final IAppointment appointment : appointments) {
					if (appointment != null) {
						// An appointment counts only if it is not deleted or deleted ones are
						// shown, and it is not canceled of either kind or canceled ones are shown.
						final boolean toUse =
								(vs.isShowDeletedAppointment() || !Boolean.TRUE.equals(appointment
										.getIsDeleted()))
										&& //
										(vs.isShowCanceledAppointment() || ((appointment
												.getPatientStatus() != XPatientStatus.CANCEL) //
												&& //
												(appointment.getPatientStatus() != XPatientStatus.CANCEL_LESS_24H)));
						if (toUse) {
							Integer length = appointment.getLength();
							if ((length != null) && (length != 0)) {
								lengthLst.add(length);
							}

							Short time = appointment.getStartTime();
							if ((time != null) && (time != 0)) {
								lengthLst.add(time);
							}

							time = appointment.getEndTime();
							if ((time != null) && (time != 0)) {
								lengthLst.add(time);
							}
						}
					}
				}
			}

			// now add template scale
			if ((lengthLst.size() == 0) || (templateScale2 == null)) {
				final Short templateScale = template.getScale();
				if ((templateScale != null) && (templateScale != 0)) {
					lengthLst.add(templateScale);
				}
			}

			if (lengthLst.size() > 0) {
				// Example: start hour 8 (480) and a 45-minute appointment from 525 to 570 give the
				// common factor of 480, 45, 525 and 570, which is 15.
				scale = (short) NumberUtils.getGreatestCommonFactor(lengthLst.toIntArray());
			}

		}
		return scale;
	}

	private Short computeScale(final AppointmentVisualStructure vs,
			final XAppointmentDateTemplate template) {
		Short scale = null;
		// Null periods leave the scale null.
		final List<XAppointmentPeriod> periods =
				template.getPeriods() == null ? null : template.getPeriods().getNotDeleted();
		if (periods != null) {

			final IntArrayList lengthLst = new IntArrayList(periods.size());

			// calculate scale from the date template;

			Short hour = template.getStartHour();
			if ((hour != null) && (hour != 0)) {
				// Hours become minutes so they share a unit with period times, e.g. 8 becomes 480.
				lengthLst.add(hour * 60);
			}
			hour = template.getEndHour();
			if ((hour != null) && (hour != 0)) {
				lengthLst.add(hour * 60);
			}
			// now compute periods

			if (!periods.isEmpty()) {
				for (final XAppointmentPeriod period : periods) {

					if (period != null) {
						Integer length = period.getLength();
						if ((length != null) && (length != 0)) {
							lengthLst.add(length);
						}
						length = period.getDefaultLength();
						if ((length != null) && (length != 0)) {
							lengthLst.add(length);
						}
						Integer time = period.getStartTime();
						if ((time != null) && (time != 0)) {
							lengthLst.add(time);
						}
						time = period.getEndTime();
						if ((time != null) && (time != 0)) {
							lengthLst.add(time);
						}
					}

				}

				scale = (short) NumberUtils.getGreatestCommonFactor(lengthLst.toIntArray());

			}

		}

		return scale;
	}

}
