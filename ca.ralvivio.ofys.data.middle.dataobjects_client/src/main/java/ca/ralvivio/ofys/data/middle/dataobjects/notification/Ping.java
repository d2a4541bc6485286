package ca.ralvivio.ofys.data.middle.dataobjects.notification;

/**
 * Represent a ping that the server will send to the client
 * 
 */
public final class Ping extends Command {

	private static final long serialVersionUID = 1L;

	/** Client that ping */
	private final String client;

	/**
	 * Construct a Ping with the idSession of the session calling the ping
	 * 
	 * @param client
	 * @param idSession
	 */
	public Ping(final String client, final int idSession) {
		// The int idSession is boxed, so a Ping always carries a non-null session id while its id
		// stays null.
		super(Priority.HIGH, null, idSession);
		this.client = client;
	}

	@Override
	public String toString() {
		return String.format("Ping %d %s client=%s, idSession=%s", hashCode(), getPriority(), client, getSessionId());
	}

	/**
	 * @return the client
	 */
	public String getClient() {
		return client;
	}

}
