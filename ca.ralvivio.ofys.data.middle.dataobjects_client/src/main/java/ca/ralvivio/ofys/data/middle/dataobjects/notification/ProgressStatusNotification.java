/*
 * Carries a high-priority progress report: a status, a client uid, a message, a channel name and
 * an item and over pair, along with the id, session id and client id kept by Notification. All
 * fields are set once in the constructor and only read afterward, and none of them is checked for
 * null.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.notification;

import ca.ralvivio.ofys.status.IStatus;

public final class ProgressStatusNotification extends Notification {

	private static final long serialVersionUID = 1L;

	private final IStatus status;
	private final String clientUid;
	private final String message;
	private final Integer item;
	private final Integer over;
	private final String channelName;

	/**
	 * Constructs a progress status notification
	 * 
	 * @param status
	 */
	public ProgressStatusNotification(final Long l, final Integer sessionId, final Integer clientId, final IStatus status, final String clientUid,
			final String msg, final String cn, final Integer i, final Integer o) {
		// The four-argument parent constructor is used so that the client id is filled in here,
		// which the request status notification leaves empty.
		super(Priority.HIGH, l, sessionId, clientId);
		this.status = status;
		this.clientUid = clientUid;
		this.message = msg;
		this.item = i;
		this.over = o;
		this.channelName = cn;
	}

	public IStatus getStatus() {
		return status;
	}

	/**
	 * @return the clientUid
	 */
	public String getClientUid() {
		return clientUid;
	}

	/**
	 * 
	 * @return
	 * @see #message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @return the item
	 */
	public Integer getItem() {
		return item;
	}

	/**
	 * @return the over
	 */
	public Integer getOver() {
		return over;
	}

	/**
	 * @return the channelName
	 */
	public String getChannelName() {
		return channelName;
	}

	@Override
	public String toString() {
		// Only the session id shows in this text, so log output shows none of the progress fields.
		return String.format("RequestStatusNotification [sessionId=%s]", getSessionId());
	}

}
