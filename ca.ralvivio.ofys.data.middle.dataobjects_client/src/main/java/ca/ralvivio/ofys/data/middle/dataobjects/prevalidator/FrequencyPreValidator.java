/*
 * Requires a frequency reading to have a time set before saving. A failure yields the time message
 * under a localized title; delete and edit always pass.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.prevalidator;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XFrequency;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;

public class FrequencyPreValidator implements IPreValidator
{
	/**
	 * Null until the first save check; getError turns that into an empty string.
	 */
	private StringBuilder error;

	@Override
	public boolean validForDelete(final EditableDataObject dataObject, final EditableDataObject editorInput)
	{
		return true;
	}

	@Override
	public boolean validForEdition(final EditableDataObject dataObject, final EditableDataObject editorInput)
	{
		return true;
	}

	@Override
	public boolean validForSave(final EditableDataObject dataObject, final EditableDataObject editorInput)
	{
		final XFrequency frequency = (XFrequency) dataObject;
		boolean result = true;
		this.error = new StringBuilder();

		if (frequency.getTimeVitalSign() == null)
		{
			this.error = this.error.append(Messages.getString("ENTREZ_HEURE_VALIDE")).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
			result = false;
		}
		// The title is added at the front only when a message exists, so a valid reading leaves
		// the text empty.
		if (this.error.length() > 0)
		{
			this.error = this.error.insert(0, Messages.getString("EXAMINATION_RESPIRATION") + "\r\n");
		}

		return result;
	}

	@Override
	public String getError()
	{
		return this.error == null ? "" : this.error.toString(); //$NON-NLS-1$
	}

}
