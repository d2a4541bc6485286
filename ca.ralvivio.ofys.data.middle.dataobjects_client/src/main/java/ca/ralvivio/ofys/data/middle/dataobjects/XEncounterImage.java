/*
 * A named image held as raw bytes and linked to an XPatient. Its dirty state also reflects the
 * patient's, and clone() gives the copy its own byte array and a clone of the patient. Equality
 * follows the same id-hash pattern as the other data objects.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

public class XEncounterImage extends EditableDataObject
{

    private static final long serialVersionUID = 1L;
    public Integer id;
    public XPatient patient;
    public String name;
    public byte[] image;
    
    @Override
    public void initialize()
    {
        this.setNew();
    }
    /**
     * A null patient leaves only the parent's flag to decide.
     */
    @Override
    public boolean isDirty()
    {
        boolean dirty = super.isDirty() || (this.patient != null && this.patient.isDirty());
        return dirty;
    }
    
    @Override
    public Integer getId()
    {
        return this.id;
    }

    @Override
    public void setId( Integer id )
    {
        this.id = id;
        this.setUpdated();
    }

    /**
     * @return the image
     */
    public byte[] getImage()
    {
        return this.image;
    }

    /**
     * @param image
     *            the image to set
     */
    public void setImage( byte[] image )
    {
        this.image = image;
        this.setUpdated();
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName( String name )
    {
        this.name = name;
        this.setUpdated();
    }

    /**
     * @return the patient
     */
    public XPatient getPatient()
    {
        return this.patient;
    }

    /**
     * @param patient
     *            the patient to set
     */
    public void setPatient( XPatient patient )
    {
        this.patient = patient;
        this.setUpdated();
    }

    @Override
    public boolean equals( Object obj )
    {
        boolean equals = false;
        if( obj instanceof XEncounterImage )
        {
            if( this.getId() == null )
                equals = super.equals( obj );
            else
                equals = this.hashCode() == obj.hashCode();
        }

        return equals;
    }
    /**
     * With an id, the hash comes from the class name joined to the id's hash; id 3 gives
     * "XEncounterImage3".
     */
    @Override
    public int hashCode()
    {
        int hashCode = 0;
        if( this.getId() == null )
            hashCode = super.hashCode();
        else
            hashCode = ("XEncounterImage" + this.getId().hashCode()).hashCode(); //$NON-NLS-1$

        return hashCode;
    }


    /**
     * Defers entirely to the parent; none of the image's own fields are printed.
     */
    @Override
    public String toString()
    {
        return super.toString();
    }

    @Override
    public XEncounterImage clone()
    {
        XEncounterImage c = ( XEncounterImage ) super.clone();
        c.id = this.id;
        // Copies the bytes one by one into a new array, so a change to one image's bytes does not
        // show in the other; a null image is not copied here.
        if( this.image != null )
        {
            c.image = new byte[this.image.length];
            for( int i = 0; i < this.image.length; i++ )
                c.image[i] = this.image[i];
        }
        c.name = this.name;
        // The patient is cloned rather than shared; a null patient is skipped.
        if( this.patient != null )
            c.patient = this.patient.clone();
        return c;
    }

}
