/*
 * Client-side model of one billing data line: a price, a discount, a note and its tax list, moved
 * to and from XBillingRessourceData. convertc casts and calls init, which copies inherited state
 * through the superclass, then the scalar fields, and then wraps the X tax list into
 * CBillingRessourceDataTaxe models. convertx builds a new X object the other way and converts the
 * taxes back through CEditableDataObjectList.x. No amount is computed here; prix and escompte pass
 * through unchanged.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBillingRessourceData;

import java.math.BigDecimal;
import java.util.List;

public class CBillingRessourceData extends CEditableDataObject{

	private static final long serialVersionUID = 1L;
	
	public Integer id;
	
	public BigDecimal prix;
	public BigDecimal escompte;
	public Boolean isDeleted = Boolean.FALSE; 
	public Long createdDatetime;
	public String note;
	
	/**
	 * Empty for a new object; init sets it to null when x has no taxes.
	 */
	public CEditableDataObjectList<CBillingRessourceDataTaxe> billingRessourceDataTaxes = new CEditableDataObjectList<CBillingRessourceDataTaxe>();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public BigDecimal getPrix() {
		return prix;
	}

	public void setPrix(BigDecimal prix) {
		this.prix = prix;
	}

	public BigDecimal getEscompte() {
		return escompte;
	}

	public void setEscompte(BigDecimal escompte) {
		this.escompte = escompte;
	}

	public Boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public Long getCreatedDatetime() {
		return createdDatetime;
	}

	public void setCreatedDatetime(Long createdDatetime) {
		this.createdDatetime = createdDatetime;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public CEditableDataObjectList<CBillingRessourceDataTaxe> getBillingRessourceDataTaxes() {
		return billingRessourceDataTaxes;
	}

	public void setBillingRessourceDataTaxes(
			CEditableDataObjectList<CBillingRessourceDataTaxe> billingRessourceDataTaxes) {
		this.billingRessourceDataTaxes = billingRessourceDataTaxes;
	}
	
	public void init(XBillingRessourceData x){
		super.init(x);
		id = x.id;
		prix = x.prix;
		escompte = x.escompte;
		isDeleted = x.isDeleted;
		createdDatetime = x.createdDatetime;
		note = x.note;

		// A null X list stays null instead of becoming an empty list.
		this.billingRessourceDataTaxes = x.billingRessourceDataTaxes == null ? null :
				new CEditableDataObjectList<CBillingRessourceDataTaxe>((List)x.billingRessourceDataTaxes, CBillingRessourceDataTaxe.class);
	}

	@Override
	public <T> CEditableDataObject convertc(T type) {
		// Throws ClassCastException for any argument that is not an XBillingRessourceData.
		XBillingRessourceData x = XBillingRessourceData.class.cast(type);
		init(x);
		return this;
	}

	@Override
	public XBillingRessourceData convertx() {
		XBillingRessourceData x = new XBillingRessourceData();
		
		super.x(x);
		x.id = id;
		x.prix = prix;
		x.escompte = escompte;
		x.isDeleted = isDeleted;
		x.createdDatetime = createdDatetime;
		x.note = note;
		// With a null list the X setter is not called, so the X object keeps its own default for
		// taxes.
		if (this.billingRessourceDataTaxes != null)
		{
			x.setBillingRessourceDataTaxes(CEditableDataObjectList.x(this.billingRessourceDataTaxes));
		}
		return x;
	}
	
}
