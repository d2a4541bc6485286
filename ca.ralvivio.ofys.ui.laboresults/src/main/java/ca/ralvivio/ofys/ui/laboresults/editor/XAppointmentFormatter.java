/*
 * Static helpers that turn an appointment into a one-line label. formatDatetime gives the date,
 * the start time and the duration. The full format method looks up the professional, site and type
 * code through plugin and cache singletons and adds the parts the flags ask for. Each part is a
 * fragment with a fixed positional index, and the fragments are joined by spaces into one format
 * string. String.format then fills that string from all eleven values at once. Start and end times
 * are treated as minutes, which are split into hours and minutes.
 */
package ca.ralvivio.ofys.ui.laboresults.editor;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;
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

/**
 * Util for labelProvider
 * 
 */
public final class XAppointmentFormatter {

    /**
     * Throwing blocks instantiation even through reflection; the class is used only through its
     * static methods.
     */
    private XAppointmentFormatter() {
        //Not called
        throw new UnsupportedOperationException();
    }
    /**
     * Formats the date, start time and duration of the appointment:
     * {date} {hour}h{min} ({dur}M)
     */
    public static String formatDatetime(XAppointment appointment) {
        LocalDate date = appointment.getDate();
        // Times are counted in minutes. For example, a start of 570 and an end of 600 give hour 9,
        // minutes 30 and a duration of 30, which renders as "09h30 (30M)" after the date.
        int startTime = appointment.getStartTime().shortValue();
        int endTime = appointment.getEndTime().shortValue();

        int hour = startTime / 60;
        int minutes = startTime % 60;
        int dur = endTime - startTime;

        String formattedDate = LocalDateFormat.format(date, FormatDateProvider.getFormatDate().toString());
        String formattedHour = StringUtils.padLeft(String.valueOf(hour), 2, '0');
        String formattedMinutes = StringUtils.padLeft(String.valueOf(minutes), 2, '0');
        String formattedDuration = StringUtils.padLeft(String.valueOf(dur), 2, '0');

        // Positional indices let the fragments be combined without depending on argument order.
        String fDate = "%1$s";
        String fTime = "%2$sh%3$s (%4$sM)";

        return String.format(fDate + " " + fTime, formattedDate, formattedHour, formattedMinutes, formattedDuration);
    }

    public static String format(
            XAppointment appointment,
            boolean includeDate,
            boolean includeProfessional,
            boolean includePatient,
            boolean includeNote,
            boolean includeSite) {

        // Delegates with includeType set to false.
        return format(appointment, includeDate, includeProfessional, includePatient, includeNote, includeSite, false);
    }

