/*
 * Editable data object for one column of a generic report, holding an id and its text content.
 * Setters mark the object updated, initialize starts it with empty content, and clone copies id
 * and content onto the inherited clone.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

public final class XGenericReportColumn extends EditableDataObject {

	private static final long serialVersionUID = 1L;

	public Integer id;
	public String content;

	/**
	 * Always returns a one-element array holding an empty string, whatever the content.
	 */
	public String[] getListText() {
		return new String[] { "" }; //$NON-NLS-1$

	}

	@Override
	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
		this.setUpdated();
	}

	public String getContent() {
		return this.content;
	}

	public void setContent(String content) {
		this.content = content;
		this.setUpdated();
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		if (obj instanceof XGenericReportColumn) {
			// Without an id the inherited equality applies; with one, equal hash codes built from
			// the class name and the id mean equal objects.
			if (this.getId() == null) {
				equals = super.equals(obj);
			} else {
				equals = this.hashCode() == obj.hashCode();
			}
		}
		return equals;
	}

	@Override
	public int hashCode() {
		int hashCode = 0;
		if (this.getId() == null) {
			hashCode = super.hashCode();
		} else {
			hashCode = ("XGenericReportColumn" + this.getId().hashCode()).hashCode(); //$NON-NLS-1$
		}
		return hashCode;
	}

	@Deprecated
	public String[] toStringArray() {
		return new String[] { "" }; //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return super.toString();
	}

	@Override
	public XGenericReportColumn clone() {

		XGenericReportColumn c = (XGenericReportColumn) super.clone();
		c.id = this.id;
		c.content = this.content;
		return c;
	}

	@Override
	public void initialize() {
		this.setNew();
		this.setContent(""); //$NON-NLS-1$
	}

}
