package ca.ralvivio.ofys.data.dataaccess.callback;

import ca.ralvivio.ofys.status.IStatus;

public interface IStatusHandler {
	public enum State {
		/**
		 * Could not handle the status.  There was a problem or something
		 */
		NOT_HANDLED,
		
		/**
		 * Was able to handle the status and has taken some action
		 */
		HANDLED,
		
		/**
		 * Was able to handle the status.
		 * This is a strong positive like a <em>Yes</em>.
		 */
		HANDLED_POSITIVE,
		
		/**
		 * Was able to handle the status.
		 * This is a strong negative like a <em>No</em>.
		 */
		HANDLED_NEGATIVE;
	}
	
	/**
	 * Callers shown here return NOT_HANDLED for a null status; only question answers yield
	 * HANDLED_POSITIVE or HANDLED_NEGATIVE.
	 */
	public State handle(IStatus status);

}
