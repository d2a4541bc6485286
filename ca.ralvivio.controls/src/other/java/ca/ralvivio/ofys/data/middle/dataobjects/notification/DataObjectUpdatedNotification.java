/*
 * Wraps an IDataObject in a Notification whose priority is always NORMAL. The chained constructors
 * let the id and session id default to null.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.notification;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;

public class DataObjectUpdatedNotification extends Notification {

	private static final long serialVersionUID = 1L;

	private final IDataObject dataObject;

	public DataObjectUpdatedNotification(IDataObject dataObject) {
		this(dataObject, null);
	}

	public DataObjectUpdatedNotification(IDataObject dataObject, Long id) {
		this(dataObject, id, null);
	}
	
	public DataObjectUpdatedNotification(IDataObject dataObject, Long id, Integer sessId) {
		super(Priority.NORMAL, id, sessId);
		this.dataObject = dataObject;
	}

	public IDataObject getObject() {
		return dataObject;
	}

	@Override
	public String toString() {
		return String.format("DataObjectUpdatedNotification %d %s", this.hashCode(), dataObject);
	}
	
	/**
	 * Returns the wrapped object's hash, so Notification.equals treats two notifications around
	 * equal-hash objects as equal whatever their ids. With a null object it falls back to the
	 * identity hash.
	 */
	@Override
	public int hashCode() {
		if (dataObject == null) return super.hashCode();
		return dataObject.hashCode();
	}
}
