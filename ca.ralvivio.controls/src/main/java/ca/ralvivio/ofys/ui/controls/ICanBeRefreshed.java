package ca.ralvivio.ofys.ui.controls;

/**
 * When an ICanBeRefreshed object is refreshed no enforcement is done!
 */

public interface ICanBeRefreshed {

	/**
	 * Refresh refreshable but it must not call an enforcement method like
	 * doSave
	 * @param cause is used to avoid cyclic calling due to non synchronization
	 */
	public void refresh(Object cause);
	
}
