package ca.ralvivio.ofys.ui.controls;

/**
 * Symbolic name for new actions in OFYS module
 *
 */

public interface IFmedxAction {
	
	/**
	 * save reports success as a boolean, while cancel returns nothing.
	 */
	public boolean save();
	
	public void cancel();

}
