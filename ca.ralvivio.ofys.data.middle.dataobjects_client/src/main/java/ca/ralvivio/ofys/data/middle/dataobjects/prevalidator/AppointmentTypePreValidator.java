/*
 * Delegates the save check to the object's own valid() status and copies its message into the
 * error text. Delete and edit always pass.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.prevalidator;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;
import ca.ralvivio.ofys.status.IStatus;

public class AppointmentTypePreValidator implements IPreValidator
{
	/**
	 * Holds the status message from the last save check and is empty before any save.
	 */
	private String error = ""; //$NON-NLS-1$

	@Override
	public boolean validForDelete(final EditableDataObject dataObject, final EditableDataObject editorInput)
	{
		final boolean result = true;

		return result;
	}

	@Override
	public boolean validForEdition(final EditableDataObject dataObject, final EditableDataObject editorInput)
	{
		final boolean result = true;

		return result;
	}

	@Override
	public boolean validForSave(final EditableDataObject dataObject, final EditableDataObject editorInput)
	{
		final IStatus status = dataObject.valid();
		// Stored before returning, so getError reflects this status whether or not it is OK.
		this.error = status.getMessage();

		return status.isOK();
	}

	@Override
	public String getError()
	{
		return this.error;
	}

}
