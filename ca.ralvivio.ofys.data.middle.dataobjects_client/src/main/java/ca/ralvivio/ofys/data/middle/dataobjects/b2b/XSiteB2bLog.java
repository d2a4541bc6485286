/*
 * Holds a log's id and text. Only setId calls setUpdated; data is a public field with a getter
 * only, so it is filled by direct assignment, which marks nothing changed.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.b2b;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

/**
 * The text of one B2B synchronisation log of a site (see XSiteB2bLogHeader, same id).
 */
public final class XSiteB2bLog extends EditableDataObject {

	private static final long serialVersionUID = 1L;

	public Integer id;

	public String data;

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
		setUpdated();
	}

	public String getData() {
		return data;
	}

	@Override
	public XSiteB2bLog clone() {
		XSiteB2bLog c = (XSiteB2bLog) super.clone();
		c.id = this.id;
		c.data = this.data;
		return c;
	}
}
