/*
 * Callback for search texts; implementations must also handle the null sent for a cleared text.
 */
package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;

/**
 * Told of the data object a search text received; null when the text was cleared.
 */
public interface ISearchTextListener {

	public void objectReceived(IDataObject dataObject);

}
