/*
 * Accepts every allergy for delete, edit and save without checking anything, so getError always
 * returns an empty string.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.prevalidator;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;

public class AllergyPreValidator implements IPreValidator
{

	/**
	 * Nothing appends to this buffer, so getError reports empty text.
	 */
	private final StringBuffer error = new StringBuffer();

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
		return true;
	}

	@Override
	public String getError()
	{
		return this.error.toString();
	}
}
