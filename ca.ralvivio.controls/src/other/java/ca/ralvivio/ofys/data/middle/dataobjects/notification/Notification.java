/*
 * Serializable notification carrying a priority, an optional id and an optional session id.
 * Notifications are ordered by priority and compared for equality by hash code.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.notification;

import java.io.Serializable;

public class Notification implements Serializable, Comparable<Notification> {

	private static final long serialVersionUID = 1L;
	private final Long id;
	private final Integer sessionId;
	
	public final Long getId() {
		return id;
	}

	public static enum Priority {
		HIGH, NORMAL, LOW;
	}

	private final Priority priority;

	public Notification(Priority priority) {
		this(priority, null);
	}

	public Notification(Priority priority, Long id) {
		this(priority, id, null);
	}
	
	public Notification(Priority priority, Long id, Integer sessionId) {
		this.id = id;
		// A null priority is replaced by NORMAL, so getPriority and compareTo never see null.
		this.priority = priority == null ? Priority.NORMAL : priority;
		this.sessionId = sessionId;
	}

	public Priority getPriority() {
		return priority;
	}

	public Integer getSessionId() {
		return sessionId;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Notification))
			return false;
		Notification other = (Notification) obj;
		// Equality rests only on hashCode. This class does not override hashCode, so a plain
		// Notification equals only itself, while a subclass that overrides hashCode changes the
		// rule.
		if (this.hashCode() != other.hashCode()) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return String.format("Notification %d %s", this.hashCode(), this.getPriority());
	}

	/**
	 * Follows enum declaration order, so HIGH sorts before NORMAL and NORMAL before LOW; o must
	 * not be null.
	 */
	@Override
	public int compareTo(Notification o) {
		return this.getPriority().compareTo(o.getPriority());
	}
}
