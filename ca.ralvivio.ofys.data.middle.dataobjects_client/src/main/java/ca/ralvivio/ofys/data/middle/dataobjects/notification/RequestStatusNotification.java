/*
 * Carries a high-priority status for a request, with the client uid, a url and a channel name,
 * alongside the id and session id kept by Notification. Fields are fixed at construction and are
 * not checked for null.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.notification;

import ca.ralvivio.ofys.status.IStatus;

public final class RequestStatusNotification extends Notification {

	private static final long serialVersionUID = 1L;
	private final IStatus status;
	private final String clientUid;
	private final String url;
	private final String channelName;

	/**
	 * Constructs a request status notification
	 * 
	 * @param status
	 */
	public RequestStatusNotification(final Long l, final Integer sessionId, final IStatus status, final String clientUid, final String url,
			final String channelName) {
		// The three-argument parent constructor leaves the client id null until setClientId is
		// called.
		super(Priority.HIGH, l, sessionId);
		this.status = status;
		this.clientUid = clientUid;
		this.url = url;
		this.channelName = channelName;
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
	 * @see #url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @return the channelName
	 */
	public String getChannelName() {
		return channelName;
	}

	@Override
	public String toString() {
		return String.format("RequestStatusNotification [sessionId=%s]", getSessionId());
	}

}
