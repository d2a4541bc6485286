/*
 * Represents one recipient of a courriel message: who receives it, which folder it sits in, which
 * message text it belongs to, and whether it was read or deleted. A recipient is stored as a
 * person id plus a person type, and setIdPerson also copies the id into the type-specific
 * toIdEmpl, toIdProf or toIdPat field. Setting personType, courrielDossier or courrielTexte also
 * sets its matching integer code. Most setters call setUpdated so the inherited edit tracking sees
 * the change. Equality and hashing rest on id, while sorting goes by person name.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.chat;

import ca.ralvivio.ofys.data.middle.dataobjects.XPersonType;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPerson;

public class XCourrielDest extends EditableDataObject implements Comparable<XCourrielDest>  {
    
    private static final long serialVersionUID = 228224991578445851L;
    
    /**
     * Field names as strings, matching the public fields declared in this class; keep it aligned
     * when fields are added or renamed.
     */
    public static String[] fields = new String[]{ "id", "idPerson", "personTypeInt", "readDate", "courrielDossierInt", "courrielTexteInt", "deleted", "toIdPat", "toIdProf", "toIdEmpl", "toNamePlus" };
    
    public XCourrielDest() {
    }
    public XCourrielDest(final Integer id) {
        setId(id);
    }
    
    /**
     * Cached hash; Integer.MIN_VALUE means not yet computed, and setId resets it to that value so
     * a new id gets a new hash.
     */
    private int hashCode = Integer.MIN_VALUE;

    public Integer id;
    
    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(final Integer id) {
        this.id = id;
        this.hashCode = Integer.MIN_VALUE;
    }

    public Integer idPerson;
    
    public Integer getIdPerson() {
        return idPerson;
    }

    /**
     * Stores the id and the type, then copies the id into the field for that type: EMP goes to
     * toIdEmpl, PROF to toIdProf, PAT to toIdPat, and SYST to none. The other toId fields keep
     * their old values, and a null type only sets idPerson.
     */
    public void setIdPerson(Integer idPerson, final XPersonType type) {
        this.idPerson = idPerson;
        
        if ( type != null ) {
            setPersonType(type);
            if ( XPersonType.EMP.equals(type) )
                setToIdEmpl(idPerson);
            else if ( XPersonType.PROF.equals(type) )
                setToIdProf(idPerson);
            else if ( XPersonType.PAT.equals(type) )
                setToIdPat(idPerson);
            else if ( XPersonType.SYST.equals(type) ) {
            }
        }
            
        setUpdated();
    }

    /**
     * Reuses the stored person type, when there is one, so the type-specific field is updated too;
     * with no type, only idPerson changes.
     */
    public void setIdPerson(final Integer idPerson) {
        if (getPersonType() != null) {
            setIdPerson(idPerson, getPersonType());
        } else {
            this.idPerson = idPerson;
            setUpdated();
        }
    }
    
    public IPerson person;
    
    public IPerson getPerson() {
        return person;
    }

    public void setPerson(final IPerson person) {
        this.person = person;
        setUpdated();
    }

    public Integer personTypeInt;
    
    public Integer getPersonTypeInt() {
        return personTypeInt;
    }

    /**
     * Derives personType from the code through XPersonType.from; this setter does not mark the
     * object updated.
     */
    public void setPersonTypeInt(final Integer personTypeInt) {
        this.personTypeInt = personTypeInt;
        this.personType = XPersonType.from(personTypeInt);
    }
    
    
    
    public XPersonType personType;
    
    public XPersonType getPersonType() {
        return personType;
    }

    /**
     * A null type leaves personTypeInt at its previous value.
     */
    public void setPersonType(final XPersonType personType) {
        this.personType = personType;
        if ( personType != null ) {
            this.personTypeInt = personType.getValue();
        }
        setUpdated();
    }

   public String toNamePlus;
    
    public String getToNamePlus() {
        return toNamePlus;
    }

    public void setToNamePlus(String toNamePlus) {
        this.toNamePlus = toNamePlus;
        setUpdated();
    }
    
    public Integer toIdProf;
    
    public Integer getToIdProf() {
        return toIdProf;
    }

    public void setToIdProf(final Integer toIdProf) {
        this.toIdProf = toIdProf;
        setUpdated();
    }

    public Integer toIdEmpl;
    
    public Integer getToIdEmpl() {
        return toIdEmpl;
    }

    public void setToIdEmpl(final Integer toIdEmpl) {
        this.toIdEmpl = toIdEmpl;
        setUpdated();
    }

    public Integer toIdPat;
    
    public Integer getToIdPat() {
        return toIdPat;
    }

    public void setToIdPat(final Integer toIdPat) {
        this.toIdPat = toIdPat;
        setUpdated();
    }
    
    public Boolean deleted;

    public Boolean getDeleted() {
        return deleted;
    }

    public XCourrielDossier getCourrielDossier() {
        return courrielDossier;
    }

    /**
     * A null folder leaves courrielDossierInt unchanged, whereas setCourrielTexte with null clears
     * courrielTexteInt.
     */
    public void setCourrielDossier(final XCourrielDossier courrielDossier) {
        this.courrielDossier = courrielDossier;
        if ( courrielDossier != null )
            courrielDossierInt = courrielDossier.getValue();
        setUpdated();
    }
    
    public Integer getCourrielTexteInt() {
        return courrielTexteInt;
    }

    public void setCourrielTexteInt( final Integer courrielTexteInt ) {
        this.courrielTexteInt = courrielTexteInt;
        setUpdated();
    }

    public XCourrielTexte getCourrielTexte() {
        return courrielTexte;
    }

    /**
     * Takes the text's id as courrielTexteInt, or null when no text is given.
     */
    public void setCourrielTexte(final XCourrielTexte courrielTexte) {
        this.courrielTexte = courrielTexte;
        this.courrielTexteInt = courrielTexte == null ? null : courrielTexte.getId();
        setUpdated();
    }

    public Boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(final Boolean deleted) {
        this.deleted = deleted;
        setUpdated();
    }
    
    public Long readDate;
    public Integer courrielDossierInt;
    public XCourrielDossier courrielDossier;
    public Integer courrielTexteInt;
    public XCourrielTexte courrielTexte;
    
    public Long getReadDate() {
        return readDate;
    }

    public void setReadDate(final Long readModificationEntryDate) {
        this.readDate = readModificationEntryDate;
        setUpdated();
    }

    public Integer getCourrielDossierInt() {
        return courrielDossierInt;
    }

    public void setCourrielDossierInt( final Integer courrielDossierInt ) {
        this.courrielDossierInt = courrielDossierInt;
        setUpdated();
    }
    
    /**
     * Equality is by id alone; if either id is null the result is false, unless obj is this same object.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (null == obj)
            return false;
        if (!(obj instanceof XCourrielDest))
            return false;
        XCourrielDest message = (XCourrielDest)obj;
        if (null != getId() && null != message.getId())
            return getId().equals(message.getId());
        return false;
    }
    
    @Override
    public int hashCode() {
        // Computed once per id by hashing the class name, a colon and the id's hash; for an id of
        // 42 that is the class name followed by ":42". With a null id the inherited hashCode is
        // returned and nothing is cached.
        if (Integer.MIN_VALUE == hashCode) {
            if ( null == getId() )
                return super.hashCode();
            String hashStr = this.getClass().getName() + ":" + getId().hashCode();
            hashCode = hashStr.hashCode();
        }
        return hashCode;
    }
    
    @Override
    public int compareTo(XCourrielDest o) {
        // Sorts by person name, ignoring case; entries without a person come after those with one,
        // and two entries without a person compare equal.
        IPerson p1 = getPerson();
        IPerson p2 = o.getPerson();
        
        if ( p1 == null && p2 == null )
            return 0;
        else if ( p1 != null && p2 == null )
            return -1;
        else if ( p1 == null && p2 != null )
            return 1;
        
        
        return p1.getName().compareToIgnoreCase( p2.getName() );
    }
}
