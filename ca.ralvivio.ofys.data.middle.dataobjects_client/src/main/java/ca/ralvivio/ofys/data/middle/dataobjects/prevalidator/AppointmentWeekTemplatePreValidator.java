/*
 * Requires an appointment week template to carry a note before it is saved. Delete and edit always
 * pass, and getError returns the message from the last save check.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.prevalidator;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentWeekTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;

public class AppointmentWeekTemplatePreValidator implements IPreValidator
{
	/**
	 * Rebuilt by each validForSave call. It holds at most one line: the missing week-description
	 * message followed by CRLF.
	 */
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
		// Reset first, so a successful save leaves getError empty.
		this.error = new StringBuffer();

		final XAppointmentWeekTemplate appointmentWeekTemplate = (XAppointmentWeekTemplate) dataObject;

		// getNote must return non-null, and only a zero-length note fails, so a note of just
		// spaces passes.
		if (appointmentWeekTemplate.getNote().length() == 0)
		{
			this.error.append(Messages.getString("__ENTREZ_UNE_DESCRIPTION_DE_LA_SEMAINE")).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
			result = false;
		}

		return result;
	}

	@Override
	public String getError()
	{
		return this.error.toString();
	}

}
