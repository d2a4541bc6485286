/*
 * A patient's identifier value paired with its identifier type, tracked as an editable data
 * object. The id is held as a primitive int, with -1 standing for no id, and getId and setId
 * translate between that value and null. Equality and hashing depend on whether an id is present.
 * Setters report each change to the base class, and setIsDeleted chooses between a deletion and an
 * update.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.identifiers;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

public final class XPatientIdentifier extends EditableDataObject {
    public static String[] fields = new String[] { "id", "version", "identifier", "type.id\u0131name\u0131printWithRecordNumber" };
    private static final long serialVersionUID = 1L;
    public int id = -1;
    public XBaseIdentifierType type;
    public Boolean isDeleted = false;
    public String identifier;

    @Override
    public XPatientIdentifier clone() {
	XPatientIdentifier c = (XPatientIdentifier) super.clone();
	c.id = this.id;
	if(type != null)
	    c.type = this.type.clone();
	c.isDeleted = this.isDeleted;
	c.identifier = this.identifier;
	return c;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals = false;
        if (obj instanceof XPatientIdentifier) {
            // Without an id the inherited equals decides. With an id, equality is hash equality,
            // and the hashes are built from "XPatientIdentifier" plus the id.
            if (getId() == null) {
                equals = super.equals(obj);
            } else {
                equals = hashCode() == obj.hashCode();
            }
        }
        return equals;
    }

    @Override
    public int hashCode() {
        int hashCode = 0;
        if (getId() == null) {
            hashCode = super.hashCode();
        } else {
            hashCode = ("XPatientIdentifier" + getId().hashCode()).hashCode();
        }
        return hashCode;
    }

    @Override
    public void initialize() {
    }

    public XBaseIdentifierType getType() {
        return type;
    }

    public void setType(XBaseIdentifierType type) {
        this.type = type;
        setUpdated();
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
        setUpdated();
    }
    
    @Override
    public Integer getId() {
	// Returns null for -1, so both setId(null) and setId(-1) leave the object without an id; after
	// setId(5), getId() returns 5.
	return id == -1 ? null : new Integer(id);
    }
    
    @Override
    public void setId(Integer id) {
	this.id = id == null ? -1 : id.intValue();
        setUpdated();
    }
    
    public void setId(int id) {
        this.id = id;
        setUpdated();
    }
    
    public void setIsDeleted(Boolean isDeleted) {
	this.isDeleted = isDeleted;
	// The condition unboxes the argument, so it must not be null. True calls setDeleted and false
	// calls setUpdated.
	if(isDeleted)
	    setDeleted();
	else
	    setUpdated();
    }

    public Boolean getIsDeleted() {
	return isDeleted;
    }

    @Override
    public String toString() {
        // Relies on the type's toString, which returns its name; a null type prints as "null".
        return getType() + ", " + getIdentifier();
    }
}
