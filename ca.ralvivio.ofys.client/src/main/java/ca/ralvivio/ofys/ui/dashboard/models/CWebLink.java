/*
 * Converts a web link between XWebLink and its web-client copy in both directions, using getters
 * and setters on the server side. init and x() each run the base CEditableDataObject step first.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.XWebLink;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;

/**
 * Web-client copy of XWebLink (a useful link of the preferences): id, clinic (none for a shared
 * link), address and description.
 */
public class CWebLink extends CEditableDataObject {

	private static final long serialVersionUID = 1L;

	public Integer id;
	public Integer clientId;
	public String url;
	public String description;

	public CWebLink() {
	}

	public CWebLink(XWebLink x) {
		init(x);
	}

	/**
	 * Private, so outside code reinitialises through convertc, which casts and then calls this.
	 */
	private void init(XWebLink x) {
		super.init(x);
		this.id = x.getId();
		this.clientId = x.getClientId();
		this.url = x.getUrl();
		this.description = x.getDescription();
	}

	/**
	 * Builds a new XWebLink on every call.
	 */
	public XWebLink x() {
		XWebLink x = new XWebLink();
		super.x(x);
		x.setId(this.id);
		x.setClientId(this.clientId);
		x.setUrl(this.url);
		x.setDescription(this.description);
		return x;
	}

	@Override
	public <T> CEditableDataObject convertc(T type) {
		init(XWebLink.class.cast(type));
		return this;
	}

	@Override
	public XWebLink convertx() {
		return x();
	}
}
