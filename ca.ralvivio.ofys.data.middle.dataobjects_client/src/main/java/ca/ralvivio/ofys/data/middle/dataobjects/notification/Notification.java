package ca.ralvivio.ofys.data.middle.dataobjects.notification;

import java.io.Serializable;

/**
 * Represent a notification sendable by the server to the client
 * 
 */
public class Notification implements Serializable, Comparable<Notification> {

	/**
	 * The serial version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * <ul>
	 * Defines a Notification priority
	 * <li>{@link #HIGH}</li>
	 * <li>{@link #NORMAL}</li>
	 * <li>{@link #LOW}</li>
	 * </ul>
	 */
	public static enum Priority {
		/**
		 * Declaration order is the sort order used by compareTo, so reordering these constants
		 * changes which notifications come first.
		 */
		HIGH, NORMAL, LOW;
	}

	/**
	 * Unique id of the notification
	 */
	private final Long id;

	/** The id of the session that asks for the notification if it concerns only one */
	private Integer sessionId;

	/** The client id sending notification */
	private Integer clientId;

	/** Priority of the message */
	private final Priority priority;

	/** Dot not set this property unless you know since you should know what your are doing <img src='wink.gif'/> */
	protected boolean useSerializationUtils = false;

	public final Long getId() {
		return this.id;
	}

	/**
	 * Constructs a basic Notification
	 * 
	 * @param priority
	 */
	public Notification(final Priority priority) {
		this(priority, null);
	}

	/**
	 * Constructs a basic Notification
	 * 
	 * @param priority
	 * @param id
	 */
	public Notification(final Priority priority, final Long id) {
		this(priority, id, null);
	}

	/**
	 * Constructs a basic Notification
	 * 
	 * @param priority
	 * @param id
	 * @param sessionId
	 */
	public Notification(final Priority priority, final Long id, final Integer sessionId) {
		this.id = id;
		// A null priority becomes NORMAL, so getPriority and compareTo never see null.
		this.priority = priority == null ? Priority.NORMAL : priority;
		this.sessionId = sessionId;
	}

	/**
	 * Constructs a basic Notification
	 * 
	 * @param priority
	 * @param id
	 * @param sessionId
	 * @param cId
	 */
	public Notification(final Priority priority, final Long id, final Integer sessionId, final Integer cId) {
		// Same defaulting as the three-argument constructor; this is the only constructor that
		// sets clientId.
		this.id = id;
		this.priority = priority == null ? Priority.NORMAL : priority;
		this.sessionId = sessionId;
		this.clientId = cId;
	}

	/**
	 * Gets the priority
	 * 
	 * @return the priority
	 */
	public Priority getPriority() {
		return priority;
	}

	/**
	 * @return the sessionId
	 */
	public Integer getSessionId() {
		return sessionId;
	}

	/**
	 * @param sessionId
	 *            the sessionId to set
	 */
	public void setSessionId(Integer sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * 
	 * @return the clientId
	 */
	public Integer getClientId() {
		return this.clientId;
	}

	/**
	 * 
	 * @param clientId
	 */
	public void setClientId(Integer clientId) {
		this.clientId = clientId;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof Notification)) {
			return false;
		}
		Notification other = (Notification) obj;
		// Equality rests on hashCode alone, so a subclass that overrides hashCode defines equality
		// as well; id, session, client and priority are not compared.
		if (hashCode() != other.hashCode()) {
			return false;
		}
		return true;
	}

	/**
	 * @return the useSerializationUtils
	 */
	public boolean isUseSerializationUtils() {
		return useSerializationUtils;
	}

	/**
	 * @param useSerializationUtils
	 *            the useSerializationUtils to set
	 */
	public void setUseSerializationUtils(boolean useSerializationUtils) {
		this.useSerializationUtils = useSerializationUtils;
	}

	@Override
	public String toString() {
		return String.format("Notification %d %s", hashCode(), getPriority());
	}

	/**
	 * compares against its priority
	 * 
	 * @see Priority#compareTo(Enum)
	 */
	@Override
	public int compareTo(final Notification o) {
		// Orders by enum declaration, so HIGH sorts before NORMAL before LOW; a null argument
		// throws NullPointerException.
		return getPriority().compareTo(o.getPriority());
	}
}
