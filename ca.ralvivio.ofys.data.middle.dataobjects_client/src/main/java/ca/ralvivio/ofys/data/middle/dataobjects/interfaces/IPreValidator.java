/*
 * Checks a change before save, delete or edit, given the edited and previous EditableDataObject;
 * getError gives the message text.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

public interface IPreValidator {
	boolean validForSave(EditableDataObject eObject, EditableDataObject oldObject);
	boolean validForDelete(EditableDataObject eObject, EditableDataObject oldObject);
	boolean validForEdition(EditableDataObject eObject, EditableDataObject oldObject);
	String getError();
}
