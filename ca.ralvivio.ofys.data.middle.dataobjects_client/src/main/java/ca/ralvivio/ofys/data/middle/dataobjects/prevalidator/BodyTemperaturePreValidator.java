/*
 * Checks a body-temperature reading before saving: the value must not be negative, and a time must
 * be set. Failures become CRLF-terminated lines under one localized title; delete and edit always
 * pass.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.prevalidator;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XBodyTemperature;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;

public class BodyTemperaturePreValidator implements IPreValidator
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
		final XBodyTemperature bodyTemperature = (XBodyTemperature) dataObject;
		boolean result = true;
		this.error = new StringBuilder();

		// getBodyTemperature must be non-null because it is unboxed. A negative int value fails,
		// and zero passes.
		if (bodyTemperature.getBodyTemperature().intValue() < 0)
		{
			this.error = this.error.append(Messages.getString("ENTREZ_TEMPERATURE")).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
			result = false;
		}
		if (bodyTemperature.getTimeVitalSign() == null)
		{
			this.error = this.error.append(Messages.getString("ENTREZ_HEURE_VALIDE")).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
			result = false;
		}
		// The title is added at the front only when at least one message was written, so a valid
		// reading leaves the text empty.
		if (this.error.length() > 0)
		{
			this.error = this.error.insert(0, Messages.getString("EXAMINATION_TEMPERATURE") + "\r\n");
		}

		return result;
	}

	@Override
	public String getError()
	{
		return this.error == null ? "" : this.error.toString(); //$NON-NLS-1$
	}

}
