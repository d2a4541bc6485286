/*
 * Client-side model of one tax on a billing data line, with French and English names and a rate,
 * copied to and from XBillingRessourceDataTaxe. convertc casts and calls init, which copies
 * inherited state through the superclass and then each field. convertx builds a new X object,
 * fills inherited state through super.x and copies the fields back.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBillingRessourceDataTaxe;

import java.math.BigDecimal;

public class CBillingRessourceDataTaxe extends CEditableDataObject{

	private static final long serialVersionUID = 1L;
	
	public Integer id;
	
	public String nameFr;
	public String nameEn;
	/**
	 * Carried as given; nothing in this class scales or checks it.
	 */
	public BigDecimal taux;
	public Boolean isDeleted = Boolean.FALSE; 
	public Long createdDatetime;
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getNameFr() {
		return nameFr;
	}
	public void setNameFr(String nameFr) {
		this.nameFr = nameFr;
	}
	public String getNameEn() {
		return nameEn;
	}
	public void setNameEn(String nameEn) {
		this.nameEn = nameEn;
	}
	public BigDecimal getTaux() {
		return taux;
	}
	public void setTaux(BigDecimal taux) {
		this.taux = taux;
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
	
	public void init(XBillingRessourceDataTaxe x){
		super.init(x);
		id = x.id;
		nameFr = x.nameFr;
		nameEn = x.nameEn;
		taux = x.taux;
		isDeleted = x.isDeleted;
		createdDatetime = x.createdDatetime;
	}

	@Override
	public <T> CEditableDataObject convertc(T type) {
		// Throws ClassCastException when type is not an XBillingRessourceDataTaxe.
		XBillingRessourceDataTaxe x = XBillingRessourceDataTaxe.class.cast(type);
		init(x);
		return this;
	}

	@Override
	public XBillingRessourceDataTaxe convertx() {
		XBillingRessourceDataTaxe x = new XBillingRessourceDataTaxe();
		
		// Runs before the field copies, so these win over anything super.x writes.
		super.x(x);
		x.id = id;
		x.nameFr = nameFr;
		x.nameEn = nameEn;
		x.taux = taux;
		x.isDeleted = isDeleted;
		x.createdDatetime = createdDatetime;
		
		return x;
	}
}
