/*
 * Accepts every life habit for delete, edit and save without checking anything, so getError always
 * returns an empty string.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.prevalidator;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;

public class LifeHabitPreValidator implements IPreValidator
{

	/**
	 * Nothing appends to this builder, so it stays empty for the object's lifetime.
	 */
	private final StringBuilder error = new StringBuilder();

	public LifeHabitPreValidator()
	{}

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
		return (this.error == null ? "" : this.error.toString()); //$NON-NLS-1$
	}
}
