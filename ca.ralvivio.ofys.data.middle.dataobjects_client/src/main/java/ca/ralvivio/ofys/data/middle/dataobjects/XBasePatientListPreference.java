/*
 * A small data object with an id and a display string returned by toString. Equality and hashing
 * use object identity until an id is set and the id alone afterwards. Clone copies both fields
 * into a new instance.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;

public class XBasePatientListPreference implements IDataObject {

	private static final long serialVersionUID = -2885107435403642063L;

	public Integer id;

	public String str;

	public void initialize() {
		// Do nothing
	}
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id ;
	}

	@Override
	public String toString() {
		return str;
	}

	@Override
	public Object clone() {
		XBasePatientListPreference c = new XBasePatientListPreference();
		c.id = id;
		c.str = str;
		return c;
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		if (obj instanceof XBasePatientListPreference) {
			if (getId() == null)
				equals = super.equals(obj);
				else
					equals = (hashCode() == obj.hashCode());
		}
		return equals;
	}

	@Override
	public int hashCode() {
		int hashCode = 0;
		if (getId() == null)
			hashCode = super.hashCode();
		else
			hashCode = ("XPatientListPreference" + getId().hashCode()).hashCode();
		return hashCode;
	}

}
