/*
 * One read-only history entry of a changed object, giving who, when and which fields as JSON. Only
 * the id has a setter. clone is a shallow copy, and initialize does nothing.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;

/**
 * One entry of the change history of an object (e.g. an appointment): who changed it, when, and
 * the changed fields as a JSON object of field name to new value (null for a creation).
 */
public final class XModificationEntry implements IDataObject {
	private static final long serialVersionUID = 1L;

	private Integer id;
	/**
	 * Returned by getType.
	 */
	private String type;
	/**
	 * Id of the object whose change is recorded; type tells its kind.
	 */
	private Integer idObject;
	private Integer idUser;
	/**
	 * Time in milliseconds.
	 */
	private Long datetime;
	/**
	 * Field names mapped to new values as JSON, or null for a creation.
	 */
	private String updatedData;

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public Integer getIdObject() {
		return idObject;
	}

	public Integer getIdUser() {
		return idUser;
	}

	public Long getDatetime() {
		return datetime;
	}

	public String getUpdatedData() {
		return updatedData;
	}

	/**
	 * @deprecated does nothing
	 */
	@Override
	@Deprecated
	public void initialize() {
	}

	@Override
	public XModificationEntry clone() {
		try {
			// A shallow copy is enough because every field is an immutable value.
			return (XModificationEntry) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
	}

	@Override
	public String toString() {
		// Leaves out updatedData, which can be long.
		return "XModificationEntry [id=" + id + ", type=" + type + ", idObject=" + idObject + ", idUser=" + idUser + ", datetime=" + datetime + "]";
	}
}
