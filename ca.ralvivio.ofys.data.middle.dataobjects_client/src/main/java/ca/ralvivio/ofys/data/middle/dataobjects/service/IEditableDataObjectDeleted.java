/*
 * Adds a Boolean soft-delete flag, with a getter and a setter, to the editable data object
 * contract; XBilledRessourcePaid implements it.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.service;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObject;

public interface IEditableDataObjectDeleted extends IEditableDataObject {

    Boolean getIsDeleted();

    public void setIsDeleted(Boolean delete);

}
