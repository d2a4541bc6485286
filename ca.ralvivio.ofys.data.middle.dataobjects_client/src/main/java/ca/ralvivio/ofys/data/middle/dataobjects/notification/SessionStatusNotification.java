/*
 * Carries a high-priority status for a session, with optional routing and range data: a client
 * uid, a channel name, a whatToDo code, start and end values, a site id and an asking session id.
 * The short constructor fills only the status and sets whatToDo to 2 with every other extra field
 * null; the long one sets each field, including the inherited serialization flag. Nothing is
 * checked for null.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.notification;

import ca.ralvivio.ofys.status.IStatus;

public final class SessionStatusNotification extends Notification {

    private static final long serialVersionUID = 1L;
    private final IStatus status;
    private final String clientUid;
    private final String channelName;
    private final int whatToDo;
    private final Integer start;
    private final Integer end;
    private final Integer idSite;
    private final Integer idAskingSession;

    /**
     * Constructs a session status notification
     * 
     * @param status
     */
    public SessionStatusNotification(final Long l, final Integer sessionId, final IStatus status) {
	super(Priority.HIGH, l, sessionId);
	this.status = status;
	this.clientUid = null;
	this.channelName = null;
	// Callers of the short constructor always get whatToDo 2 and cannot choose another value.
	this.whatToDo = 2;
	this.start = null;
	this.end = null;
	this.idSite = null;
	this.idAskingSession = null;
    }

    /**
     * Constructs a session status notification
     * 
     * @param status
     */
    public SessionStatusNotification(final Long l, final Integer sessionId, final IStatus status, final String clientUid, final String channelName, final boolean serUtils, final int whatToDo,
	    final Integer start, final Integer end, final Integer ids, final Integer ida) {
	// Only the id and session id reach Notification, so the client id stays null unless
	// setClientId is called later.
	super(Priority.HIGH, l, sessionId);
	this.status = status;
	this.clientUid = clientUid;
	this.channelName = channelName;
	// No parent constructor takes this flag, so the inherited protected field is set directly
	// after super returns.
	this.useSerializationUtils = serUtils;
	this.whatToDo = whatToDo;
	this.start = start;
	this.end = end;
	this.idSite = ids;
	this.idAskingSession = ida;
    }

    public final IStatus getStatus() {
	return status;
    }

    /**
     * @return the clientUid
     */
    public final String getClientUid() {
	return clientUid;
    }

    /**
     * @return the channelName
     */
    public final String getChannelName() {
	return channelName;
    }

    public int getWhatToDo() {
	return whatToDo;
    }

    public Integer getStart() {
	return start;
    }

    public Integer getEnd() {
	return end;
    }

    public Integer getIdSite() {
	return idSite;
    }

    public Integer getIdAskingSession() {
	return idAskingSession;
    }

    @Override
    public String toString() {
	return String.format("SessionStatusNotification [sessionId=%s]", getSessionId());
    }
}
