/*
 * Checked exception marking a DSQ operation the user cancelled, with or without a message.
 */
package ca.ralvivio.ofys.client.modules.dsq;

/**
 * The user cancelled a DSQ operation (signature or candidate dialog, progress monitor).
 */
public class CancelException extends Exception {
	private static final long serialVersionUID = 1L;

	public CancelException() {
		super();
	}

	public CancelException(String message) {
		super(message);
	}
}
