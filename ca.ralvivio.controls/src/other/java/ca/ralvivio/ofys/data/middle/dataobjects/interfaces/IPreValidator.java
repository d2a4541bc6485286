/*
 * Checks a new data object against its original before save, delete or edition, each returning a
 * boolean, and exposes an error string for a failed check.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

public interface IPreValidator
{

	public boolean validForSave(final IEditableDataObject newDO, final IEditableDataObject originalDO);
	public boolean validForDelete(final IEditableDataObject newDO, final IEditableDataObject originalDO);
	public boolean validForEdition(final IEditableDataObject newDO, final IEditableDataObject originalDO);
	
	// si non valide. 
	public String getError();
}
