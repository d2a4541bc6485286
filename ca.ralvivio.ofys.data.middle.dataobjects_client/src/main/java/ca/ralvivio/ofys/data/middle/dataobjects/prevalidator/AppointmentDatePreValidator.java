/*
 * Guards appointment dates: a delete fails only when no object is passed, while edit and save
 * always pass.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.prevalidator;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;

public class AppointmentDatePreValidator implements IPreValidator
{
	/**
	 * Replaced by each validForDelete call, so getError reports only the most recent delete check.
	 */
	private StringBuffer error = new StringBuffer();

	@Override
	public String getError()
	{
		return this.error.toString();
	}

	@Override
	public boolean validForDelete(final EditableDataObject dataObject, final EditableDataObject editorInput)
	{
		boolean result = true;
		this.error = new StringBuffer();

		final XAppointmentDate appointmentDate = (XAppointmentDate) dataObject;

		// A null argument passes through the cast unchanged, and it is the only case that blocks
		// the delete.
		if (appointmentDate == null)
		{
			this.error.append(Messages.getString("__ENTREZ_UNE_DESCRIPTION_DE_LA_JOURNEE")).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
			result = false;
		}

		return result;
	}

	@Override
	public boolean validForEdition(final EditableDataObject dataObject, final EditableDataObject editorInput)
	{
		// Edit and save check nothing and do not reset the buffer, so getError still shows the
		// last delete result.
		boolean result = true;

		return result;
	}

	@Override
	public boolean validForSave(final EditableDataObject dataObject, final EditableDataObject editorInput)
	{
		boolean result = true;

		return result;
	}

}
