/*
 * Minimal data object that pairs an integer id with a display string. toString returns the string,
 * clone copies both fields into a new instance, and equality and hashing depend only on the id.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;

public class XBaseAccessLog implements IDataObject {

	private static final long serialVersionUID = -2587353536147027832L;

	public Integer id;

	public String str;

	public XBaseAccessLog() {
	}

	@Override
	public void initialize() {
	}

	@Override
	public Integer getId() {
		return this.id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return this.str;
	}

	@Override
	public Object clone() {
		XBaseAccessLog c = new XBaseAccessLog();

		c.id = this.id;
		c.str = this.str;

		return c;
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = false;

		if (obj instanceof XBaseAccessLog) {
			if (this.getId() == null) {
				equals = super.equals(obj);
			} else {
				equals = (this.hashCode() == obj.hashCode());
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
			// The hash comes from the prefix text followed by the id, so id 7 hashes the string
			// XAccessLog7. A null id falls back to Object's identity hash.
			hashCode = ("XAccessLog" + this.getId().hashCode()).hashCode();
		}

		return hashCode;
	}
}
