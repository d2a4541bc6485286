/*
 * Base for editable client objects kept in an ordered chain. COrderedDataObjectList fills order
 * with the position, and subclasses define setNext.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.OrderedDataObject;

public abstract class COrderedDataObject extends CEditableDataObject {

    
    private static final long serialVersionUID = 1L;

	public Integer order;

    public abstract void setNext(COrderedDataObject next);

	protected void init(OrderedDataObject o) {
		super.init(o);
	}
}
