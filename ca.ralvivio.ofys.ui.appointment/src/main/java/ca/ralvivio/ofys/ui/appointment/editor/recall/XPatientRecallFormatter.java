/*
 * Builds one-line display strings for a patient recall from localized message words, the
 * professional found through PersonUiPlugin, and dates in the user's date format.
 * formatContextMenu starts with the patient's name, birthdate and sex and leaves out any part
 * whose value is missing. format puts the patient's name, or ?, in front of
 * formatWithoutPatientName. formatWithoutPatientName always shows the professional, the creation
 * date and the recall date, writes ? for a missing professional or recall date, and adds preferred
 * time, reason, priority and status only when they are set.
 */
package ca.ralvivio.ofys.ui.appointment.editor.recall;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecall;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPreferredTime;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPriority;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

public class XPatientRecallFormatter {

	/**
	 * Produces a string for the context menu
	 */
	public static String formatContextMenu (XPatientRecall recall) {
		StringBuilder b = new StringBuilder (100);

		// Unlike format, this method requires the recall to have a patient.
		String patient = recall.getPatient ().getNameBirthdateSex ();
		b.append (patient);

		XBaseProfessionnal prof = PersonUiPlugin.getDefault ().getBaseProfessionnal (recall.getProfessionnal ());
		if (prof != null)
			b.append (" ").append (Messages.getString ("AVEC")).append (" ").append (prof.getName ()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		LocalDate dateRecall = recall.getDateRecall ();
		if (dateRecall != null)
			b.append (" ").append (Messages.getString ("POUR")).append (Messages.getString ("_LE_")).append (" ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					.append (LocalDateFormat.format (dateRecall, FormatDateProvider.getFormatDate ().toString ()));

		XPreferredTime preferredTime = recall.getPreferredTime ();
		// A preferred time of NONE is treated the same as null and left out.
		if (preferredTime != null && preferredTime != XPreferredTime.NONE)
			b.append (" ").append (Messages.getString ("_EN_")).append (preferredTime.toString ()); //$NON-NLS-1$ //$NON-NLS-2$

		String reason = recall.getReason ();
		// A blank reason is left out, and any other reason is trimmed before it is appended.
		if (StringUtils.isNotBlank (reason))
			b.append (" : ").append (reason.trim ()); //$NON-NLS-1$

		return b.toString ();
	}

	/**
	 * Produces a string with the name of the patient
	 */
	public static String format (XPatientRecall recall) {
		String s = formatWithoutPatientName (recall);

		IPatient patient = recall.getPatient ();
		// A missing patient is shown as " ? " in front of the rest of the text.
		if (patient == null)
			s = " ? " + s; //$NON-NLS-1$
		else
			s = patient.getName () + " " + s; //$NON-NLS-1$

		return s;
	}

	public static String formatWithoutPatientName (XPatientRecall recall) {
		XBaseProfessionnal prof = PersonUiPlugin.getDefault ().getBaseProfessionnal (recall.getProfessionnal ());
		LocalDate dateRecall = recall.getDateRecall ();
		String reason = recall.getReason ();

		StringBuilder b = new StringBuilder (100);

		b.append (Messages.getString ("AVEC")); //$NON-NLS-1$
		if (prof == null)
			b.append (" ?"); //$NON-NLS-1$
		else
			b.append (" ").append (prof.getName ()); //$NON-NLS-1$

		// A creation date is required here, because it is formatted with no null check.
		LocalDate dateCreated = recall.getDateCreated ();
		b.append (" ").append (Messages.getString ("DEMANDE_LE")).append (" ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.append (LocalDateFormat.format (dateCreated, FormatDateProvider.getFormatDate ().toString ()));
		b.append (", "); //$NON-NLS-1$

		b.append (Messages.getString ("POUR")).append (Messages.getString ("_LE_")).append (" "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (dateRecall == null)
			b.append ("?"); //$NON-NLS-1$
		else
			b.append (LocalDateFormat.format (dateRecall, FormatDateProvider.getFormatDate ().toString ()));

		XPreferredTime preferredTime = recall.getPreferredTime ();
		if (preferredTime != null && preferredTime != XPreferredTime.NONE)
			b.append (Messages.getString ("_EN_")).append (preferredTime.toString ()); //$NON-NLS-1$

		// Any non-null reason is appended as it is, blank or not.
		if (reason != null)
			b.append (" : ").append (reason); //$NON-NLS-1$

		XPriority priority = recall.getPriority ();
		// NORMAL priority and NORMAL status are left out. Example: a recall with priority NORMAL
		// and status NORMAL gets nothing after the reason.
		if (priority != null && priority != XPriority.NORMAL)
			b.append (", ").append (priority.toString ()); //$NON-NLS-1$

		XStatus status = recall.getStatus ();
		if (status != null && status != XStatus.NORMAL)
			b.append (", ").append (status.toString ()); //$NON-NLS-1$

		return b.toString ();
	}
}
