package ca.ralvivio.ofys.data.middle.dataobjects.scan;

import java.io.Serializable;

/**
 * Annotation placed on a page of a patient image.
 */
public class XPatientImageAnnotation implements Serializable
{
    
    /**
     * Plain Serializable holder with no dirty tracking; the setters only store values, and none of
     * them marks the annotation changed.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Names of eight of the fields. patientImageId and the deletion fields are not in this list.
     */
    public static String[] fields = new String[] {
        "id",
            "professionnalId",
            "professionnalName",
            "pageNumber",
            "positionX",
            "positionY",
            "textContent",
            "createdDatetime"
    };

    public Integer id; // annotation's id
    
    public Integer patientImageId; // image id that this annotation belongs to
    
    public Integer professionnalId; // who created the annotation
    
    public String professionnalName; // name of who created the annotation
    
    public Integer pageNumber; // page number
    
    /**
     * Positions are Double and may be null; no range is enforced here.
     */
    public Double positionX; // X position
    
    public Double positionY; // Y position
    
    public String textContent; // text to write
    
    public Long createdDatetime; // date of creation

    /**
     * Starts false, so a new annotation is not deleted. A deleted annotation keeps its text and
     * position alongside who deleted it and when.
     */
    public Boolean deleted = false; // deleted flag

    public Long deletedDatetime; // date of deletion
    
    public Integer deletedByProfessionnalId; // who deleted the annotation
    
    public String deletedByName; // name of who deleted the annotation

    /**
     * @return the id
     */
    public Integer getId()
    {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(
            final Integer id)
    {
        this.id = id;
    }

    /**
     * @return the patientImageId
     */
    public Integer getPatientImageId()
    {
        return patientImageId;
    }

    /**
     * @param patientImageId the patientImageId to set
     */
    public void setPatientImageId(
            final Integer patientImageId)
    {
        this.patientImageId = patientImageId;
    }

    /**
     * @return the professionnalId
     */
    public Integer getProfessionnalId()
    {
        return professionnalId;
    }

    /**
     * @param professionnalId the professionnalId to set
     */
    public void setProfessionnalId(
            final Integer professionnalId)
    {
        this.professionnalId = professionnalId;
    }

    /**
     * @return the professionnalName
     */
    public String getProfessionnalName()
    {
        return professionnalName;
    }

    /**
     * @param professionnalName the professionnalName to set
     */
    public void setProfessionnalName(
            final String professionnalName)
    {
        this.professionnalName = professionnalName;
    }

    /**
     * @return the pageNumber
     */
    public Integer getPageNumber()
    {
        return pageNumber;
    }

    /**
     * @param pageNumber the pageNumber to set
     */
    public void setPageNumber(
            final Integer pageNumber)
    {
        this.pageNumber = pageNumber;
    }

    /**
     * @return the positionX
     */
    public Double getPositionX()
    {
        return positionX;
    }

    /**
     * @param positionX the positionX to set
     */
    public void setPositionX(
            final Double positionX)
    {
        this.positionX = positionX;
    }

    /**
     * @return the positionY
     */
    public Double getPositionY()
    {
        return positionY;
    }

    /**
     * @param positionY the positionY to set
     */
    public void setPositionY(
            final Double positionY)
    {
        this.positionY = positionY;
    }

    /**
     * @return the textContent
     */
    public String getTextContent()
    {
        return textContent;
    }

    /**
     * @param textContent the textContent to set
     */
    public void setTextContent(
            final String textContent)
    {
        this.textContent = textContent;
    }

    /**
     * @return the createdDatetime
     */
    public Long getCreatedDatetime()
    {
        return createdDatetime;
    }

    /**
     * @param createdDatetime the createdDatetime to set
     */
    public void setCreatedDatetime(
            final Long createdDatetime)
    {
        this.createdDatetime = createdDatetime;
    }
    
    /**
     * @return the deleted
     */
    public Boolean getDeleted()
    {
        return deleted;
    }

    /**
     * @param deleted the deleted to set
     */
    public void setDeleted(
            final Boolean deleted)
    {
        this.deleted = deleted;
    }

    /**
     * @return the deletedDatetime
     */
    public Long getDeletedDatetime()
    {
        return deletedDatetime;
    }

    /**
     * @param deletedDatetime the deletedDatetime to set
     */
    public void setDeletedDatetime(
            final Long deletedDatetime)
    {
        this.deletedDatetime = deletedDatetime;
    }

    /**
     * @return the deletedByProfessionnalId
     */
    public Integer getDeletedByProfessionnalId()
    {
        return deletedByProfessionnalId;
    }

    /**
     * @param deletedByProfessionnalId the deletedByProfessionnalId to set
     */
    public void setDeletedByProfessionnalId(
            final Integer deletedByProfessionnalId)
    {
        this.deletedByProfessionnalId = deletedByProfessionnalId;
    }

    /**
     * @return the deletedByName
     */
    public String getDeletedByName()
    {
        return deletedByName;
    }

    /**
     * @param deletedByName the deletedByName to set
     */
    public void setDeletedByName(
            final String deletedByName)
    {
        this.deletedByName = deletedByName;
    }

    @Override
    public String toString()
    {
        // Prints only the ids, the page and the deleted flag; text, positions and author are left
        // out.
        return "XPatientImageAnnotation [id=" + id + ", patientImageId=" + patientImageId + ", pageNumber=" + pageNumber + ", deleted=" + deleted + "]";
    }
    
}
