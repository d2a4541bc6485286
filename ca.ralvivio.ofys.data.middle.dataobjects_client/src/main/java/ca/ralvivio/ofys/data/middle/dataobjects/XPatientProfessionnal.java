/*
 * Links one patient to one professional with an optional note, using int fields where -1 means no
 * value. The Integer getters and setters translate between that -1 and null, while the int setters
 * store the number as given, so setIdPatient(-1) clears the value just as setIdPatient(null) does.
 * Every setter marks the object updated.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

public final class XPatientProfessionnal extends EditableDataObject
{
    public static String fields[] = new String[] { "id", "version", "idPatient", "idProfessionnal", "note" };
    
    private static final long serialVersionUID = 1L;
    /**
     * Starts at -1 so a new link reports a null id until one is assigned.
     */
    public int id = -1;
    public int idPatient = -1;
    public int idProfessionnal = -1;
    public String note;
    
    public Integer getIdPatient()
    {
        // -1 is reserved: storing it reads back as null.
        return this.idPatient == -1 ? null : new Integer(this.idPatient);
    }
    
    public void setIdPatient(final Integer idPatient)
    {
        this.idPatient = idPatient == null ? -1 : idPatient.intValue();
        this.setUpdated();
    }
    
    public Integer getIdProfessionnal()
    {
        return this.idProfessionnal == -1 ? null : new Integer(this.idProfessionnal);
    }
    
    public void setIdProfessionnal(final Integer idProfessionnal)
    {
        this.idProfessionnal = idProfessionnal == null ? -1 : idProfessionnal.intValue();
        this.setUpdated();
    }
    
    public void setId(final int id)
    {
        this.id = id;
        this.setUpdated();
    }
    
    public void setIdPatient(final int idPatient)
    {
        this.idPatient = idPatient;
        this.setUpdated();
    }
    
    public void setIdProfessionnal(final int idProfessionnal)
    {
        this.idProfessionnal = idProfessionnal;
        this.setUpdated();
    }
    
    public String getNote()
    {
        return this.note;
    }
    
    public void setNote(final String note)
    {
        this.note = note;
        this.setUpdated();
    }
    
    @Override
    public Integer getId()
    {
        return this.id == -1 ? null : new Integer(this.id);
    }
    
    @Override
    public void setId(final Integer id)
    {
        // A null id becomes -1, the same state as a fresh object.
        this.id = id == null ? -1 : id.intValue();
        this.setUpdated();
    }
    
    @Override
    public String toString()
    {
        // Prints the raw ints, so an unset id appears here as -1, not null.
        final StringBuilder builder = new StringBuilder();
        builder.append("XPatientProfessionnal [");
        builder.append("id=");
        builder.append(this.id);
        builder.append(", idPatient=");
        builder.append(this.idPatient);
        builder.append(", idProfessionnal=");
        builder.append(this.idProfessionnal);
        builder.append(", note=");
        builder.append(this.note);
        builder.append("]");
        return builder.toString();
    }

    
}
