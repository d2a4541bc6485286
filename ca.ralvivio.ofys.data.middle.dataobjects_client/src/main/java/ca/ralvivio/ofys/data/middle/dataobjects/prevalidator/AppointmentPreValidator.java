/*
 * Checks an appointment's times before saving and gathers one localized, CRLF-terminated message
 * for each failed rule; getError returns them. Delete and edit always pass.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.prevalidator;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;

public class AppointmentPreValidator implements IPreValidator
{
	private StringBuffer error = new StringBuffer();

	@Override
	public boolean validForDelete(final EditableDataObject dataObject, final EditableDataObject editorInput)
	{
		boolean result = true;

		return result;
	}

	@Override
	public boolean validForEdition(final EditableDataObject dataObject, final EditableDataObject editorInput)
	{
		boolean result = true;

		return result;
	}

	@Override
	public boolean validForSave(final EditableDataObject dataObject, final EditableDataObject editorInput)
	{
		boolean result = true;
		// Reset at the start of each save check, so only this call's messages remain.
		this.error = new StringBuffer();

		final XAppointment appointment = (XAppointment) dataObject;

		// The start time is only checked for presence; unlike the other times, it has no upper
		// bound.
		if (appointment.getStartTime() == null)
		{
			this.error.append(Messages.getString("ENTREZ_UNE_HEURE_DE_DEBUT")).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
			result = false;
		}
		// The end time is required. The range test sits in the else branch, so a null value is
		// never unboxed.
		if (appointment.getEndTime() == null)
		{
			this.error.append(Messages.getString("ENTREZ_UNE_HEURE_DE_FIN")).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
			result = false;
		} else
		{
			// Values of 1440 (24 × 60) or more fail, matching the keys' 24-hour wording; for
			// example, 1439 passes and 1440 fails. Negative values are not rejected.
			if (appointment.getEndTime().intValue() >= 1440)
			{
				this.error.append(Messages.getString("_LHEURE_DE_FIN_EST_PLUS_GRANDE_QUE_24")).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
				result = false;
			}
		}

		// Arrival and seen times are optional: null skips the check, and otherwise the same 1440
		// bound applies.
		if (appointment.getArrivedTime() != null)
		{
			if (appointment.getArrivedTime().intValue() >= 1440)
			{
				this.error.append(Messages.getString("_LHEURE_DARRIVEE_EST_PLUS_GRANDE_QUE_24")).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
				result = false;
			}
		}
		if (appointment.getSeenTime() != null)
		{
			if (appointment.getSeenTime().intValue() >= 1440)
			{
				this.error.append(Messages.getString("_LHEURE_VUE_EST_PLUS_GRANDE_QUE_24")).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
				result = false;
			}
		}

		// Every check runs even after an earlier one fails, so several messages can accumulate in
		// one call.
		return result;
	}

	@Override
	public String getError()
	{
		return this.error.toString();
	}

}
