package ca.ralvivio.ofys.data.middle.dataobjects.notification;

/**
 * Represent a message sent to the client by the server
 * 
 * 
 */
public final class Message extends Notification {

	private static final long serialVersionUID = 1L;

	/** The message text content */
	private final String text;

	/**
	 * Constructs a Message with the priority at the defined level
	 * 
	 * @param message
	 * @param priority
	 */
	public Message(final String message, final Priority priority) {
		super(priority);
		this.text = message;
		// Checked after super, so a null text fails only after the base part is built; a null
		// priority is accepted and becomes NORMAL.
		if (this.text == null) {
			throw new IllegalArgumentException("text cant be null");
		}
	}

	/**
	 * Gets the text! Yummy!
	 * 
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return String.format("Notification %d %s %s", hashCode(), getPriority(), text);
	}

}
