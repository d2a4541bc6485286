/*
 * Client model of a province, converted to and from XProvince through init, x and the convertc and
 * convertx pair.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.XProvince;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;

public class CProvince extends CEditableDataObject {

	private static final long serialVersionUID = 1L;

	public Integer id;
	public String name;
	public Integer isDeleted;

	public CProvince() {
		
	}

	public CProvince(XProvince prov) {
		init(prov);
	}

	private void init(XProvince prov) {
		super.init(prov);
		this.id = prov.getId();
		this.name = prov.getName();
		this.isDeleted = prov.getIsDeleted();
		// The modification status is kept in its string form.
		this.modificationStatus = prov.getModificationStatus().toString();
		this.version = prov.getVersion();

	}

	public static CProvince c(XProvince x) {
		return x == null ? null : new CProvince(x);
	}
	
	public XProvince x() {
		XProvince x = new XProvince();
		super.x(x);
		// An id of null or 0 is sent as null, so a province with id 0 goes out with no id; any
		// other value, such as 5, is kept.
		x.id = this.id == null || this.id.intValue() == 0 ? null : this.id;
		x.isDeleted = this.isDeleted;
		x.name = this.name;

		return x;
	}

	public <T> CEditableDataObject convertc(T arg) {
		XProvince x = XProvince.class.cast(arg);
		init(x);
		return this;
	}
	
	public XProvince convertx() {
		return x();
	}


}
