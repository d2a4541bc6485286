/*
 * Turns an appointment into one line of display text for lists and menus. Start and end times are
 * read as minutes from midnight and shown as hours, minutes and a duration. The full formatter
 * builds a printf pattern piece by piece from the include flags and the values that are present.
 * It then formats that pattern against one fixed list of eleven arguments. Professional,
 * appointment type and site names are looked up through the plugin singletons and the type cache.
 */
package ca.ralvivio.ofys.ui.appointment;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.intro.cache.CacheChecker;
import ca.ralvivio.ofys.ui.intro.cache.ICacheProvider;
import ca.ralvivio.ofys.ui.intro.cache.NotAvailableWayOfGettingCacheException;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.site.SitePlugin;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

public final class XAppointmentFormatter {

	/**
	 * Static helpers only; any attempt to instantiate, including through reflection, fails.
	 */
	private XAppointmentFormatter() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Always shows date, start and duration, with no flags. For example, start 545 and end 575
	 * give "<date> 09h05 (30M)": 545/60 is 9, 545%60 is 5, and 575-545 is 30. Both times must be
	 * non-null, or unboxing them fails.
	 */
	public static String formatDatetime(final IAppointment toDisplay) {
		final LocalDate date = toDisplay.getDate();
		final int startTime = toDisplay.getStartTime().shortValue();
		final int endTime = toDisplay.getEndTime().shortValue();

		final int hour = startTime / 60;
		final int minutes = startTime % 60;
		final int length = endTime - startTime;

		String fDate = "%1$s";
		String fTime = "%2$sh%3$s (%4$sM)";
		String fFormat = String.format("%s %s", fDate, fTime);
		String formattedDate = LocalDateFormat.format(date, FormatDateProvider.getFormatDate().toString());
		String formattedHour = StringUtils.padLeft(String.valueOf(hour), 2, '0');
		String formattedMinutes = StringUtils.padLeft(String.valueOf(minutes), 2, '0');
		String formattedDuration = StringUtils.padLeft(String.valueOf(length), 2, '0');
		return String.format(fFormat, formattedDate, formattedHour, formattedMinutes, formattedDuration);
	}

	/**
	 * Same as the full overload with includeType false, so the type code is never shown.
	 */
	public static String format(final IAppointment toDisplay, final boolean includeDate,
	        final boolean includeProfessional, final boolean includePatient, final boolean includeNote,
	        boolean includeSite) {
		return format(toDisplay, includeDate, includeProfessional, includePatient, includeNote, includeSite, false);
	}

