/*
 * Editable data object for a device, holding an id, a name and a deleted flag. Every setter calls
 * setUpdated so that the change marks the object as modified, and clone copies the three fields
 * onto the superclass clone. Equality and hashing follow the id once it is set, and object
 * identity before that.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.medication;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

/**
 * A medical device or supply (fourniture) that can be prescribed in place of a drug. Equality
 * follows the id once one is set.
 */
public final class XDevice extends EditableDataObject {

	private static final long serialVersionUID = 1L;

	public Integer id;

	public String name;

	public Boolean isDeleted;

	public XDevice() {
	}

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
		setUpdated();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		setUpdated();
	}

	public Boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
		setUpdated();
	}

	public String getCompleteName() {
		return name;
	}

	@Override
	public XDevice clone() {
		XDevice c = (XDevice) super.clone();
		c.id = this.id;
		c.name = this.name;
		c.isDeleted = this.isDeleted;
		return c;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// True only when this device has an id and both hash codes agree. Two devices without ids
		// are equal only when they are the same object.
		return obj instanceof XDevice && getId() != null && this.hashCode() == obj.hashCode();
	}

	@Override
	public int hashCode() {
		if (getId() == null) {
			// Without an id the identity hash is used, so the hash changes once an id is set, and
			// a device placed in a hash set before that is no longer found by lookup afterwards.
			return System.identityHashCode(this);
		}
		// Hashes the class name followed by the id, so id 7 hashes the class name with "7"
		// appended.
		return (this.getClass().getName() + this.getId()).hashCode();
	}

	@Override
	public String toString() {
		return String.format("XDevice [id=%s, name=%s, isDeleted=%s]", id, name, isDeleted);
	}
}
