/*
 * Client-side city model copied to and from XCity, with id, name, deletion flag, modification
 * status and version.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.XCity;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;

public class CCity extends CEditableDataObject{

	private static final long serialVersionUID = 1L;
	
	public Integer id;
	public String name;
	/**
	 * An Integer here, unlike the Boolean deletion flags of the billing models.
	 */
	public Integer isDeleted;

	/**
	 * Leaves the fields unset, for use with convertc.
	 */
	public CCity(){}
	
	public CCity(XCity city){
		init(city);
	}
	
	private void init(XCity city){
		super.init(city);
		this.id = city.getId();
		this.name = city.getName();
		this.isDeleted = city.getIsDeleted();
		// Stored as the enum constant's name; x turns it back with ModificationStatus.valueOf,
		// which throws when the string is not such a name. A null status on city fails here.
		this.modificationStatus = city.getModificationStatus().toString();
		this.version = city.getVersion();
	}
	
	public static CCity c(XCity x)
	{
		return x == null ? null : new CCity(x); 
	}
	
	public XCity x(){
		XCity x = new XCity();
		super.x(x);
		// an id of 0 means the city is not persisted yet
		x.id = this.id == null || this.id.intValue() == 0 ? null : this.id;
		x.isDeleted = this.isDeleted;
		x.name = this.name;
		x.setModificationStatus(ModificationStatus.valueOf(this.modificationStatus));
		return x;
	}

	@Override
	public <T> CEditableDataObject convertc(T type) {
		XCity x = XCity.class.cast(type);
		init(x);
		return this;
	}

	@Override
	public XCity convertx() {
		return x();
	}
	
}
