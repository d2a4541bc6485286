/*
 * Converts data objects to and from their integer ids: store reads getId, and restore scans the
 * collection given at construction for the first object whose id equals the argument, returning
 * null for a null or unmatched id.
 */
package ca.ralvivio.ofys.ui.controls.plugins.searchview;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;

import java.util.Collection;

public class DataObjectListAdapter implements SearchControlAdapter {

	private Collection<? extends IDataObject> list;
	
	public DataObjectListAdapter(Collection<? extends IDataObject> list) {
		this.list = list;
	}
	
	@Override
	public Integer store(Object anObject) {
		return anObject == null ? null : ((IDataObject)anObject).getId();
	}

	@Override
	public Object restore(Integer anObject) {
		if (anObject == null) {
			return null;
		}
		for (IDataObject aDataObject : list) {
			if (anObject.equals(aDataObject.getId())) {
				return aDataObject;
			}
		}
		return null;
	}

}
