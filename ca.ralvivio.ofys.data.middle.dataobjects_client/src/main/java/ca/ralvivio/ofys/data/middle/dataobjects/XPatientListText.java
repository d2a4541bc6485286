/*
 * Wraps a single XPatient so it can be treated as a data object related to a patient, taking its
 * id, equality and hash code from that patient. getBasePatient builds a fresh XBasePatient summary
 * from the patient's fields on every call, and clone gives the copy its own cloned patient. With
 * no patient the id is null and setId does nothing.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.chat.MessageLink;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.IPatientRelated;

public final class XPatientListText implements IDataObject, IPatientRelated
{
    
    private static final long serialVersionUID = 1L;
    public XPatient patient;
    public XBasePatient getBasePatient()
    {
        final XBasePatient result;
        if (this.patient != null)
        {
            result = XPatientListText.getBasePatient(this.patient);
        }
        else
        {
            result = null;
        }
        return result;
    }
    
    /**
     * Copies the fields one by one into a new summary object. The display string joins last name,
     * a comma and a space, then first name: last "L" and first "F" give "L, F", and a null name
     * appears as the text null.
     */
    private static XBasePatient getBasePatient(final XPatient patient)
    {
        final XBasePatient b = new XBasePatient();
        b.idPerson = patient.getIdPerson();
        b.firstName = patient.getFirstName();
        b.lastName = patient.getLastName();
        b.str = patient.getLastName() + ", " + patient.getFirstName();
        b.midInitial = patient.getMidInitial();
        b.gender = patient.getGender();
        b.birthDate = patient.getBirthDate();
        b.title = patient.getTitle();
        b.id = patient.getId();
        b.patientRecordNumber = patient.getPatientRecordNumber();
        b.treatingProfessionnal = patient.getTreatingProfessionnal();
        b.healthInsuranceNumber = patient.getHealthInsuranceNumber();
        b.expirationCAM = patient.getExpirationCAM();
        return b;
    }

    @Override
    public Integer getId()
    {
        
        final Integer result;
        if (this.patient == null)
        {
            result = null;
        }
        else
        {
            result = this.patient.getId();
        }
        return result;
    }
    
    @Override
    public void initialize()
    {
        
        
    }
    
    @Override
    public void setId(final Integer id)
    {
        // Without a patient the id has nowhere to go and is dropped.
        if (this.patient != null)
        {
            this.patient.setId(id);
        }
        
    }
    
    @Override
    public Object clone()
    {
        final XPatientListText c;
        try
        {
            c = (XPatientListText) super.clone();
        }
        catch (final CloneNotSupportedException e)
        {
            // Ne sera jamais appelee
            throw new InternalError();
        }
        if (this.patient != null)
        {
            // Cloning the patient keeps setId on the copy from changing the original's patient.
            c.patient = this.patient.clone();
        }
       
        return c;
    }

    @Override
    public XPatient getPatient()
    {
        return this.patient;
    }

    @Override
    public MessageLink getMessageLink()
    {
        // This wrapper carries no message link, so it always reports null.
        return null;
    }
    
    public void setPatient(final XPatient patient)
    {
        this.patient = patient;
    }
    
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Standard 31-based hash over the one field: a null patient gives 31, otherwise 31 plus
        // the patient's hash code.
        result = prime * result + ((this.patient == null) ? 0 : this.patient.hashCode());
        return result;
    }
    
    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof XPatientListText))
        {
            return false;
        }
        final XPatientListText other = (XPatientListText) obj;
        if (this.patient == null)
        {
            if (other.patient != null)
            {
                return false;
            }
        }
        else if (!this.patient.equals(other.patient))
        {
            return false;
        }
        return true;
    }
}
