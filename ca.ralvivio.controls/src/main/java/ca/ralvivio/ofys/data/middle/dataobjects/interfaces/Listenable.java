package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

/**
 * Interface for DataObject (EditableDataObject specifically) to define
 * classes that would like to monitor (and listen to) changes made
 * in the object.
 * 
 * See the ListenableList and ListenableSet
 */
public interface Listenable {

	/**
	 * Enable or disable the change listening (it is enabled by default)
	 * @param enable true to listen to changes, false to ignore changes
	 */
	public void setListenerEnabled(boolean enable);
	
	/**
	 * @return true if the listener is enabled
	 */
	public boolean isListenerEnabled();
	
}
