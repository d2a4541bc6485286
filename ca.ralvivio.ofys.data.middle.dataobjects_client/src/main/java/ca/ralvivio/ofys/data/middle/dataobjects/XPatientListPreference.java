/*
 * Represents one column choice in a patient list's display settings, stored as an index into
 * ITEM_TEXT and linked to the next choice to form an ordered chain. The OrderedDataObject
 * overrides read and write that chain through nextPatientListPreference. The plain setters mark
 * the object updated or order-updated, while the NoDirty variants change fields without marking
 * anything.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.OrderedDataObject;

public final class XPatientListPreference extends OrderedDataObject
{
    private static final long serialVersionUID = 1L;
    //@formatter:off
    private static final String NOTE_RDVS = Messages.getString("NOTE_RDVS");
	private static final String AGE = Messages.getString("AGE");
    /**
     * Localized column labels whose positions must match the ITEM_ constants below; ITEM_NO_TEL is
     * 5 and selects the sixth label, so a new label needs a constant at the same index.
     */
    public static final String[] ITEM_TEXT =
            new String[] {
                    Messages.getString("NOM"),      
                    Messages.getString("NAM"),
                    Messages.getString("NO_DOSSIER"),
                    Messages.getString("DATE_DE_NAISSANCE"),
                    Messages.getString("CODE_POSTAL"),
                    Messages.getString("NO_TELEPHONE"),
                    Messages.getString("STATUS_GMF"),
                    Messages.getString("EXP_CAM"),
                    Messages.getString("EXAMEN_ANNUEL"),
                    Messages.getString("PROFESSIONNEL_TRAITANT"),
					NOTE_RDVS,
					AGE
            };
    public static final int ITEM_NAME = 0;
    public static final int ITEM_NAM    = ITEM_NAME + 1;
    public static final int ITEM_NO_DOSSIER = ITEM_NAME + 2;
    public static final int ITEM_BIRTH_DATE = ITEM_NAME + 3;
    public static final int ITEM_POSTAL_CODE = ITEM_NAME + 4;
    public static final int ITEM_NO_TEL = ITEM_NAME + 5;
    public static final int ITEM_STATUS_GMF = ITEM_NAME + 6;
    public static final int ITEM_EXPCAM = ITEM_NAME + 7;
    public static final int ITEM_LAST_ECM = ITEM_NAME + 8;
    public static final int ITEM_MD_FAM = ITEM_NAME + 9;
	public static final int ITEM_NOTE_RDVS = ITEM_NAME + 10;
	public static final int ITEM_AGE = ITEM_NAME + 11;
    //@formatter:on
    public Integer id;
    /**
     * Index into ITEM_TEXT; toString needs it non-null and between 0 and 11, otherwise unboxing or
     * the array access throws.
     */
    public Integer item;
    public Boolean isFirst;
    public XPatientListPreference nextPatientListPreference;

    
    @Override
    public void initialize()
    {
        this.setNew();
    }
    
    @Override
    public OrderedDataObject getNext()
    {
        return this.getNextPatientListPreference();
    }
    
    @Override
    public Integer getIdNext()
    {
        // Returns null when this element is the last in the chain.
        final OrderedDataObject next = this.getNext();
        return next == null ? null : next.getId();
    }
    
    @Override
    public void setNext(final OrderedDataObject next)
    {
        // The cast throws ClassCastException if next is another OrderedDataObject type; null is
        // accepted and ends the chain.
        this.setNextPatientListPreference((XPatientListPreference) next);
    }
    
    
    @Override
    public void setIsFirstNoDirty(final Boolean isFirst)
    {
        // Sets the flag without calling setUpdatedOrder, unlike setIsFirst.
        this.isFirst = isFirst;
    }
    
    @Override
    public void setNextNoDirty(final OrderedDataObject next)
    {
        this.nextPatientListPreference = (XPatientListPreference) next;
    }
    
    public String getToolTipText()
    {
        return "tooltip";
    }
    
    @Override
    public Integer getId()
    {
        return this.id;
    }
    
    @Override
    public void setId(final Integer id)
    {
        // A new id also changes hashCode and equals from then on, since both switch from the
        // inherited behaviour to the id.
        this.id = id;
        this.setUpdated();
    }
    
    public Integer getItem()
    {
        return this.item;
    }
    
    public void setItem(final Integer item)
    {
        this.item = item;
        this.setUpdated();
    }
    
    @Override
    public Boolean getIsFirst()
    {
        return this.isFirst;
    }
    
    @Override
    public void setIsFirst(final Boolean isFirst)
    {
        this.isFirst = isFirst;
        this.setUpdatedOrder();
    }
    
    public XPatientListPreference getNextPatientListPreference()
    {
        return this.nextPatientListPreference;
    }
    
    public void setNextPatientListPreference(final XPatientListPreference nextPatientListPreference)
    {
        this.nextPatientListPreference = nextPatientListPreference;
        this.setUpdatedOrder();
    }
    
    
    
    @Override
    public boolean equals(final Object obj)
    {
        boolean equals = false;
        if (obj instanceof XPatientListPreference)
        {
            // Without an id the comparison falls back to super.equals; with one, two preferences
            // are equal when their hash codes match.
            if (this.getId() == null)
            {
                equals = super.equals(obj);
            }
            else
            {
                equals = this.hashCode() == obj.hashCode();
            }
        }
        
        return equals;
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
            // With id 7 the hashed string is "XPatientListPreference7", so equal ids give equal
            // hash codes.
            hashCode = ("XPatientListPreference" + this.getId().hashCode()).hashCode();
        }
        
        return hashCode;
    }
    
    @Deprecated
    public String[] toStringArray()
    {
        return new String[] { XPatientListPreference.ITEM_TEXT[this.getItem().intValue()] };
    }
    
    @Override
    public String toString()
    {
        return XPatientListPreference.ITEM_TEXT[this.getItem().intValue()];
    }
    
    @Override
    public XPatientListPreference clone ()
    {
        // The next link is the same object, so the copy points into the original chain rather than
        // into a copied one.
        final XPatientListPreference c = (XPatientListPreference) super.clone ();
        c.id = this.id;
        c.item = this.item;
        c.isFirst = this.isFirst;
        c.nextPatientListPreference = this.nextPatientListPreference;
        
        return c;
    }

    
    
    
}
