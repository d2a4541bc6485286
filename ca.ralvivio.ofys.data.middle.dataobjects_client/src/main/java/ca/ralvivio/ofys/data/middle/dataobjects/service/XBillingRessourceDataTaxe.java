/*
 * Holds one tax line of an XBillingRessourceData: French and English names, a rate, a creation
 * time, a soft-delete flag and a back-reference to its parent. initialize sets the defaults by
 * assigning fields directly, while each public setter except setId stores its value and then calls
 * setUpdated. clone copies every field and keeps the same parent reference; cloneSetIdNull clears
 * only the copy's id. Equality and hashing follow the id.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.service;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.util1.date.DateUtil;

import java.math.BigDecimal;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

public final class XBillingRessourceDataTaxe extends EditableDataObject implements IEditableDataObjectDeleted{

	private static final long serialVersionUID = 1L;
	public Integer id;
	public String nameFr;
	public String nameEn;
	public BigDecimal taux;
	public Boolean isDeleted = Boolean.FALSE;
	public Long createdDatetime;
	/**
	 * Back-reference to the owning data object; XBillingRessourceData.clone does not reassign it
	 * on the tax copies it builds.
	 */
	public XBillingRessourceData billingRessourceData;
	
	public XBillingRessourceDataTaxe() {
		super();
	}
	@Override
	public void initialize() {
		// Fields are assigned directly rather than through setters, so no setUpdated call follows
		// setNew. The rate starts at zero and the creation time at DateUtil.now().
		setNew();
		nameFr="";
		nameEn="";
		taux = new BigDecimal(0.0);
		isDeleted=false;
		createdDatetime = DateUtil.now();
		billingRessourceData = null;
	}
	@Override
	public XBillingRessourceDataTaxe clone(){
		XBillingRessourceDataTaxe c = (XBillingRessourceDataTaxe)super.clone();
		c.id = id;
		c.nameFr = nameFr;
		c.nameEn = nameEn;
		c.taux = taux;
		c.isDeleted = isDeleted;
		c.createdDatetime = createdDatetime;
		// When the parent is null, the copy's field stays as super.clone left it.
		if (billingRessourceData!=null){
			c.billingRessourceData = billingRessourceData;
		}
		return c;
	}
	@Override
	public XBillingRessourceDataTaxe cloneSetIdNull(){
		XBillingRessourceDataTaxe c = clone();
		c.id = null;
		return c;
	}
	
	public XBillingRessourceDataTaxe(Integer id) {
		this.setId(id);
	}
	
	/**
	 * @return the id
	 */
	@Override
	public Integer getId() {
		return id;
	}
	
	/**
	 * @param id the id to set
	 */
	@Override
	public void setId(Integer id) {
		this.id = id;
	}
	
	public final XBillingRessourceData getBillingRessourceData() {
		return billingRessourceData;
	}
	
	public final void setBillingRessourceData(
			XBillingRessourceData ressourceDef) {
		this.billingRessourceData = ressourceDef;
		setUpdated();
	}
	
	public final Long getCreatedDatetime() {
		return this.createdDatetime;
	}
	
	public final String getNameFr() {
		return nameFr;
	}
	
	public final void setNameFr(String aname) {
		this.nameFr = aname;
		setUpdated();
	}
	
	/**
	 * Any value other than exactly "fr", including null or "FR", returns the English name.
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

	/**
	 * @return the taux
	 */
	public final BigDecimal getTaux() {
		return taux;
	}
	/**
	 * @param taux the taux to set
	 */
	public final void setTaux(BigDecimal taux) {
		this.taux = taux;
		setUpdated();
	}

	public final void setCreatedDatetime(Long createdDatetime) {
		this.createdDatetime = createdDatetime;
		setUpdated();
	}
	
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        // Only hash codes are compared, so two taxes with the same non-null id are equal.
        return this.hashCode() == obj.hashCode();

    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        int hashCode = 0;
        if (this.getId() == null) {
            hashCode = super.hashCode();
        } else {
            // For example, id 7 hashes the string "XBillingRessourceDataTaxe7", which is a
            // different string from the one an XBillingRessourceData with id 7 uses.
            hashCode=("XBillingRessourceDataTaxe"+this.getId().hashCode()).hashCode();

        }

        return hashCode;
    }
	
	@Override
	public final Boolean getIsDeleted() {
		return isDeleted;
	}
	
	@Override
	public final void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
		setUpdated();
	}
	
	@Override
	public String toString() {
		return ReflectionToStringBuilder.toString(this);
	}

}
