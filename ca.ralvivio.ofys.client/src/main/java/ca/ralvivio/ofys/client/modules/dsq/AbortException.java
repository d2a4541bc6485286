/*
 * Checked exception for a DSQ operation that stopped on an error, so callers must catch or declare
 * it; it can carry a message for the user, a cause, or both.
 */
package ca.ralvivio.ofys.client.modules.dsq;

/**
 * A DSQ operation stopped on an error (DSQ disabled, no session, no signature, failed request);
 * the message is shown to the user.
 */
public class AbortException extends Exception {
	private static final long serialVersionUID = 1L;

	public AbortException(String message) {
		super(message);
	}

	/**
	 * With only a cause, Throwable sets the message to cause.toString().
	 */
	public AbortException(Throwable cause) {
		super(cause);
	}

	public AbortException(String message, Throwable cause) {
		super(message, cause);
	}
}
