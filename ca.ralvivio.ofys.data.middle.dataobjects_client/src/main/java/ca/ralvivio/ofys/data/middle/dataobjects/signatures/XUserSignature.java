/*
 * Holds one stored signature image with its owner's user id, an anchor id and a flag marking it as
 * an initial rather than a full signature. Every setter, setId included, marks the object updated.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.signatures;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

public class XUserSignature extends EditableDataObject 
{
    private static final long serialVersionUID = 1L;

    private Integer id;
    private Integer idAnchor;
    private Integer idUser;
    private Boolean isInitial;
    private byte [] image;

    @Override
    public Integer getId()
    {
        return id;
    }

    @Override
    public void setId(Integer id)
    {
        this.id = id;
        this.setUpdated();
    }

    public Integer getIdAnchor()
    {
        return idAnchor;
    }

    public void setIdAnchor(Integer idAnchor)
    {
        this.idAnchor = idAnchor;
        this.setUpdated();
    }

    public Integer getIdUser()
    {
        return idUser;
    }

    public void setIdUser(Integer idUser)
    {
        this.idUser = idUser;
        this.setUpdated();
    }

    public Boolean getIsInitial()
    {
        return isInitial;
    }

    public void setIsInitial(Boolean isInitial)
    {
        this.isInitial = isInitial;
        this.setUpdated();
    }

    public byte[] getImage()
    {
        return image;
    }

    public void setImage(byte[] image)
    {
        // Stores the given array itself, so later changes to its contents are not flagged by
        // setUpdated.
        this.image = image;
        this.setUpdated();
    }

    @Override
    public String toString()
    {
        // Leaves out the image bytes and prints only the ids and the initial flag.
        return "XUserSignature [id=" + id + ", idAnchor=" + idAnchor + ", idUser=" + idUser + ", isInitial=" + isInitial
                + "]";
    }
    
    
	
}
