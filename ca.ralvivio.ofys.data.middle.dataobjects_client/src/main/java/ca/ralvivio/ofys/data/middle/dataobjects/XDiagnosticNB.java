/*
 * A diagnostic code with its description; getSearchText() exposes the code for searching, and
 * toString() shows the code and description together. Unlike the other data objects here, its
 * setters only assign, without calling setUpdated, and initialize() does nothing, so edits leave
 * the inherited state as it was.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ISearchTextObject;

public class XDiagnosticNB extends EditableDataObject implements ISearchTextObject
{

    private static final long serialVersionUID = -1267683811394956647L;
    public Integer id;
    public String code;
    public String description;

    @Override
    public void initialize()
    {

    }

    @Override
    public Integer getId()
    {
        return this.id;
    }

    @Override
    public void setId(Integer id)
    {
        this.id = id;
    }

    /**
     * @return the code
     */
    public String getCode()
    {
        return code;
    }

    /**
     * @param code
     *            the code to set
     */
    public void setCode(String code)
    {
        this.code = code;
    }

    /**
     * @return the description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * With an id, equality is a match of hashes built from "XDiagnosticNB" plus the id's hash, so
     * diagnoses with the same id are equal whatever their code or description. Without an id, the
     * parent's equals decides.
     */
    @Override
    public boolean equals(Object obj)
    {
        boolean equals = false;
        if (obj instanceof XDiagnosticNB)
        {
            if (this.getId() == null)
                equals = super.equals(obj);
            else
                equals = this.hashCode() == obj.hashCode();
        }

        return equals;
    }

    @Override
    public int hashCode()
    {
        int hashCode = 0;
        if (this.getId() == null)
            hashCode = super.hashCode();
        else
            hashCode = ("XDiagnosticNB" + this.getId().hashCode()).hashCode(); //$NON-NLS-1$

        return hashCode;
    }

    @Override
    public String toString()
    {
        // A missing code or description prints as "null", for example "null flu".
        return code + " " + description; //$NON-NLS-1$
    }

    @Override
    public XDiagnosticNB clone()
    {
        XDiagnosticNB c = ( XDiagnosticNB ) super.clone();
        c.code = this.code;
        c.description = this.description;
        c.id = this.id;
        return c;
    }

    @Override
    public String getSearchText()
    {
        return this.getCode();
    }

}
