/*
 * Holds one tax entry and copies it to and from XTaxeDefData. The entry has French and English
 * names, a BigDecimal rate in taux, a deleted flag and a creation time. It is the row type of
 * CTaxDef's list and, through toString, shows itself by name in the user's language.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XTaxeDefData;
import ca.ralvivio.util1.date.LocaleProvider;

import java.math.BigDecimal;

public class CTaxeDefData extends CEditableDataObject implements IName {

	private static final long serialVersionUID = 1L;

	public Integer id;
	public String nameFr;
	public String nameEn;
	public BigDecimal taux;
	public Boolean isDeleted;
	public Long createdDatetime;

	public Integer getId(){
		return this.id;
	}

	public void setId(final Integer id){
		this.id = id;
	}

	@Override
	public String getNameFr(){
		return this.nameFr;
	}

	public void setNameFr(final String nameFr){
		this.nameFr = nameFr;
	}

	@Override
	public String getNameEn(){
		return this.nameEn;
	}

	public void setNameEn(final String nameEn){
		this.nameEn = nameEn;
	}

	public BigDecimal getTaux(){
		return this.taux;
	}

	public void setTaux(final BigDecimal taux){
		this.taux = taux;
	}

	public Boolean getIsDeleted(){
		return this.isDeleted;
	}

	public void setIsDeleted(final Boolean isDeleted){
		this.isDeleted = isDeleted;
	}

	public Long getCreatedDatetime(){
		return this.createdDatetime;
	}

	public void setCreatedDatetime(final Long createdDatetime){
		this.createdDatetime = createdDatetime;
	}

	@Override
	public String toString(){
		// LocaleProvider.isFrench picks which name is returned. Either name may be null, and then
		// toString returns null; it does not fall back to the other language.
		if(LocaleProvider.isFrench())
			return this.getNameFr();
		else
			return this.getNameEn();
	}

	public void init(final XTaxeDefData x){
		super.init(x);
		this.id = x.id;
		this.nameFr = x.nameFr;
		this.nameEn = x.nameEn;
		// The same BigDecimal reference is shared; since BigDecimal is immutable, neither object
		// can change the other's rate.
		this.taux = x.taux;
		this.isDeleted = x.isDeleted;
		this.createdDatetime = x.createdDatetime;
	}

	@Override
	public <T> CEditableDataObject convertc(final T type){
		// Any other type makes Class.cast throw ClassCastException before init runs.
		final XTaxeDefData x = XTaxeDefData.class.cast(type);
		this.init(x);
		return this;
	}

	@Override
	public XTaxeDefData convertx(){
		XTaxeDefData c = new XTaxeDefData();
		super.x(c);
		c.id = this.id;
		c.nameEn = this.nameEn;
		c.nameFr = this.nameFr;
		c.taux = this.taux;
		c.isDeleted = this.isDeleted;
		c.createdDatetime = this.createdDatetime;
		return c;
	}

}
