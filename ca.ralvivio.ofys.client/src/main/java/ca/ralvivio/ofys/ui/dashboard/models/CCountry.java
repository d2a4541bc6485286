/*
 * Wraps a country record from the data layer into an editable client model and back. The copying
 * constructor and convertc both fill the fields from an XCountry through init, and x() builds a
 * fresh XCountry from the current fields.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.XCountry;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;

public class CCountry extends CEditableDataObject {

	private static final long serialVersionUID = 1L;

	public CCountry() {
		
	}

	public CCountry(XCountry country) {
		init(country);
	}

	private void init(XCountry country) {
		super.init(country);
		id = country.getId();
		name = country.getName();
		isDeleted = country.getIsDeleted();
		modificationStatus = country.getModificationStatus().toString();
		version = country.getVersion();
		
	}
	
	public static CCountry c(XCountry x) {
		if(x == null) {
			return null;
		} else {
			return new CCountry(x);
		}
	}
	
	public XCountry x() {
		XCountry x = new XCountry();
		super.x(x);
		// An id of 0 counts as no id: id 0 or null gives x.id null, while id 5 stays 5.
		x.id = (id != null && id != 0) ? id : null;
		x.isDeleted = isDeleted;
		x.name = name;
		return x;
	}
	
	@Override
	public <T> CEditableDataObject convertc(T type) {
		XCountry x = XCountry.class.cast(type);
		init(x);
		return this;
	}

	@Override
	public XCountry convertx() {
		return x();
	}

	public Integer id;
	public String name;
	public Integer isDeleted;

}
