/*
 * Signals, at high priority, that a session is locked; it carries the session id and no
 * notification id.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.notification;

public final class SessionLockedNotification extends Notification {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a SessionLockedNotification
	 * 
	 * @param sessionId
	 */
	public SessionLockedNotification(final int sessionId) {
		super(Priority.HIGH, null, sessionId);
	}

	@Override
	public String toString() {
		return String.format("SessionLockedNotification [sessionId=%s]", getSessionId());
	}

}
