package ca.ralvivio.ofys.data.middle.dataobjects.notification;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;

/**
 * A simple notification when a dataObject is updated
 * 
 */
public final class DataObjectUpdatedNotification extends Notification {

	private static final long serialVersionUID = 1L;

	/** An instance of the dataobject that was updated */
	private IDataObject dataObject;

	/**
	 * These priority-only constructors leave dataObject null, so hashCode falls back to the
	 * inherited identity hash.
	 */
	public DataObjectUpdatedNotification(Priority priority, Long id, Integer sessionId) {
		super(priority, id, sessionId);
	}

	public DataObjectUpdatedNotification(Priority priority, Long id) {
		super(priority, id);
	}

	public DataObjectUpdatedNotification(Priority priority) {
		super(priority);
	}

	/**
	 * Construct a notification message for this kind of notification
	 *
	 * @param dataObject
	 */
	public DataObjectUpdatedNotification(final IDataObject dataObject) {
		// Chains to the three-argument form, so the priority is always NORMAL and id and session
		// id stay null.
		this(dataObject, null);
	}

	/**
	 * Construct a notification message for this kind of notification
	 *
	 * @param dataObject
	 * @param id
	 */
	public DataObjectUpdatedNotification(final IDataObject dataObject, final Long id) {
		this(dataObject, id, null);
	}

	/**
	 * Construct a notification message for this kind of notification
	 *
	 * @param dataObject
	 * @param id
	 * @param sessId
	 */
	public DataObjectUpdatedNotification(final IDataObject dataObject, final Long id, final Integer sessId) {
		super(Priority.NORMAL, id, sessId);
		this.dataObject = dataObject;
	}

	/**
	 * Construct a notification message for this kind of notification
	 *
	 * @param dataObject
	 * @param id
	 * @param sessId
	 * @param cId
	 */
	public DataObjectUpdatedNotification(final IDataObject dataObject, final Long id, final Integer sessId, final Integer cId) {
		// The only constructor here that also sets the client id; the others leave it null until
		// setClientId is called.
		super(Priority.NORMAL, id, sessId, cId);
		this.dataObject = dataObject;
	}

	public IDataObject getObject() {
		return dataObject;
	}

	@Override
	public String toString() {
		return String.format("DataObjectUpdatedNotification clientId=%s hashCode=%d dataObject=%s", getClientId(), hashCode(), dataObject);
	}

	/**
	 * Returns a hashCode for this object. If the internal dataObject is here, we use its hashcode, if not then the inherited hashCode is fine as
	 * it is.
	 * 
	 */
	@Override
	public int hashCode() {
		// Two notifications wrapping the same dataObject hash alike and, through the inherited
		// equals, count as equal even with different ids or sessions.
		if (dataObject == null) {
			return super.hashCode();
		}
		return dataObject.hashCode();
	}

}
