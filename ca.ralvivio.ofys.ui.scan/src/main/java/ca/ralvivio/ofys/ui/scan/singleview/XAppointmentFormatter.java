/*
 * Static helpers that turn an appointment into one line of display text. Start and end times are
 * minutes since midnight and become an "HHhMM" time and a duration in minutes. The full format
 * method first builds a pattern from optional pieces joined by spaces, each pinned to a fixed
 * positional index. It then calls String.format once with all eleven values, so a piece that is
 * left out simply leaves its value unused. The professional, appointment type and site are looked
 * up through the person plugin, the cache checker and the site plugin.
 */
package ca.ralvivio.ofys.ui.scan.singleview;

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

public final class XAppointmentFormatter
{
    /**
     * Throwing here also blocks creating an instance through reflection.
     */
    private        XAppointmentFormatter()
    {
        throw new UnsupportedOperationException();
    }

    public static String formatDatetime(final XAppointment appointment)
    {
        final LocalDate date = appointment.getDate();
        final int       startTime = appointment.getStartTime().shortValue();
        final int       endTime = appointment.getEndTime().shortValue();
        // Example: startTime 1030 and endTime 1056 give hour 17, minutes 10 and length 26, so the
        // result reads "<date> 17h10 (26M)".
        final int       hour = startTime / 60;
        final int       minutes = startTime % 60;
        final int       length = endTime - startTime;

        final String formattedDate = LocalDateFormat.format(date, FormatDateProvider.getFormatDate().toString());
        final String formattedHour = StringUtils.padLeft(String.valueOf(hour), 2, '0');
        final String formattedMinutes = StringUtils.padLeft(String.valueOf(minutes), 2, '0');
        // Padding only adds zeros up to two digits: 5 becomes "05", while 120 stays "120".
        final String formattedDuration = StringUtils.padLeft(String.valueOf(length), 2, '0');

        final String fDate = "%1$s";
        final String fTime = "%2$sh%3$s (%4$sM)";

        return String.format(fDate + " " + fTime,
                formattedDate,
                formattedHour,
                formattedMinutes,
                formattedDuration);
    }
    /**
     * Get the short text of appointment with this format
     *  Date Time (Length) Professional ; Patient (PatientStatus) (AppointmentStatus) | Note | Site
     *  7/07/2008 * 17h10 (26M) Jean Exemple ; Exemple, Marie (S) (BC) | Note
     *  The * before the time indicates that the appointment was given on the day of the appointment
     */
    public  static String format(final XAppointment appointment,
            final boolean includeDate,
            final boolean includeProfessional,
            final boolean includePatient,
            final boolean includeNote,
            final boolean includeSite) {
    	// Same output with the appointment type never included.
    	return format(appointment, includeDate, includeProfessional, includePatient, includeNote, includeSite, false );
    }
    
