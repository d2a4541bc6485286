/*
 * Holds an ordered list of patients for the base patient-list container, replacing or appending
 * entries and taking its identity from the id. Replacing the whole list marks the object updated,
 * while appending a patient does not.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;

import java.util.ArrayList;
import java.util.List;

public class XPatientListContainer extends XBasePatientListContainer
{
    private static final long serialVersionUID = 1L;
    private List<IPatient> patientList;
    
    /**
     * Starts with an empty list so addPatient works before any call to setPatientList.
     */
    public XPatientListContainer ()
    {
        this.patientList = new ArrayList<>();
    }
    public List<IPatient> getPatientList()
    {
        return this.patientList;
    }
    
    public void setPatientList(final List<IPatient> patientList)
    {
        this.patientList = patientList;
        this.setUpdated();
    }
    
    /**
     * Appends to the current list without calling setUpdated; if setPatientList was last given
     * null, this throws NullPointerException.
     */
    public void addPatient (final IPatient xPatient)
    {
        this.patientList.add(xPatient);
    }
    
    @Override
    public XPatientListContainer clone()
    {
        // The clone gets its own copy of the list, so additions made through either
        // are not seen by the other.
        final XPatientListContainer c = (XPatientListContainer) super.clone();
        if (this.patientList != null)
        {
            c.patientList = new ArrayList<>(this.patientList);
        }
        return c;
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
            // Integer.hashCode is the value itself, so id 42 hashes the string
            // "XPatientListContainer42"; containers with the same id therefore share a hash code,
            // which is what equals compares once an id is set.
            hashCode = ("XPatientListContainer" + this.getId().hashCode()).hashCode();
        }
        
        return hashCode;
    }
    
    
    @Override
    public boolean equals(final Object obj)
    {
        boolean equals = false;
        if (obj instanceof XPatientListContainer)
        {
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
    public String toString()
    {
        return Messages.getString("LISTE_DE_PATIENTS");
    }
    
}
