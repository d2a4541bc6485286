package ca.ralvivio.ofys.data.middle.dataobjects.notification;

/**
 * Represent a all notification who represent a command
 * 
 */
public abstract class Command extends Notification {

	private static final long serialVersionUID = 1L;

	/**
	 * 
	 * @param priority
	 */
	public Command(Priority priority) {
		// Adds no state of its own; a null priority still falls back to NORMAL in Notification,
		// and id and session id may be null.
		super(priority);
	}

	/**
	 * 
	 * @param id
	 * @param priority
	 * @param idSession
	 */
	public Command(final Priority priority, final Long id, final Integer idSession) {
		super(priority, id, idSession);
	}

	/**
	 * 
	 * @param priority
	 * @param id
	 */
	public Command(final Priority priority, final Long id) {
		super(priority, id);
	}

}