	/**
	 * Every piece of the pattern refers to its argument by explicit position (%1$ to %11$). Pieces
	 * can therefore be left out of the join without shifting the others, and String.format ignores
	 * the arguments left unused. With date, professional and patient included, a patient who
	 * arrived at a known time gives "<date> 09h05 (30M) <professional> ; <patient> (<time>
	 * ARRIVED)".
	 */
	public static String format(final IAppointment toDisplay, final boolean includeDate,
	        final boolean includeProfessional, boolean includePatient, final boolean includeNote,
	        boolean includeSite, boolean includeType) {
		// An entry with neither id nor date is shown as its bare note, and none of the time fields
		// are read.
		if (toDisplay.getId() == null && toDisplay.getDate() == null)
			return toDisplay.getNote();

		// The star marker is computed only for saved entries (id set). It appears when the local
		// day of creation equals the appointment day.
		LocalDate dateGiven = LocalDate.fromTimeInMillisLOCAL(toDisplay.getDateCreated());
		LocalDate date = toDisplay.getDate();
		boolean apptGivenSameDay = false;
		if (dateGiven != null && toDisplay.getId() != null)
			apptGivenSameDay = dateGiven.equals(date);

		final int startTime = toDisplay.getStartTime().shortValue();
		final int endTime = toDisplay.getEndTime().shortValue();

		final int hour = startTime / 60;
		final int minutes = startTime % 60;
		final int length = endTime - startTime;

		final XBaseProfessionnal professional = PersonUiPlugin.getDefault()
		        .getBaseProfessionnal(toDisplay.getIdProfessional());
		final IPatient patient = toDisplay.getPatientOrAdhoc(Application.get().getGsonProcessor());

		final XPatientStatus patientStatus = toDisplay.getPatientStatus();
		final XAppointmentStatus status = toDisplay.getStatus();

		String formattedDate = LocalDateFormat.format(date, FormatDateProvider.getFormatDate().toString());
		String formattedHour = StringUtils.padLeft(String.valueOf(hour), 2, '0');
		String formattedMinutes = StringUtils.padLeft(String.valueOf(minutes), 2, '0');
		// A zero-length appointment gets an empty duration, and the pattern below then drops the
		// "(..M)" wrapper as well.
		String formattedDuration = length == 0 ? "" : StringUtils.padLeft(String.valueOf(length), 2, '0');
		final String formattedProfessional = professional == null ? ""
		        : professional.firstName + " " + professional.lastName;
		String formattedPatient;
		// With no single patient, a non-empty patient list is labelled "Groupe"; otherwise the
		// label is empty.
		if (patient == null) {
			if (toDisplay.getPatients() != null && !toDisplay.getPatients().isEmpty()) {
				formattedPatient = "Groupe";
			} else {
				formattedPatient = "";
			}
		} else {

			formattedPatient = patient.getName();
		}

		// The patient part is dropped when the name is empty, so no stray "; " appears.
		includePatient = includePatient && StringUtils.isNotEmpty(formattedPatient);

		final String formattedNote = StringUtils.abbreviateToWord(toDisplay.getNote(), 25);

		String formattedType;
		String formattedPatientStatus;
		String formattedAppointmentStatus;
		String formattedSite;

		// Any missing piece yields a null type code, and the type part is then left out: no type
		// id, no cache provider, an unknown id, or a cache that cannot be reached.
		if (toDisplay.getTypeAppointment() != null) {
			ICacheProvider<XAppointmentType> provider = CacheChecker.getInstance()
			        .getCacheProvider(XAppointmentType.class);
			if (provider != null) {
				try {
					XAppointmentType type = provider.getById(toDisplay.getTypeAppointment());
					if (type != null) {
						formattedType = type.getCode();
					} else {
						formattedType = null;
					}
				} catch (NotAvailableWayOfGettingCacheException e) {
					formattedType = null;
				}
			} else {
				formattedType = null;
			}
		} else {
			formattedType = null;
		}

		// Arrival statuses carry the arrival time when it is known. SEEN carries the seen time
		// only when that time is set; otherwise it falls through to the plain status name. NONE
		// and null give no status part.
		if (patientStatus == XPatientStatus.ARRIVED || patientStatus == XPatientStatus.ARRIVED_LATE) {
			if (toDisplay.getArrivedTime() != null) {
				formattedPatientStatus = DateUtil.convertTimeToString(toDisplay.getArrivedTime(), ':') + " "
				        + patientStatus.toString();
			} else
				formattedPatientStatus = patientStatus.toString();
		} else if (patientStatus == XPatientStatus.SEEN && toDisplay.getSeenTime() != null) {
			formattedPatientStatus = DateUtil.convertTimeToString(toDisplay.getSeenTime(), ':') + " "
			        + patientStatus.toString();
		} else {
			if (patientStatus != null && patientStatus != XPatientStatus.NONE)
				formattedPatientStatus = patientStatus.toString();
			else
				formattedPatientStatus = "";
		}

		// NORMAL is the default and is not shown, so only unusual statuses add a part.
		if (status != null && status != XAppointmentStatus.NORMAL)
			formattedAppointmentStatus = status.toString();
		else
			formattedAppointmentStatus = "";

		// The site is looked up only when asked for. An unknown site gives null, which the
		// isNotBlank check below uses to skip the part.
		if (includeSite) {
			XSite site = SitePlugin.getDefault().getSite(toDisplay.getSite());
			formattedSite = site == null ? null : site.getNameCommon();
		} else
			formattedSite = "";

		String fTime = "%2$sh%3$s";
		if (apptGivenSameDay)
			fTime = "* " + fTime;

		// With zero length the placeholder %4$s is still kept, but it expands to the empty
		// duration.
		if (length == 0)
			fTime += "%4$s";
		else
			fTime += " (%4$sM)";
		final String fDate = "%1$s";
		final String fProf = "%5$s";
		final String fpatient = "; %6$s";
		final String fPatientStatus = "(%7$s)";
		final String fAppointmentStatus = "(%8$s)";
		final String fSite = " | %9$s";
		final String fType = " | %10$s";
		final String fNote = "| %11$s";

		// Parts are joined with single spaces in this order: date, time, professional, patient,
		// statuses, site, type, note.
		JoinList list = new JoinList(" ", 5);

		if (includeDate)
			list.add(fDate);
		list.add(fTime);

		if (includeProfessional) {
			list.add(fProf);
		}
		if (includePatient) {
			list.add(fpatient);
		}
		if (!StringUtils.isBlank(formattedPatientStatus))
			list.add(fPatientStatus);
		if (!StringUtils.isBlank(formattedAppointmentStatus))
			list.add(fAppointmentStatus);
		if (includeSite && StringUtils.isNotBlank(formattedSite))
			list.add(fSite);
		if (includeType && StringUtils.isNotBlank(formattedType))
			list.add(fType);
		if (includeNote && !StringUtils.isBlank(formattedNote))
			list.add(fNote);

		String format = list.toString();
		return String.format(format, formattedDate, formattedHour, formattedMinutes, formattedDuration,
		        formattedProfessional, formattedPatient, formattedPatientStatus, formattedAppointmentStatus,
		        formattedSite, formattedType, formattedNote);
	}
}
