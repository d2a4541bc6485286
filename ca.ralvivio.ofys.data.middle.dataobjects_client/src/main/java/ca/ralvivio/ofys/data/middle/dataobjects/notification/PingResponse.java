package ca.ralvivio.ofys.data.middle.dataobjects.notification;

/**
 * Object replying the confirmation of client presence
 * 
 */
public final class PingResponse extends Notification {

	private static final long serialVersionUID = 1L;

	/** reference to the ping object that is send via signal */
	private final Ping ping;

	/**
	 * Construct the PingResponse given the client ping
	 * 
	 * @param ping
	 */
	public PingResponse(final Ping ping) {
		// HIGH like the Ping it answers; ping may be null, is only stored, and toString prints it
		// through Ping.toString.
		super(Priority.HIGH);
		this.ping = ping;
	}

	/**
	 * Gets the server local ping object
	 * 
	 * @return the ping
	 */
	public Ping getPing() {
		return ping;
	}

	@Override
	public String toString() {
		return String.format("PingResponse %d %s %s", hashCode(), getPriority(), getPing());
	}

}
