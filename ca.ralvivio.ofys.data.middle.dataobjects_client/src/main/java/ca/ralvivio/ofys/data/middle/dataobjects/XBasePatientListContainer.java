/*
 * Base for editable containers whose id is fixed at 0. initialize marks the object new, and setId
 * ignores its argument and only marks it updated.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

public abstract class XBasePatientListContainer extends EditableDataObject {

	private static final long serialVersionUID = 1L;

	@Override
	public Integer getId() {
		return new Integer(0);
	}

	@Override
	public void initialize() {
		setNew();
	}

	@Override
	public void setId(Integer id) {
		setUpdated();
	}

}
