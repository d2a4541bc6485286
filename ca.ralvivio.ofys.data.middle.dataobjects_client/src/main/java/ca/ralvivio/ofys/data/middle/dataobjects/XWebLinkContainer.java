/*
 * Wraps the clinic's link list so the editor can load, clone and save it as one object; it is
 * dirty when its own status is dirty or when the list reports a change.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;

/**
 * The web links of the clinic, edited and saved together (WebLinkEditor). It is dirty as soon as
 * one link is new, changed or deleted.
 */
public final class XWebLinkContainer extends EditableDataObject {
	private static final long serialVersionUID = 1L;

	private EditableDataObjectList<XWebLink> webLinks = new EditableDataObjectList<XWebLink>();

	public EditableDataObjectList<XWebLink> getWebLinks() {
		return webLinks;
	}

	/**
	 * A null argument is replaced by an empty list, so webLinks is never null and isDirty and
	 * clone can use it without a check; this setter does not call setUpdated.
	 */
	public void setWebLinks(EditableDataObjectList<XWebLink> webLinks) {
		this.webLinks = webLinks == null ? new EditableDataObjectList<XWebLink>() : webLinks;
	}

	@Override
	public boolean isDirty() {
		return super.isDirty() || webLinks.isDirty();
	}

	/**
	 * The container has no id of its own.
	 */
	@Override
	public Integer getId() {
		return null;
	}

	@Override
	public void setId(Integer id) {
	}

	@Override
	public XWebLinkContainer clone() {
		XWebLinkContainer c = (XWebLinkContainer) super.clone();
		c.webLinks = this.webLinks.deepClone();
		return c;
	}
}
