/*
 * Requires an appointment day template to carry a note before it is saved. Delete and edit always
 * pass, and getError returns the message from the last save check.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.prevalidator;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;

public class AppointmentDateTemplatePreValidator implements IPreValidator
{
	/**
	 * Rebuilt by each validForSave call. It holds at most one line: the missing-description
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

		final XAppointmentDateTemplate appointmentDateTemplate = (XAppointmentDateTemplate) dataObject;

		// getNote must return non-null, and only a zero-length note fails, so a note of just
		// spaces passes.
		if (appointmentDateTemplate.getNote().length() == 0)
		{
			this.error.append(Messages.getString("__ENTREZ_UNE_DESCRIPTION_DE_LA_JOURNEE")).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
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
