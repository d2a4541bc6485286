/*
 * Models a tax definition: a code, start and end values held as strings, a deleted flag, and a
 * list of XTaxeDefData components whose rates getCalculatedTaux compounds into one rate. Setters
 * mark the object updated, and isDirty also reports changes in the component list. clone
 * deep-copies the list, while cloneSetIdNull and setNew clear the ids on the definition and on
 * each component so that the copy is treated as new. getText and toString give the display text
 * for ICompletionComboItem, joining component names in the current language.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.service;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;
import ca.ralvivio.util1.date.LocaleProvider;

import java.math.BigDecimal;

public final class XTaxeDef extends EditableDataObject implements ICompletionComboItem, IEditableDataObjectDeleted
{
	public static String type = "taxedef";
	private static final long serialVersionUID = 1L;

	public Integer id;	
	public String code;
	public String debut;
	public String fin;
	public Boolean isDeleted;
	public Long createdDatetime;
	/**
	 * Starts as an empty list, and initialize replaces it. setLstTaxeDefData may set it to null:
	 * the name getters and getCalculatedTaux check for null, but isDirty requires a non-null list.
	 */
	public IEditableDataObjectList<XTaxeDefData> lstTaxeDefData = new EditableDataObjectList<>();
	

	public XTaxeDef(){}
	
	public XTaxeDef(Integer id)
	{
		this.setId(id);
	}
	
	
	@Override
	public void initialize() {
		this.setNew();
		code = "";
		debut = LocalDateFormat.format(LocalDate.today(), "yyyyMMdd");
		fin = "99999999";
		isDeleted = Boolean.valueOf(false);
		createdDatetime = DateUtil.now();
		lstTaxeDefData = new EditableDataObjectList<>();
	}
	
	@Override
	public XTaxeDef clone()
	{
		XTaxeDef c = (XTaxeDef) super.clone();
		c.id = this.id;
		c.code = this.code;
		c.debut = this.debut;
		c.fin = this.fin;
		c.isDeleted = this.isDeleted;
		c.createdDatetime = this.createdDatetime;
		// The deep clone gives the copy its own components, so editing them leaves this definition
		// unchanged; a null list stays as super.clone left it.
		if (this.lstTaxeDefData != null) {
			c.lstTaxeDefData = this.lstTaxeDefData.deepClone();
		}
		return c;
	}
	
	@Override
	public XTaxeDef cloneSetIdNull()
	{
		XTaxeDef c = this.clone();
		c.id = null;
		c.setNew();
		// Points each copied component at the new definition, so the copy's components refer to a
		// parent with a null id rather than to this one.
		for(XTaxeDefData rDef : c.lstTaxeDefData) {
			rDef.id = null;
			rDef.setNew();
			rDef.taxeDef = c; // important son id est a null
		}
		return c;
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
	 * getCode
	 * 
	 * @return String code
	 */
	public final String getCode()
	{
		return code;
	}
	
	/**
	 * setCode
	 * 
	 * @param code
	 */
	public final void setCode(final String code)
	{
		this.code = code;
		setUpdated();
	}

	/**
	 * getNameFr
	 * 
	 * @return les noms français des taxes, séparés par des virgules
	 */
	public final String getNameFr()
	{
		StringBuilder name = new StringBuilder();
		if(lstTaxeDefData!=null)
		{
			// Deleted components are included here, unlike in getCalculatedTaux. Example: names A
			// and B build "A, B, ", and cutting at the last separator leaves "A, B"; an empty list
			// returns "".
			for(XTaxeDefData x : getLstTaxeDefData())
			{
				name.append(x.getNameFr()).append(", ");
			}
			if(name.length() > 2)
				name.setLength(name.lastIndexOf(", "));
		}
		return name.toString();
	}
	
	/**
	 * getNameEn
	 * 
	 * @return les noms anglais des taxes, séparés par des virgules
	 */
	public final String getNameEn()
	{
		StringBuilder name = new StringBuilder();
		if(lstTaxeDefData!=null) 
		{
			for(XTaxeDefData x : getLstTaxeDefData())
			{
				name.append(x.getNameEn()).append(", ");
			}
			if(name.length() > 2)
				name.setLength(name.lastIndexOf(", "));
		}
		return name.toString();
	}
	
	public final String getDebut()
	{
		return debut;
	}
	public final void setDebut(String debut)
	{
		this.debut = debut;
		setUpdated();
	}
		
	public final String getFin()
	{
		return fin;
	}
	public final void setFin(String fin)
	{
		this.fin = fin;
		setUpdated();
	}
	/**
	 * getIsDeleted
	 * 
	 * @return Boolean
	 */
	@Override
	public final Boolean getIsDeleted()
	{
		return isDeleted;
	}

	/**
	 * setIsDeleted 
	 * 
	 * @param aisDeleted
	 * Pour définir si l'instance est effacée ou non
	 */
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
	
	/**
	 * getLstTaxeDefData
	 * @return IEditableDataObjectList<XTaxeDefData>
	 */
	public final IEditableDataObjectList<XTaxeDefData> getLstTaxeDefData()
	{
		return lstTaxeDefData;
	}

	/**
	 * setLstTaxeDefData
	 * @param lstTaxeDef
	 */
	public final void setLstTaxeDefData(IEditableDataObjectList<XTaxeDefData> lstTaxeDef)
	{
		// Replaces the list without calling setUpdated; changes inside the new list still show
		// through isDirty.
		this.lstTaxeDefData = lstTaxeDef;
	}
	
	 @Override
    public boolean isDirty()
    {
        // The list's own dirty state makes the whole definition dirty even when no field of this
        // object changed.
        boolean dirty =	super.isDirty() || lstTaxeDefData.isDirty();
        return dirty;
    }

	
	@Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        // Two objects are equal when their hash codes match: with an id this compares ids, and
        // without one it falls back to super.hashCode.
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
            // The hash comes from the string "XTaxeDef" followed by the id's hash, so definitions
            // with equal ids hash alike.
            hashCode = ("XTaxeDef" + this.getId().hashCode()).hashCode();
        }
        return hashCode;
    }
    
    /**
     * Multiplies (1 + rate) over the non-deleted components, subtracts one and rounds up to six
     * decimals, with each rate first rounded up to four. Example: rates 0.05 and 0.09975 give 1.05
     * × 1.0998 = 1.15479, so the result is 0.154790. A null or empty list, or one whose components
     * are all deleted, gives 0.000000.
     */
    public BigDecimal getCalculatedTaux()
    {
    	BigDecimal bd = BigDecimal.ZERO;
    	if(lstTaxeDefData!=null && !lstTaxeDefData.isEmpty()) {
    		bd = BigDecimal.ONE;
    		for(XTaxeDefData x : getLstTaxeDefData())
    		{
    			// isDeleted is unboxed here, so each component needs it set (initialize sets it to
    			// false) and also needs a non-null rate.
    			if(!x.isDeleted)
    			{
	    			bd = bd.multiply(x.getTaux().setScale(4, BigDecimal.ROUND_UP).add( BigDecimal.ONE));
    			}
    		}
    		bd = bd.add(new BigDecimal(-1));
    	}
    	bd = bd.setScale(6, BigDecimal.ROUND_UP);
    	return bd;
    }
    
    @Override
    public String toString()
    {
    	// A deleted definition is shown with "* " before its code.
    	String del = Boolean.TRUE.equals(getIsDeleted()) ? "* " : "";
    	return del + getCode();
    }

	@Override
	public String getType() 
	{
		return type;
	}
	@Override
	public String getText() 
	{
		if(LocaleProvider.isFrench())
			return this.getNameFr();
		else
			return this.getNameEn();
	}


	@Override
	public boolean isActive() 
	{
		// A null deleted flag counts as active.
		return !Boolean.TRUE.equals(this.getIsDeleted());
	}


	/**
	 * Besides the inherited reset, clears this id and marks each component new with a null id; a
	 * null list is skipped.
	 */
	@Override
	public void setNew() {
		 super.setNew();
		id = null;
		 this.setModificationStatus(ModificationStatus.STATUS_NEW);
		if(lstTaxeDefData != null)
		{
			for(XTaxeDefData x : lstTaxeDefData)
			{
				x.id =null;
				x.setNew();
			}
		}
		
	}

}
