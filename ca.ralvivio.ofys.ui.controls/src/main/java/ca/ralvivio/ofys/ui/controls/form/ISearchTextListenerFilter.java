/*
 * Picks one data object out of a collection of search results.
 */
package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;

import java.util.Collection;

public interface ISearchTextListenerFilter {

	public IDataObject filter(Collection<IDataObject> result);

}
