/*
 * Turns an appointment into a text label whose parts are chosen by a set of format fields stored
 * under a preference key. The constructor reads that set and registers for preference changes.
 * changed reloads the set whenever the same key is modified, so labels follow the settings without
 * a restart. get builds the text in a fixed order: time, duration and confidentiality, then
 * patient details, statuses and notes. Subclasses decide through canSeeAndModifyAppointment
 * whether anything after the confidentiality marker is shown. The static pair setFormatToSettings
 * and getFormatFromSettings write and read the set as semicolon-separated enum names.
 */
package ca.ralvivio.ofys.ui.appointment.control;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.gson.IGsonProcessor;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.ui.controls.util.IPreferenceListener;
import ca.ralvivio.ofys.ui.controls.util.PreferencesSettings;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public abstract class AppointmentFormatterSettingsBased implements
		ProviderAR<IAppointment, String>, IPreferenceListener {

static private final String	GROUP_OF_X_PTS	= Messages.getString("GROUP_OF_X_PTS");	//$NON-NLS-1$
static public final String	APPOINTMENT_FORMAT_PREF				= "appointment/appointment_format_pref";		//$NON-NLS-1$
static public final String	MULTI_PROF_APPOINTMENT_FORMAT_PREF	= "appointment/multi_prof_appointment_format_pref";	//$NON-NLS-1$

/**
 * Used whenever the stored setting is blank or cannot be parsed; getFormatFromSettings returns
 * this same instance rather than a copy.
 */
static private EnumSet<AppointmentFormatField> defaultFormat = EnumSet
		.of(AppointmentFormatField.TIME, AppointmentFormatField.DURATION,
		AppointmentFormatField.NOTE, AppointmentFormatField.STATUS,
		AppointmentFormatField.PATIENT_NAME,
		AppointmentFormatField.PATIENT_STATUS);

/**
 * Fields currently enabled; this class only replaces the set as a whole on reload and never
 * changes it in place.
 */
private EnumSet<AppointmentFormatField>	format;
private String							preferenceKey;
private final IGsonProcessor			gsonProcessor;

public AppointmentFormatterSettingsBased(final String preferenceKey) {
	this.preferenceKey = preferenceKey;
	this.format = getFormatFromSettings(this.preferenceKey);
	// After registration every preference change reaches changed, which filters on preferenceKey.
	PreferencesSettings.getInstance().addListener(this);
	this.gsonProcessor = Application.get().getGsonProcessor();
}

/**
 * Switches to another stored layout and reloads the field set at once, without waiting for a
 * change notification.
 */
public void setPreferenceKey(final String preferenceKey) {
	this.preferenceKey = preferenceKey;
	this.format = getFormatFromSettings(preferenceKey);
}

@Override
public String get(final IAppointment appointment) {
	final boolean canSeeAndModifyAppointment = this
			.canSeeAndModifyAppointment(appointment);
	// Times are minutes since midnight: a start of 545 and an end of 560 give hour 9, minutes 5
	// and length 15, printed as 09h05 (15M). Both getters must return non-null values or
	// shortValue throws.
	final int startTimeInt = appointment.getStartTime().shortValue();
	final int endTimeInt = appointment.getEndTime().shortValue();
	final int hour = startTimeInt / 60;
	final int minutes = startTimeInt % 60;
	final int length = endTimeInt - startTimeInt;
	final IPatient patient = appointment.getPatientOrAdhoc(this.gsonProcessor);
	final XPatientStatus patientStatus = appointment.getPatientStatus();
	final XAppointmentStatus status = appointment.getStatus();
	final String formattedHour = StringUtils
			.padLeft(String.valueOf(hour), 2, '0');
	final String formattedMinutes = StringUtils.padLeft(String
			.valueOf(minutes), 2, '0');
	final String formattedDuration = StringUtils.padLeft(String
			.valueOf(length), 2, '0');
	final String formattedNote = appointment.getNote();
	// Patient note and consultation reason are joined with no separator, and a null part becomes
	// an empty string.
	final String formattedPatientNote = new StringBuilder(String
			.valueOf(StringUtils.defaultString(appointment.getNotePatient(),
			""))).append(StringUtils.defaultString(appointment
			.getConsultationReason(), "")).toString();
	/**
	 * Look if there are an arrivedTime.
	 */
	String formattedPatientStatus;
	// ARRIVED and ARRIVED_LATE with a positive arrival time are prefixed by that time, and SEEN by
	// its seen time. Any other status except NONE is shown by name alone. NONE or null gives an
	// empty string, which later suppresses the patient status part.
	if ((patientStatus == XPatientStatus.ARRIVED || patientStatus == XPatientStatus.ARRIVED_LATE)
			&& (appointment.getArrivedTime() != null)
			&& (appointment.getArrivedTime().intValue() > 0)) {
		final StringBuilder s = new StringBuilder(String.valueOf(DateUtil
				.convertTimeToString(appointment.getArrivedTime(),
				Character.valueOf(':'))));
		s.append(" ").append(patientStatus.toString()); //$NON-NLS-1$
		formattedPatientStatus = s.toString();
	} else if ((patientStatus == XPatientStatus.SEEN)
			&& (appointment.getSeenTime() != null)
			&& (appointment.getSeenTime().intValue() > 0)) {
		final StringBuilder s = new StringBuilder(String.valueOf(DateUtil
				.convertTimeToString(appointment.getSeenTime(), Character
				.valueOf(':'))));
		s.append(" ").append(patientStatus.toString()); //$NON-NLS-1$
		formattedPatientStatus = s.toString();
	} else if ((patientStatus != null)
			&& (patientStatus != XPatientStatus.NONE)) {
		formattedPatientStatus = patientStatus.toString();
	} else {
		formattedPatientStatus = ""; //$NON-NLS-1$
	}
	// NORMAL is treated like a missing status, so ordinary appointments print nothing for it.
	final String formattedStatus = (status == null)
			|| (status == XAppointmentStatus.NORMAL) ? "" : status.toString();
	final StringBuilder s = new StringBuilder();
	// In debug mode a first line carries the appointment and patient versions and ids, with null
	// printed when there is no patient.
	if (Application.get().getGlobalInstances().inDebugMode()) {
		final String s2 = new StringBuilder("v") //$NON-NLS-1$
		.append(appointment.getVersion()).append(" aid=") //$NON-NLS-1$
		.append(appointment.getId()).append(" pv=") //$NON-NLS-1$
		.append(patient == null ? null : patient.getVersion()).append(" pid=") //$NON-NLS-1$
		.append(patient == null ? null : patient.getId()).toString();
		s.append(s2).append("").append('\n'); //$NON-NLS-1$
	}
	/**
	 * Show the starting time
	 */
	if (this.contains(AppointmentFormatField.TIME)) {
		s.append(formattedHour).append("h").append(formattedMinutes); //$NON-NLS-1$
	}
	/**
	 * Look if it will be displayed
	 */
	if (this.contains(AppointmentFormatField.DURATION)) {
		s.append(" (").append(formattedDuration).append("M)"); //$NON-NLS-1$
	}
	// The confidentiality marker is added whatever canSeeAndModifyAppointment returns, so it stays
	// visible even when patient details are hidden.
	if (Boolean.TRUE.equals(appointment.getIsConfidential())) {
		s.append(" CONFIDENTIEL"); //$NON-NLS-1$
	}
	/**
	 * Also display the patient information
	 */
	if (canSeeAndModifyAppointment) {
		// With more than one patient, only the group count and each patient's name, birthdate and
		// sex are listed. The single-patient fields below are then skipped, but statuses and notes
		// still follow.
		if (appointment.getPatients().size() > 1) {
			s
					.append("; ").append(MessageFormat.format(AppointmentFormatterSettingsBased.GROUP_OF_X_PTS, Integer.valueOf(appointment.getPatients().size()))).append(" :"); //$NON-NLS-1$
			for (final IPatient xsp : appointment.getPatients()) {
				s.append(" [").append(xsp.getNameBirthdateSex()).append("]"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else if (patient != null) {
			// PATIENT_NAME_BIRTHDATE_SEX wins over PATIENT_NAME when both are enabled. Likewise
			// PATIENT_NAM_EXP wins over PATIENT_NAM below, so the insurance number is printed at
			// most once.
			if (this
					.contains(AppointmentFormatField.PATIENT_NAME_BIRTHDATE_SEX)) {
				s.append("; ").append(patient.getNameBirthdateSex()); //$NON-NLS-1$
			} else if (this.contains(AppointmentFormatField.PATIENT_NAME)) {
				s.append("; ").append(patient.getName()); //$NON-NLS-1$
			}
			if (this.contains(AppointmentFormatField.PATIENT_NAM_EXP)
					&& StringUtils.isNotBlank(patient.getHealthInsuranceNumber())) {
				s.append("; ").append(patient.getHealthInsuranceNumber()); //$NON-NLS-1$
				if (StringUtils.isNotBlank(patient
						.getFormatedExpirationCAM())) {
					s.append(" ( EXP ").append(patient.getFormatedExpirationCAM()) //$NON-NLS-1$
							.append(" )"); //$NON-NLS-1$
				}
			} else if (this.contains(AppointmentFormatField.PATIENT_NAM)
					&& StringUtils.isNotBlank(patient.getHealthInsuranceNumber())) {
				s.append("; ").append(patient.getHealthInsuranceNumber()); //$NON-NLS-1$
			}
			if (this.contains(AppointmentFormatField.PATIENT_NO)
					&& StringUtils.isNotBlank(patient.getPatientRecordNumber())) {
				s.append("; ").append(patient.getPatientRecordNumber()); //$NON-NLS-1$
			}
			// The contact-contact getter serves only as a presence check; the contact information
			// itself is fetched and checked for null again before printing.
			if (this.contains(AppointmentFormatField.PATIENT_PHONE1)
					&& (patient.getFirstContactInformationContact() != null)) {
				final XContactInformation contact = patient
						.getFirstContactInformation();
				if (contact != null) {
					s.append("; ").append(contact.getFormatedContact()); //$NON-NLS-1$
				}
			}
			if (this.contains(AppointmentFormatField.PATIENT_PHONE2)
					&& (patient.getSecondContactInformationContact() != null)) {
				final XContactInformation contact = patient
						.getSecondContactInformation();
				if (contact != null) {
					s.append("; ").append(contact.getFormatedContact()); //$NON-NLS-1$
				}
			}
			if (this.contains(AppointmentFormatField.PATIENT_STATUS_B2B)
					&& (patient.getB2bStatus() != null)) {
				s.append("; ").append(patient.getB2bStatus()); //$NON-NLS-1$
			}
			if (this.contains(AppointmentFormatField.PATIENT_TREATING_PROF)) {
				// The treating professional is looked up through the person plugin, and nothing is
				// printed when the lookup returns null.
				final XBaseProfessionnal prof = PersonUiPlugin.getDefault()
						.getBaseProfessionnal(
								patient.getTreatingProfessionnal());
				if (prof != null) {
					s.append("; MED: ").append(prof.getName()); //$NON-NLS-1$
				}
			}
		}
		if (this.contains(AppointmentFormatField.PATIENT_STATUS)
				&& !StringUtils.isBlank(formattedPatientStatus)) {
			s.append("; (").append(formattedPatientStatus).append(")"); //$NON-NLS-1$
		}
		if (this.contains(AppointmentFormatField.STATUS)
				&& !StringUtils.isBlank(formattedStatus)) {
			s.append("; (").append(formattedStatus).append(")"); //$NON-NLS-1$
		}
		// Notes go on a new line starting with "| ": first the appointment note, then " | " and
		// the patient text prefixed by "@". For example, note "Fasting" and reason "Pain" give "|
		// Fasting | @Pain". Blank parts are dropped, and nothing is added when both parts are
		// blank.
		if (this.contains(AppointmentFormatField.NOTE)) {
			final StringBuilder sbNote = new StringBuilder();
			if (!StringUtils.isBlank(formattedNote)) {
				sbNote.append(formattedNote);
			}
			if (!StringUtils.isBlank(formattedPatientNote)) {
				if (sbNote.length() > 0) {
					sbNote.append(" | ");
				}
				sbNote.append("@").append(formattedPatientNote);
			}
			if (sbNote.length() > 0) {
				s.append('\n').append("| ").append(sbNote);
			}
		}
	}
	return s.toString();
}

/**
 * Decides whether patient details, statuses and notes are appended. When it returns false, the
 * label holds only time, duration and the confidentiality marker, plus the debug line in debug
 * mode.
 */
abstract protected boolean canSeeAndModifyAppointment(
		IAppointment appointment);

private boolean contains(final AppointmentFormatField e) {
	return this.format.contains(e);
}

@Override
public void changed(final String preferenceId, final String oldValue,
		final String newValue) {
	// Notifications for other preference keys are ignored.
	if (this.preferenceKey.equals(preferenceId)) {
		this.format = getFormatFromSettings(this.preferenceKey);
	}
}

@Override
public void validChange(final String preferenceId, final String oldValue,
		final String newValue, final MultiStatus status) {
}

/**
 * Stores the names of the non-null fields in list order, joined by ";". A null list stores an
 * empty string, which getFormatFromSettings reads back as the default set.
 */
static public void setFormatToSettings(final String preferenceKey,
		final List<AppointmentFormatField> list) {
	String raw = ""; //$NON-NLS-1$
	if (list != null) {
		final JoinList joinList = new JoinList(";");
		for (final AppointmentFormatField f : list) {
			if (f != null) {
				joinList.add(f.name());
			}
		}
		raw = joinList.toString();
	}
	PreferencesSettings.getInstance().put(preferenceKey, raw);
}

static public EnumSet<AppointmentFormatField> getFormatFromSettings(
		final String preferenceKey) {
	final String raw = PreferencesSettings.getInstance().get(preferenceKey);
	/**
	 * Handle the error case and the default case
	 */
	if (StringUtils.isBlank(raw)) {
		return AppointmentFormatterSettingsBased.defaultFormat;
	}
	try {
		final List<AppointmentFormatField> list = new ArrayList<AppointmentFormatField>();
		// Any piece that is not a constant name makes valueOf throw, and the catch returns the
		// default. The empty piece in "TIME;;NOTE" is one such case, while "TIME;NOTE" gives
		// {TIME, NOTE}. Duplicate names collapse in the EnumSet.
		for (final String s : raw.split(";")) {
			final AppointmentFormatField e = AppointmentFormatField.valueOf(s);
			if (e == null) {
				return AppointmentFormatterSettingsBased.defaultFormat;
			}
			list.add(e);
		}
		// A raw value of ";" splits into no pieces. EnumSet.copyOf throws on an empty collection,
		// so that case returns the default first.
		if (list.isEmpty()) {
			return AppointmentFormatterSettingsBased.defaultFormat;
		}
		return EnumSet.copyOf(list);
	} catch (final Exception e) {
		return AppointmentFormatterSettingsBased.defaultFormat;
	}
}

}
