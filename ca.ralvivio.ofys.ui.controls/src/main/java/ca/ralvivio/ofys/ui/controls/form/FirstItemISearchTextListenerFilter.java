/*
 * Chooses the first element that the iterator of the found objects returns, or null when the
 * collection is null or empty.
 */
package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;

import java.util.Collection;

public class FirstItemISearchTextListenerFilter implements ISearchTextListenerFilter {

	@Override
	public IDataObject filter(Collection<IDataObject> foundObjects) {
		if(foundObjects == null) {
			return null;
		}
		if(foundObjects.isEmpty()) {
			return null;
		}
		return foundObjects.iterator().next();
	}

}
