/*
 * Checked exception that marks a task the user cancelled, kept apart from a real failure.
 */
package ca.ralvivio.ofys.ui.controls;

/**
 * Thrown when the user cancels a running task; callers stop quietly without an error message.
 */
public class CancelException extends Exception {

	private static final long serialVersionUID = 1L;

	public CancelException() {
		super();
	}
}
