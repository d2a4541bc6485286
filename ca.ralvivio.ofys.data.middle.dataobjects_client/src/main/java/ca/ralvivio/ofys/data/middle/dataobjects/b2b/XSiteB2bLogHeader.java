/*
 * Holds the metadata of one log as public fields read through getters. Only setId calls
 * setUpdated, so the other fields change without marking the object updated.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.b2b;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

import java.util.EnumSet;

/**
 * The heading of one B2B synchronisation log of a site: when it was made, who read it and when,
 * and the statuses it reports. The text itself is an XSiteB2bLog, fetched with the same id.
 */
public final class XSiteB2bLogHeader extends EditableDataObject {

	private static final long serialVersionUID = 1L;

	public Integer id;

	public Integer idSite;

	/**
	 * Time in milliseconds (UTC).
	 */
	public Long createDatetime;

	/**
	 * Time in milliseconds (UTC), null while unread.
	 */
	public Long readDatetime;

	public Integer readIdUser;

	/**
	 * A set, so a log can report several statuses at once; clone handles it being null.
	 */
	public EnumSet<XSiteB2bLogStatus> status;

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
		setUpdated();
	}

	public Integer getIdSite() {
		return idSite;
	}

	public Long getCreateDatetime() {
		return createDatetime;
	}

	public Long getReadDatetime() {
		return readDatetime;
	}

	public Integer getReadIdUser() {
		return readIdUser;
	}

	public EnumSet<XSiteB2bLogStatus> getStatus() {
		return status;
	}

	@Override
	public XSiteB2bLogHeader clone() {
		XSiteB2bLogHeader c = (XSiteB2bLogHeader) super.clone();
		c.id = this.id;
		c.idSite = this.idSite;
		c.createDatetime = this.createDatetime;
		c.readDatetime = this.readDatetime;
		c.readIdUser = this.readIdUser;
		// The set is copied so the clone's statuses can change apart from the original's; the
		// EnumSet overload of copyOf is chosen here, and it also accepts an empty set.
		c.status = this.status == null ? null : EnumSet.copyOf(this.status);
		return c;
	}
}
