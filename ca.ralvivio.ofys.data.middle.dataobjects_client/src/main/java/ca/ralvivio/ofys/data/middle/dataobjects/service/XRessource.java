/*
 * Describes a billable resource: bilingual names, a code, the set of parties responsible for
 * payment, a soft-delete flag, a creation time and a list of XRessourceDef entries. Its field
 * setters except setId call setUpdated, but adding, removing or replacing definitions does not.
 * isDirty reports a change when either the object or its definition list reports one. clone copies
 * the responsible set and deep-clones the definition list. cloneSetIdNull then turns the copy and
 * each definition into new, id-less objects that point at the copy.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.service;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocaleProvider;

import java.util.EnumSet;

public final class XRessource extends EditableDataObject implements ICompletionComboItem{

	private static final long serialVersionUID = 1L;
    /**
     * Shared by every instance and returned by getType.
     */
    public static String type = "ressource";
    
	public Integer id;
	public String nameFr;
	public String nameEn;
	public String code;
	/**
	 * Starts empty rather than null, so addResponsablePmt and removeResponsablePmt work on a
	 * freshly built object. initialize replaces it with another empty set.
	 */
	public EnumSet<XResponsablePmt> responsablePmt = EnumSet.noneOf(XResponsablePmt.class);
	public Boolean isDeleted;
	public Long createdDatetime;
	
	public IEditableDataObjectList<XRessourceDef> lstRessourceDef = new EditableDataObjectList<>();
	@Override
	public void initialize() {
		setNew();
		nameFr="";
		nameEn="";
		code="";
		responsablePmt = EnumSet.noneOf(XResponsablePmt.class);
		isDeleted=Boolean.FALSE;
		createdDatetime = DateUtil.now();
		lstRessourceDef = new EditableDataObjectList<>();
	}
	@Override
	public boolean isDirty(){
		// Both sides are checked, so a change tracked only by the definition list also makes the
		// resource dirty.
		boolean dirty = super.isDirty() || lstRessourceDef.isDirty();
		return dirty;		
	}
	@Override
	public XRessource clone(){
		XRessource c = (XRessource)super.clone();
		c.id = id;
		c.nameFr = nameFr;
		c.nameEn = nameEn;
		c.code = code;
		// EnumSet.clone gives the copy its own set, so adding or removing a party on the copy
		// leaves the source's set as it was. A null set stays null.
		c.responsablePmt = responsablePmt == null ? null : responsablePmt.clone();
		c.isDeleted = isDeleted;
		c.createdDatetime = createdDatetime;
		if (lstRessourceDef!=null){
			// The definition list is deep-cloned. When it is null, the copy's field stays as
			// super.clone left it.
			c.lstRessourceDef = lstRessourceDef.deepClone();
		}
		return c;
	}
	@Override
	public XRessource cloneSetIdNull(){
		XRessource c = clone();
		c.id = null;
		// The copy is marked new. Each definition is also reset to new with no id, and its
		// ressource back-reference is moved from the source to the copy.
		c.setNew();
		for (XRessourceDef rDef : c.lstRessourceDef){
			rDef.id = null;
			rDef.setNew();
			rDef.ressource = c;
		}

		return c;
	}
	
	@Override
	public Integer getId() {
		return id;
	}
	
	@Override
	public void setId(Integer id) {
		this.id = id;
	}
	
	public final String getNameFr() {
		return nameFr;
	}
	public final void setNameFr(String aname) {
		this.nameFr = aname;
		setUpdated();
	}
	/**
	 * Any value other than exactly "fr", including null, returns the English name.
	 */
	public final String getName(String langue) {
		if ("fr".equals(langue)){
			return nameFr;
		}else{
			return nameEn;
		}
	}
	public final String getNameEn() {
		return nameEn;
	}
	public final void setNameEn(String aname) {
		this.nameEn = aname;
		setUpdated();
	}
	public final String getCode() {
		return code;
	}
	public final void setCode(String code) {
		this.code = code;
		setUpdated();
	}
	public final EnumSet<XResponsablePmt> getResponsablePmt() {
		return responsablePmt;
	}
	public final void setResponsablePmt(EnumSet<XResponsablePmt> responsablePmt) {
		this.responsablePmt = responsablePmt;
		setUpdated();
	}
	public void removeResponsablePmt(XResponsablePmt x){
		responsablePmt.remove(x);
		setUpdated();
	}
	public void addResponsablePmt(XResponsablePmt x){
		responsablePmt.add(x);
		setUpdated();
	}
	
	public final Boolean getIsDeleted() {
		return isDeleted;
	}
	public final void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
		setUpdated();
	}
	public final Long getCreatedDatetime() {
		return this.createdDatetime;
	}
	public final void setCreatedDatetime(Long createdDatetime) {
		this.createdDatetime = createdDatetime;
		setUpdated();
	}
	
	public final IEditableDataObjectList<XRessourceDef> getRessourceDef() {
		return lstRessourceDef;
	}
	public final void setRessourceDef(
			IEditableDataObjectList<XRessourceDef> ressourceDef) {
		this.lstRessourceDef = ressourceDef;
	}
	public final void addRessourceDef(
			XRessourceDef x) {
		lstRessourceDef.add(x);
	}
	public final void removeRessourceDef(
			XRessourceDef x) {
		lstRessourceDef.remove(x);
	}
	
	@Override
	public String toString() {
		// Picks the name from LocaleProvider's current language instead of taking a language
		// argument as getName does.
		return LocaleProvider.isFrench()?nameFr:nameEn;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj == null) {
			return false;
		}
		// Only hash codes are compared, so objects with the same non-null id, or unsaved objects
		// with the same tag, are equal.
		return this.hashCode() == obj.hashCode();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
	    int hashCode = 0;
	    // Without an id, a non-null tag gives the hash, and with neither, super.hashCode is used.
	    // With id 3 the hashed string is "XRessource3".
	    if (this.getId() == null) {
	        if (getTag() == null) {
	            hashCode = super.hashCode();
	        } else {
	            hashCode = getTag().hashCode();
	        }
	    } else {
	        hashCode=("XRessource"+this.getId().hashCode()).hashCode();
	        
	    }
	    
	    return hashCode;
	}
    @Override
    public String getType() {
        return type;
    }
    @Override
    public String getText() {
        // nameFr "A" and nameEn "B" give "A/B"; a null name appears as the text "null".
        return getNameFr() +"/"+getNameEn();
    }
    @Override
    public boolean isActive() {
        // Only an explicit TRUE counts as deleted. A null isDeleted, which is the value before
        // initialize runs, counts as active.
        return !Boolean.TRUE.equals(getIsDeleted());
    }
    
}