    public  static String format(final XAppointment appointment,
            final boolean includeDate,
            final boolean includeProfessional,
            boolean includePatient,
            final boolean includeNote,
            final boolean includeSite,
            final boolean includeType )
    {
        // An appointment with neither id nor date is shown as its note alone, which may be null.
        if (appointment.getId() == null && appointment.getDate() == null)
            return appointment.getNote();
        final LocalDate dateGiven = LocalDate.fromTimeInMillisLOCAL(appointment.getDateCreated());
        final LocalDate date = appointment.getDate();
        boolean apptGivenSameDay = false;
        // The "* " marker appears only for a saved appointment whose creation day, in local time,
        // equals its appointment day.
        if (dateGiven != null && appointment.getId() != null) {
        	apptGivenSameDay = dateGiven.equals(date);
        }

        final int       startTime = appointment.getStartTime().shortValue();
        final int       endTime   = appointment.getEndTime().shortValue();
        final int       hour      = startTime / 60;
        final int       minutes   = startTime % 60;
        final int       length    = endTime - startTime;

        final XBaseProfessionnal professional = PersonUiPlugin.getDefault().getBaseProfessionnal(appointment.getIdProfessional());
        final XPatient           patient      = appointment.getPatient();
        final XPatientStatus     patientStatus  = appointment.getPatientStatus();
        final XAppointmentStatus     status  = appointment.getStatus();
        
        
        final String formattedDate         = LocalDateFormat.format(date, FormatDateProvider.getFormatDate().toString());
        final String formattedHour         = StringUtils.padLeft(String.valueOf(hour), 2, '0');
        final String formattedMinutes      = StringUtils.padLeft(String.valueOf(minutes), 2, '0');
        // A zero-length appointment gets no duration; at 557 the parentheses are dropped too, so
        // its time ends at "HHhMM".
        final String formattedDuration     = length == 0 ? "" : StringUtils.padLeft(String.valueOf(length), 2, '0');
        final String formattedProfessional = professional == null ? "" : professional.firstName + " " + professional.lastName;
        // With no single patient, a non-empty patient list is shown as "Groupe" and an absent or
        // empty one as an empty string.
        final String formattedPatient      = patient == null ? (appointment.getPatients() == null || appointment.getPatients().isEmpty() ? "" : "Groupe")  : patient.getName();
        
        includePatient   = includePatient  && StringUtils.isNotEmpty(formattedPatient); //sometimes patient is not null, and yet its name is empty
        final String formattedNote         = appointment.getNote();
        
        String formattedType = null;
        if ( appointment.getTypeAppointment() != null ) {
			// The type code stays null when there is no cache provider, the type is not found, or
			// the cache cannot be reached; the type piece is then omitted.
			final ICacheProvider<XAppointmentType> cacheProvider = CacheChecker.getInstance().getCacheProvider(XAppointmentType.class);
			if ( cacheProvider != null ) {
				try {
					final XAppointmentType type = cacheProvider.getById(appointment.getTypeAppointment());
					if ( type != null )
						formattedType = type.getCode();
				} catch (final NotAvailableWayOfGettingCacheException e) { 
				}
			}
        }
        
        final String formattedPatientStatus;
        // The ARRIVED and SEEN statuses are prefixed with their recorded time, converted with ':'
        // as separator, when one exists. NONE or no status gives an empty string, and any other
        // status uses its toString.
        if (patientStatus == XPatientStatus.ARRIVED && appointment.getArrivedTime() != null)
        	formattedPatientStatus = DateUtil.convertTimeToString(appointment.getArrivedTime(), Character.valueOf(':')) + " " + patientStatus.toString();
        else if (patientStatus == XPatientStatus.SEEN && appointment.getSeenTime() != null)
        	formattedPatientStatus = DateUtil.convertTimeToString(appointment.getSeenTime(), Character.valueOf(':')) + " " + patientStatus.toString();
        else if (patientStatus == null || patientStatus == XPatientStatus.NONE)
        	formattedPatientStatus = "";
        else
        	formattedPatientStatus = patientStatus.toString();
        
        final String formattedAppointmentStatus;
        if (status == null || status == XAppointmentStatus.NORMAL)
        	formattedAppointmentStatus = "";
        else 
        	formattedAppointmentStatus = status.toString();
                
        final String formattedSite;
        // A site that cannot be found gives null, which fails the isNotBlank check below, so the
        // site piece is left out.
        if (includeSite) {
            final XSite site = SitePlugin.getDefault().getSite(appointment.getSite());
            
            formattedSite = site == null ? null : site.getNameCommon();
        }
        else
            formattedSite = "";

        String fTime       = apptGivenSameDay ?
//Appointment given on the day of the appointment
            "* %2$sh%3$s" :
//Appointment given on another day
            "%2$sh%3$s";
        if (length == 0)
            fTime = fTime + "%4$s";
        else
            fTime = fTime + " (%4$sM)";

        final String fDate = "%1$s";
        final String fProf = "%5$s";
        // The note and patient pieces carry their own "| " and "; " prefixes. With professional
        // and patient included, the join gives "%5$s ; %6$s".
        final String fNote = "| %9$s";
        final String fpatient = "; %6$s";
        final String fPatientStatus = "(%7$s)";
        final String fAppointmentStatus = "(%8$s)";
        final String fSite = " | %10$s";
        final String fType = " | %11$s";
        
        final JoinList parts = new JoinList(" ", 5);
        if (includeDate)
            parts.add(fDate);
        parts.add(fTime);
        if (includeProfessional)
            parts.add(fProf);
        if (includePatient)
        	parts.add(fpatient);
        // The status pieces are added whenever they are non-blank, independent of any include
        // flag.
        if ( ! StringUtils.isBlank(formattedPatientStatus))
            parts.add(fPatientStatus);
        if ( ! StringUtils.isBlank(formattedAppointmentStatus))
            parts.add(fAppointmentStatus);
        if (includeNote && ! StringUtils.isBlank(formattedNote))
        	parts.add(fNote);
        if (includeSite && StringUtils.isNotBlank(formattedSite))
        	parts.add(fSite);
        if ( includeType && StringUtils.isNotBlank(formattedType)) 
        	parts.add(fType);
        
        // Example: date, professional and patient included with a 26-minute appointment gives
        // "%1$s %2$sh%3$s (%4$sM) %5$s ; %6$s".
        final String fmt = parts.toString();

        // Arguments not referenced by the built pattern are ignored by String.format, so the
        // argument list never changes with the flags.
        return String.format(fmt,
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
            formattedType
            );
    }
}
