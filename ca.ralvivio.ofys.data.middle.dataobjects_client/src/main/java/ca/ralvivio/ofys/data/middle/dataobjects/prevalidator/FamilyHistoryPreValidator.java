/*
 * Requires a family-history entry to name a disease before saving. A failure yields the message
 * under a localized title, and delete and edit always pass.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.prevalidator;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XFamilyHistory;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;

public class FamilyHistoryPreValidator implements IPreValidator
{
	/**
	 * Recreated by each save check, so getError shows only the latest result.
	 */
	private StringBuilder error;

	public FamilyHistoryPreValidator()
	{
		this.error = new StringBuilder();
	}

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
		final XFamilyHistory familyHistory = (XFamilyHistory) dataObject;
		boolean result = true;
		this.error = new StringBuilder();

		// getDisease must return non-null, and only a zero-length value fails.
		if (familyHistory.getDisease().length() == 0)
		{
			this.error = this.error.append(Messages.getString("ENTREZ_MALADIE")).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
			result = false;
		}

		// The title is added at the front only when a message exists, so a valid entry leaves the
		// text empty.
		if (this.error.length() > 0)
		{
			this.error = this.error.insert(0, Messages.getString("SOMMAIRE_ANTECEDENTS_FAMILIAUX") + "\r\n");
		}

		return result;
	}

	@Override
	public String getError()
	{
		return this.error.toString();
	}

}
