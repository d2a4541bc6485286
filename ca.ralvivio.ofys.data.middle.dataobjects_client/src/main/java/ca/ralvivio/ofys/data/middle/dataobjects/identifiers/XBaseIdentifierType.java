/*
 * Editable identifier-type record holding an id, a name, a deletion flag and a
 * print-with-record-number flag, usable as a completion combo item. Each setter stores its value
 * and then calls the inherited setUpdated, so every change goes through the base class's tracking.
 * The combo text and toString both come from the name. An item counts as active unless it is
 * explicitly marked deleted.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.identifiers;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;

public class XBaseIdentifierType extends EditableDataObject implements IIdentifierType, ICompletionComboItem {
    public static String[] fields = new String[] { "id", "name", "printWithRecordNumber" };
    private static final long serialVersionUID = 1L;
    public static String type = "identifierType";
    public Integer id;
    public String name;
    public Boolean isDeleted;
    public Boolean printWithRecordNumber;
    @Override
    public Integer getId() {
	return id;
    }

    @Override
    public void setId(Integer id) {
	this.id = id;
	setUpdated();
    }

    @Override
    public int hashCode() {
	int hashCode = 0;
	// Without an id the inherited hash is used. With an id the hash is that of the string
	// "XIdentifierType" plus the id's hash: id 42 hashes as "XIdentifierType42", the same value
	// XIdentifierType computes for id 42.
	if (getId() == null) {
	    hashCode = super.hashCode();
	} else {
	    hashCode = ("XIdentifierType" + getId().hashCode()).hashCode();
	}
	return hashCode;
    }
    
    @Override
    public Boolean getIsDeleted() {
	return isDeleted;
    }

    public void setIsDeleted(Boolean isDeleted) {
	this.isDeleted = isDeleted;
	setUpdated();
    }

    public Boolean getPrintWithRecordNumber() {
	return printWithRecordNumber;
    }

    public void setPrintWithRecordNumber(Boolean printWithRecordNumber) {
	this.printWithRecordNumber = printWithRecordNumber;
	setUpdated();
    }


    @Override
    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
	setUpdated();
    }

    @Override
    public XBaseIdentifierType clone() {
	return (XBaseIdentifierType) super.clone();
    }
    
    @Override
    public String getType() {
	return type;
    }

    @Override
    public String getText() {
	return name;
    }

    @Override
    public boolean isActive() {
	// A null flag counts as not deleted, so only an explicit TRUE makes the item inactive.
	return !Boolean.TRUE.equals(getIsDeleted());
    }
    
    @Override
    public String toString() {
	return getName();
    }
}