    /**
     * @param includeDate whether the date is included. When the appointment had been given on the
     * same day it is scheduled, the hours shown are prepended with a *
     */
    public static String format(
            XAppointment appointment,
            boolean includeDate,
            boolean includeProfessional,
            boolean includePatient,
            boolean includeNote,
            boolean includeSite,
            boolean includeType) {
        // An unsaved appointment with no date is shown as its note alone, which may be null.
        if (appointment.getId() == null && appointment.getDate() == null) {
            return appointment.getNote();
        }

        LocalDate dateGiven = LocalDate.fromTimeInMillisLOCAL(appointment.getDateCreated());
        LocalDate date = appointment.getDate();
        boolean apptGivenSameDay = false;
        // The same-day flag applies only to saved appointments. It compares the local date of
        // creation with the scheduled date and adds "* " in front of the time.
        if (dateGiven != null && appointment.getId() != null) {
            apptGivenSameDay = dateGiven.equals(date);
        }

        int startTime = appointment.getStartTime().shortValue();
        int endTime = appointment.getEndTime().shortValue();

        int hour = startTime / 60;
        int minutes = startTime % 60;
        int dur = endTime - startTime;

        XBaseProfessionnal professional = PersonUiPlugin.getDefault().getBaseProfessionnal(appointment.getIdProfessional());
        XPatient patient = appointment.getPatient();
        XPatientStatus patientStatus = appointment.getPatientStatus();
        XAppointmentStatus status = appointment.getStatus();

        String formattedDate = LocalDateFormat.format(date, FormatDateProvider.getFormatDate().toString());
        String formattedHour = StringUtils.padLeft(String.valueOf(hour), 2, '0');
        String formattedMinutes = StringUtils.padLeft(String.valueOf(minutes), 2, '0');
        // A zero duration renders as empty, and the time fragment below then omits the "(…M)"
        // part.
        String formattedDuration = (dur == 0) ? "" : StringUtils.padLeft(String.valueOf(dur), 2, '0');
        String formattedProfessional = (professional == null) ? "" : professional.firstName + " " + professional.lastName;
        // With no single patient but a non-empty patient list the label reads "Groupe". An empty
        // name turns the patient part off even when it was requested.
        String formattedPatient = (patient == null ? (appointment.getPatients() != null && !appointment.getPatients().isEmpty() ? "Groupe" : "") : patient.getName());
        includePatient = includePatient && StringUtils.isNotEmpty(formattedPatient);
        String formattedNote = appointment.getNote();
        String formattedType = null; 
         if (appointment.getTypeAppointment() != null) {
             // The type code comes from the cache. If there is no provider, no matching type, or
             // the cache is unavailable, formattedType stays null and the type part is skipped.
             ICacheProvider<XAppointmentType> cacheProvider =
                         CacheChecker.getInstance().getCacheProvider(
                                 XAppointmentType.class);
             
              if (cacheProvider != null) {
                  try {
                      XAppointmentType type = cacheProvider.getById(appointment.getTypeAppointment());
                      if (type != null) {
                          formattedType = type.getCode();
                      }
                  } catch (NotAvailableWayOfGettingCacheException e) {
                      // ignoré...
                  }
              }
        }
        String formattedPatientStatus;
        // Arrived and seen statuses are prefixed with their time when it is recorded. NONE or null
        // shows nothing, and any other status shows its plain name.
        if (patientStatus == XPatientStatus.ARRIVED && appointment.getArrivedTime() != null) {
            formattedPatientStatus = DateUtil.convertTimeToString(appointment.getArrivedTime(), Character.valueOf(':')) + " " + patientStatus.toString();
        } else if (patientStatus == XPatientStatus.SEEN && appointment.getSeenTime() != null) {
            formattedPatientStatus = DateUtil.convertTimeToString(appointment.getSeenTime(), Character.valueOf(':')) + " " + patientStatus.toString();
        } else if (patientStatus == null || patientStatus == XPatientStatus.NONE) {
            formattedPatientStatus = "";
        } else {
            formattedPatientStatus = patientStatus.toString();
        }
        String formattedAppointmentStatus;
        // The NORMAL status is hidden, so only unusual states appear in the label.
        if (status == null || status == XAppointmentStatus.NORMAL) {
            formattedAppointmentStatus = "";
        } else {
            formattedAppointmentStatus = status.toString();
        }

        String formattedSite;
        // The site is looked up only when requested; a null site name fails the blank check below
        // and drops the part.
        if (includeSite) {
            XSite site = SitePlugin.getDefault().getSite(appointment.getSite());
            formattedSite = site == null ? null : site.getNameCommon();
        } else {
            formattedSite = "";
        }
        


        String fTime = (apptGivenSameDay ? "* %2$sh%3$s" : "%2$sh%3$s");
        // With a zero duration, %4$s inserts the empty string; otherwise the duration is wrapped
        // as " (30M)".
        if (dur == 0) {
            fTime += "%4$s";
        } else {
            fTime += " (%4$sM)";
        }
        String fDate = "%1$s";
        String fProf = "%5$s";
        String fPatient = "; %6$s";
        String fPatientStatus = "(%7$s)";
        String fAppointmentStatus = "(%8$s)";
        String fNote = "| %9$s";
        String fSite = " | %10$s";
        String fType = " | %11$s";

        JoinList parts = new JoinList(" ", 5);
        if (includeDate) {
            parts.add(fDate);
        }
        parts.add(fTime);
        if (includeProfessional) {
            parts.add(fProf);
        }
        
        if (includePatient) {
            parts.add(fPatient);
        }
        // Status parts are added whenever they are non-blank, whatever the include flags say.
        if (!StringUtils.isBlank(formattedPatientStatus)) {
            parts.add(fPatientStatus);
        }
        if (!StringUtils.isBlank(formattedAppointmentStatus)) {
            parts.add(fAppointmentStatus);
        }
        if (includeNote && !StringUtils.isBlank(formattedNote)) {
            parts.add(fNote);
        }
        if (includeSite && StringUtils.isNotBlank(formattedSite)) {
            parts.add(fSite);
        }
        if (includeType && StringUtils.isNotBlank(formattedType)) {
            parts.add(fType);
        }

        // For example, with date, professional and patient included, the string becomes "%1$s
        // %2$sh%3$s (%4$sM) %5$s ; %6$s".
        String format = parts.toString();

        // All eleven values are always passed; String.format ignores those whose index the
        // assembled format string does not reference.
        return String.format(format,
                formattedDate,
                formattedHour,
                formattedMinutes,
                formattedDuration,
                formattedProfessional,
                formattedPatient,
                formattedPatientStatus,
                formattedAppointmentStatus,
                formattedNote,
                formattedSite,
                formattedType);
    }
}
