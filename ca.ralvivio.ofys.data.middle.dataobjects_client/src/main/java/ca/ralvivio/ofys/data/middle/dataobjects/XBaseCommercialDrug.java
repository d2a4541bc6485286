/*
 * Holds an id, a display string and an optional generic drug link, with the display string also
 * serving as its search text. Equality and hashing go by the id once set and by object identity
 * while it is null.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ISearchTextObject;

/**
 * Pairs an id with a display string and can point to a generic drug.
 */
public class XBaseCommercialDrug implements IDataObject, ISearchTextObject {
	private static final long serialVersionUID = 3864118291957993827L;

	public Integer id;

	public String str;

	public XBaseGenericDrug genericDrug;

	public XBaseCommercialDrug() {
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

	public void setGenericDrug(XBaseGenericDrug baseDrug) {
		this.genericDrug = baseDrug;
	}

	public XBaseGenericDrug getGenericDrug() {
		return this.genericDrug;
	}

	@Override
	public String getSearchText() {
		// Delegates to toString, so search text is the raw str, null when unset.
		return this.toString();
	}

	@Override
	public String toString() {
		return this.str;
	}

	@Override
	public Object clone() {
		XBaseCommercialDrug c = new XBaseCommercialDrug();

		c.id = this.id;
		c.str = this.str;
		// Shallow copy: both objects share one generic drug instance.
		c.genericDrug = this.genericDrug;

		return c;
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = false;

		if (obj instanceof XBaseCommercialDrug) {
			if (this.getId() == null) {
				equals = super.equals(obj);
			} else {
				// With an id set, objects match when their id-derived hash codes agree.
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
			// For id 7 this hashes the string "XCommercialDrug7", not the bare integer.
			hashCode = ("XCommercialDrug" + this.getId().hashCode()).hashCode();
		}

		return hashCode;
	}
}
