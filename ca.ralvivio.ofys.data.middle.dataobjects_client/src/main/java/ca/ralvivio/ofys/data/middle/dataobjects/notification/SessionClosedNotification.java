/*
 * Signals, at high priority, that a session has closed; only the session id and an optional
 * notification id are carried.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.notification;

public final class SessionClosedNotification extends Notification {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a SessionClosedNotification
	 * 
	 * @param sessionId
	 */
	public SessionClosedNotification(final int sessionId) {
		// No id is given here, so getId returns null; the int session id is boxed into the Integer
		// field.
		super(Priority.HIGH, null, sessionId);
	}

	/**
	 * Constructs a SessionClosedNotification
	 * 
	 * @param l
	 * @param sessionId
	 */
	public SessionClosedNotification(final Long l, final Integer sessionId) {
		super(Priority.HIGH, l, sessionId);
	}

	@Override
	public String toString() {
		return String.format("SessionClosedNotification [sessionId=%s]", getSessionId());
	}

}
