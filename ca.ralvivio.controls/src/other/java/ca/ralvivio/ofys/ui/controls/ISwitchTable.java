package ca.ralvivio.ofys.ui.controls;

/**
 * If a implementor has a boolean method called isInEdition the isDirty()
 * nor firePropertyChange method will never be called
 *
 */
public interface ISwitchTable {

	/**
	 * While this is true, the table holds edits; a successful save must make it false again.
	 */
	public boolean isInEdition();
	
	/**
	 * Calling the save method MUST switch the specified data to the NO EDITION mode
	 * @return boolean if the save has been done successfully
	 */
	public boolean save();
	
	public void cancel();
	
}
