/*
 * Carries a patient's active and inactive drug lists as one data object with no id of its own:
 * getId always returns null and setId ignores its argument.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;

import java.util.List;

public class XPatientMedications implements IDataObject
{
    private static final long serialVersionUID = 1L;
    
    public List<XBaseCommercialDrug> activeMedications;
    
    public List<XBaseCommercialDrug> inactiveMedications;
    
    @Override
    public void initialize()
    {
        
    }
    
    public void setActiveMedications(List<XBaseCommercialDrug> value)
    {
        this.activeMedications = value;
    }
    
    public List<XBaseCommercialDrug> getActiveMedications()
    {
        return this.activeMedications;
    }
    
    public List<XBaseCommercialDrug> getInactiveMedications()
    {
        return this.inactiveMedications;
    }
    
    public void setInactiveMedications(List<XBaseCommercialDrug> value)
    {
        this.inactiveMedications = value;
    }

    @Override
    public Integer getId()
    {
        return null;
    }

    @Override
    public void setId(Integer id)
    {
        
    }

    @Override
    public String toString()
    {
        
        // Falls back to the default class-name-and-hash text.
        return super.toString();
    }

    @Override
    public Object clone()
    {
        // The copy holds the same list objects as the original, not new lists, so a drug added
        // through either object is seen by both; null lists stay null.
        XPatientMedications c = new XPatientMedications();
        if (this.activeMedications != null) 
        {
            c.activeMedications = this.activeMedications;
        }
        if (this.inactiveMedications !=null)
        {
            c.inactiveMedications = this.inactiveMedications;
        }
            
        return c;
    }
    
    
}
