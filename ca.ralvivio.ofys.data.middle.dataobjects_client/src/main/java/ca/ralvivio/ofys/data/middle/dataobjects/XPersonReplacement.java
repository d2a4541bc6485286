/*
 * Records that one person replaces another between a start and an end date, with a deletion mark
 * kept both as an Integer and as a Boolean. The two deletion setters keep both forms in step, and
 * only the date and replacement-person setters mark the object updated.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.util1.date.LocalDate;

public final class XPersonReplacement extends EditableDataObject
{
    public static String fields[] = new String[] { "id", "version", "isDeleted", "idReplacedPerson", "idReplacementPerson", "startDate", "endDate" };
    
    private static final long serialVersionUID = 1L;
    public Integer id;
    public Integer idReplacedPerson;
    public Integer idReplacementPerson;
    public LocalDate startDate;
    public LocalDate endDate;
    public Integer isDeleted;
    /**
     * Writing the public fields directly skips the syncing done by the setters, so set both
     * through setIsDeleted or setIsDeletedB.
     */
    public Boolean isDeletedB;
    @Override
    public Integer getId()
    {
        return this.id;
    }
    @Override
    public void setId(final Integer id)
    {
        this.id = id;
    }

    public LocalDate getStartDate()
    {
        return this.startDate;
    }
    public void setStartDate(final LocalDate startDate)
    {
        this.startDate = startDate;
        this.setUpdated();
    }
    public LocalDate getEndDate()
    {
        return this.endDate;
    }
    public void setEndDate(final LocalDate endDate)
    {
        this.endDate = endDate;
        this.setUpdated();
    }

    
    public Integer getIdReplacedPerson()
    {
        return this.idReplacedPerson;
    }
    public void setIdReplacedPerson(final Integer idReplacedPerson)
    {
        this.idReplacedPerson = idReplacedPerson;
    }
    
    public Integer getIdReplacementPerson()
    {
        return this.idReplacementPerson;
    }
    public void setIdReplacementPerson(final Integer idReplacementPerson)
    {
        this.idReplacementPerson = idReplacementPerson;
        this.setUpdated();
    }
    public Boolean getIsDeletedB()
    {
        return this.isDeletedB;
    }      
    public Integer getIsDeleted()
    {
        return this.isDeleted;
    }
    
    public void setIsDeleted(final Integer isDeleted)
    {
        // Only 1 counts as deleted: 1 gives TRUE, while 0, 2 or null give FALSE; a null argument
        // leaves isDeleted null but isDeletedB FALSE.
        this.isDeletedB = isDeleted != null && isDeleted.intValue() == 1 ? Boolean.TRUE : Boolean.FALSE;
        this.isDeleted = isDeleted;
    }
    public void setIsDeletedB(final Boolean isDeletedB)
    {
        this.isDeletedB = isDeletedB;
        // Maps TRUE to 1 and both FALSE and null to 0, so after this call isDeleted is never null.
        this.isDeleted = Boolean.TRUE.equals(isDeletedB) ? Integer.valueOf(1) : Integer.valueOf(0);
    }

}
