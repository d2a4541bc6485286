/*
 * Holds one tax component of a definition: French and English names, a rate, a deleted flag and a
 * back-reference to the parent XTaxeDef. The data setters mark the object updated, but setTaxeDef
 * does not. clone copies the fields, and cloneSetIdNull also clears the id and marks the copy new.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.service;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.util1.date.DateUtil;

import java.math.BigDecimal;

public final class XTaxeDefData extends EditableDataObject implements IEditableDataObjectDeleted
{
	
	private static final long serialVersionUID = 1L;
	
	public Integer id;
	
	public String nameFr;
	public String nameEn;
	public BigDecimal taux;
	public Boolean isDeleted;
	public Long createdDatetime;
	/**
	 * Parent definition; XTaxeDef.cloneSetIdNull points it at the copied parent.
	 */
	public XTaxeDef taxeDef;
	
	
	
	public XTaxeDefData(){}
	
	public XTaxeDefData(Integer paramId)
	{
		this.setId(paramId);
	}
	

	@Override
	public void initialize() 
	{	
		this.setNew();
		nameFr = "";
		nameEn = "";
		// The rate starts at zero. getCalculatedTaux rounds it and adds one to it, so it must stay
		// non-null.
		taux = new BigDecimal(0.0);
		isDeleted = Boolean.FALSE;
		createdDatetime = DateUtil.now();
	}
	
	@Override
	public XTaxeDefData clone()
	{
		// taxeDef is not assigned here, so the copy keeps whatever super.clone gives it.
		XTaxeDefData c = (XTaxeDefData) super.clone();
		c.id = this.id;
		c.nameFr = this.nameFr;
		c.nameEn = this.nameEn;
		c.taux = this.taux;
		c.isDeleted = this.isDeleted;
		c.createdDatetime = this.createdDatetime;
		return c;
	}
	
	@Override
	public XTaxeDefData cloneSetIdNull()
	{
		XTaxeDefData x = this.clone();
		x.setId(null);
		x.setNew();
		return x;
	}

	@Override
	public Integer getId() {
		return this.id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * getNameFr
	 * @return String nameFr
	 */
	public final String getNameFr()
	{
		return nameFr;
	}
	/**
	 * setNameFr
	 * @param aname
	 */
	public final void setNameFr(final String aname)
	{
		this.nameFr = aname;
		setUpdated();
	}

	public final String getName(final String langue)
	{
		// Only the exact code "fr" selects the French name; any other value, null included,
		// returns the English one.
		if("fr".equals(langue))
			return nameFr;
		return nameEn;
	}

	/**
	 * getNameEn
	 * @return String nameEn
	 */
	public final String getNameEn()
	{
		return nameEn;
	}
	/**
	 * setNameEn
	 * @param aname
	 */
	public final void setNameEn(final String aname)
	{
		this.nameEn = aname;
		setUpdated();
	}
	
	/**
	 * getTaux
	 * @return BigDecimal taux
	 */
	public final BigDecimal getTaux()
	{
		return taux;
	}
	/**
	 * setTaux
	 * @param taux
	 */
	public final void setTaux(final BigDecimal taux)
	{
		this.taux = taux;
		setUpdated();
	}

	
	
	
	@Override
	public final Boolean getIsDeleted()
	{
		return isDeleted;
	}

	@Override
	public final void setIsDeleted(final Boolean aisDeleted)
	{
		this.isDeleted = aisDeleted;
		setUpdated();
	}

	public final Long getCreatedDatetime()
	{
		return createdDatetime;
	}

	public final void setCreatedDatetime(final Long acreatedDatetime)
	{
		this.createdDatetime = acreatedDatetime;
		setUpdated();
	}
	
	public final  XTaxeDef getTaxeDef()
	{
		return taxeDef;
	}
	
	
	public final void setTaxeDef(final XTaxeDef taxe)
	{
		this.taxeDef = taxe;		
	}
	
	@Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        // Equality compares hash codes, by the same rule as XTaxeDef.
        return this.hashCode() == obj.hashCode();
    }

    @Override
    public int hashCode()
    {
        int hashCode = 0;
        if (this.getId() == null)
        {
            hashCode = super.hashCode();
        }
        else
        {
            // The hash comes from the "XTaxeDef" prefix plus the id's hash, so components with
            // equal ids hash alike.
            hashCode = ("XTaxeDef" + this.getId().hashCode()).hashCode();
        }
        return hashCode;
    }

	
}
