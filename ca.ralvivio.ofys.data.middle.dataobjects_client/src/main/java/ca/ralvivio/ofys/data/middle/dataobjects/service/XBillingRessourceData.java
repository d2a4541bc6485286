/*
 * Holds one priced entry for a billing resource: a price, a discount, a note, a creation time, a
 * soft-delete flag, a link to its XBillingRessource and a list of XBillingRessourceDataTaxe
 * children. Every setter except setId and setBillingRessourceDataTaxes stores its value and then
 * calls setUpdated. clone copies the scalar fields, keeps the same XBillingRessource reference and
 * clones each tax into the copy's list. cloneSetIdNull builds on clone and then clears the ids of
 * the copy and of its taxes. Equality and hashing follow the id.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.service;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.util1.date.DateUtil;

import java.math.BigDecimal;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

public final class XBillingRessourceData extends EditableDataObject implements IEditableDataObjectDeleted{

	private static final long serialVersionUID = 1L;
	public Integer id;
	
	public BigDecimal prix;
	public BigDecimal escompte;
	public Boolean isDeleted = Boolean.FALSE;
	public Long createdDatetime;
	public String note;
	
	public XBillingRessource billingRessource;
	/**
	 * Starts as an empty list. clone iterates it with no null check, so setting it to null makes
	 * clone throw a NullPointerException. Replacing it through setBillingRessourceDataTaxes does
	 * not call setUpdated.
	 */
	public IEditableDataObjectList<XBillingRessourceDataTaxe> billingRessourceDataTaxes = new EditableDataObjectList<>();
	
	public XBillingRessourceData() {
		super();
	}
	@Override
	public XBillingRessourceData clone(){
		XBillingRessourceData c = (XBillingRessourceData)super.clone();
		c.id = id;
		c.prix = prix;
		c.escompte = escompte;
		c.note = note;
		if (billingRessource!=null){
			c.billingRessource = billingRessource;
		}
		// Each tax goes through its own clone before it is added to the copy's list, while the
		// parent XBillingRessource above is shared by reference.
		for (XBillingRessourceDataTaxe taxe : billingRessourceDataTaxes){
			XBillingRessourceDataTaxe xbrdt = taxe.clone();
			c.billingRessourceDataTaxes.add(xbrdt);
		};
		c.createdDatetime = createdDatetime;
		c.isDeleted = isDeleted;
		return c;
	}
	@Override
	public XBillingRessourceData cloneSetIdNull(){
		XBillingRessourceData c = clone();
		c.id = null;
		// Both the copy and each of its taxes lose their ids, so the whole tree has no ids. The
		// taxes' billingRessourceData back-reference is left as clone produced it.
		for (XBillingRessourceDataTaxe taxe : c.billingRessourceDataTaxes){
			taxe.id = null;
		}
		return c;
	}

	@Override
	public void initialize(){
		// setNew runs first, and each following setter then calls setUpdated. The defaults are
		// price 1, discount 0, creation time from DateUtil.now(), not deleted, no billing resource
		// and an empty note.
		setNew();
		setPrix(new BigDecimal(1.0));
		setEscompte(new BigDecimal(0));
		setCreatedDatetime(DateUtil.now());
		setIsDeleted(Boolean.FALSE);
		setBillingRessource(null);
		setNote("");
		
	}

	/**
	 * Sets only the id, so every other field keeps its declared default: isDeleted is FALSE and
	 * the tax list is empty.
	 */
	public XBillingRessourceData(Integer id) {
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

	
	/**
	 * @param prixBaseInitial the prixBaseInitial to set
	 */
	public final void setPrix(BigDecimal prixBaseInitial) {
		this.prix = prixBaseInitial;
		setUpdated();
	}
	/**
	 * @return the escompte
	 */
	public final BigDecimal getEscompte() {
		return escompte;
	}
	/**
	 * @param escompteMax the escompte to set
	 */
	public final void setEscompte(BigDecimal escompteMax) {
		this.escompte = escompteMax;
		setUpdated();
	}
	/**
	 * @return the billingRessource
	 */
	public final XBillingRessource getBillingRessource() {
		return billingRessource;
	}
	/**
	 * @param ressourceDef the billingRessource to set
	 */
	public final void setBillingRessource(
			XBillingRessource ressourceDef) {
		this.billingRessource = ressourceDef;
		setUpdated();
	}
	
	/**
	 * @return the billingRessourceDataTaxes
	 */
	public final IEditableDataObjectList<XBillingRessourceDataTaxe> getBillingRessourceDataTaxes() {
		return billingRessourceDataTaxes;
	}
	
	/**
	 * @param billingRessourceDataTaxes the billingRessourceDataTaxes to set
	 */
	public final void setBillingRessourceDataTaxes(
			IEditableDataObjectList<XBillingRessourceDataTaxe> billingRessourceDataTaxes) {
		this.billingRessourceDataTaxes = billingRessourceDataTaxes;
	}
	/**
	 * @return the prix
	 */
	public final BigDecimal getPrix() {
		return prix;
	}
	
	public final Long getCreatedDatetime() {
		return this.createdDatetime;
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
        // Equality is decided only by comparing hash codes, so two instances with the same
        // non-null id are equal whatever their other fields hold.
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
            // With an id, the hash comes from the class name joined to the id; for example, id 42
            // hashes the string "XBillingRessourceData42". Without an id it falls back to
            // super.hashCode.
            hashCode=("XBillingRessourceData"+this.getId().hashCode()).hashCode();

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
	
	public String getNote() {
		return note;
	}
	
	public void setNote(String note) {
		this.note = note;
		setUpdated();
	}
	
	@Override
	public String toString() {
		// Reflection lists every field, including the linked XBillingRessource and the tax list.
		return ReflectionToStringBuilder.toString(this);
	}
}
