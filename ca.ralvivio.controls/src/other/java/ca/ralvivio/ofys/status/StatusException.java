/*
 * Wraps an IStatus in a checked exception whose message has the form "ERROR : text" and whose
 * cause is the status's exception; a null status gives a null message and cause.
 */
package ca.ralvivio.ofys.status;

public class StatusException extends Exception {

	private static final long serialVersionUID = 1L;

	private final IStatus status;

	public StatusException(IStatus status) {
		super(status == null ? null : status.getSeverity() + " : " + status.getMessage(), status == null ? null : status.getException());
		this.status = status;
	}

	public IStatus getStatus() {
		return this.status;
	}

	public static void throwNonOkToProceed(IStatus status) throws StatusException {
		if(!status.isOkToProceed())
			throw new StatusException(status);
	}

	public static void throwNewBug(String message) throws StatusException {
		throw new StatusException(new Status(IStatus.Severity.BUG, message));
	}

}
