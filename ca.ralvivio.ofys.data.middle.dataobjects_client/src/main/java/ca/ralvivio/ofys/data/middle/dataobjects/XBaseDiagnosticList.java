/*
 * Minimal data object holding an id, a code and a display string. toString returns the string
 * while getSearchText returns the code, so search matching works on the code rather than the
 * visible text. clone copies all three fields into a new instance, and equals and hashCode follow
 * the id.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ISearchTextObject;

public class XBaseDiagnosticList implements IDataObject, ISearchTextObject {
	private static final long serialVersionUID = -7447612488407154334L;

	public Integer id;

	public String code;

	public String str;

	public XBaseDiagnosticList() {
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

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public String getSearchText() {
		return this.getCode();
	}

	@Override
	public Object clone() {
		XBaseDiagnosticList c = new XBaseDiagnosticList();

		c.id = this.id;
		c.str = this.str;
		c.code = this.code;

		return c;
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = false;

		if (obj instanceof XBaseDiagnosticList) {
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
			// For example, id 6 hashes the string XAllergyList6. Without an id, Object's identity
			// hash is used instead.
			hashCode = ("XAllergyList" + this.getId().hashCode()).hashCode();
		}

		return hashCode;
	}
}
