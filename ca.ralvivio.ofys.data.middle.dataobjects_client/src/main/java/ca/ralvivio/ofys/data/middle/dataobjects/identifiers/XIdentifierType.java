/*
 * Full identifier-type record that adds two phone numbers, a street, a postal code, a note and
 * linked country, city and province objects to the base type. initialize prepares a blank new
 * instance with fresh child address objects. isDirty folds the children's state into this object's
 * own state. clone copies the children so that the copy holds its own instances. Equality and
 * hashing rest on the id when one is set, and on the inherited behavior otherwise.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.identifiers;

import ca.ralvivio.ofys.data.middle.dataobjects.XCity;
import ca.ralvivio.ofys.data.middle.dataobjects.XCountry;
import ca.ralvivio.ofys.data.middle.dataobjects.XProvince;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;

public final class XIdentifierType extends XBaseIdentifierType {
    private static final long serialVersionUID = 1L;
    public String phonenumber1, phonenumber2;
    public String street, postalCode;
    public String note;
    public XCountry country;
    public XCity city;
    public XProvince province;
    @Override
    public void initialize() {
        setNew();
        // Every text field starts as an empty string rather than null, and isDeleted starts as
        // false.
        setName("");
        setPhonenumber1("");
        setPhonenumber2("");
        setStreet("");
        setPostalCode("");
        setNote("");
        setIsDeleted(false);
        // Each child is created and initialized, then its status is forced to neutral with
        // plain_set. Because isDirty consults the children, this neutral status is what they
        // contribute to this object's dirtiness until they are edited.
        setCity(new XCity());
        getCity().initialize();
        getCity().modificationStatus.plain_set(ModificationStatus.STATUS_NEUTRAL);
        setProvince(new XProvince());
        getProvince().initialize();
        getProvince().modificationStatus.plain_set(ModificationStatus.STATUS_NEUTRAL);
        setCountry(new XCountry());
        getCountry().initialize();
        getCountry().modificationStatus.plain_set(ModificationStatus.STATUS_NEUTRAL);
    }
    
    @Override
    public boolean isDirty() {
	// Dirty when this object's own state is dirty or when any non-null child is dirty; null
	// children are skipped.
	boolean dirty = super.isDirty() || (country != null && country.isDirty()) || (city != null && city.isDirty()) || (province != null && province.isDirty());
	return dirty;
    }
    
    public String getPhonenumber1() {
        return phonenumber1;
    }

    public void setPhonenumber1(String phonenumber1) {
        this.phonenumber1 = phonenumber1;
        setUpdated();
    }

    public String getPhonenumber2() {
        return phonenumber2;
    }

    public void setPhonenumber2(String phonenumber2) {
        this.phonenumber2 = phonenumber2;
        setUpdated();
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
        setUpdated();
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
        setUpdated();
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
        setUpdated();
    }

    public XCountry getCountry() {
        return country;
    }

    public void setCountry(XCountry country) {
        this.country = country;
        setUpdated();
    }

    public XCity getCity() {
        return city;
    }

    public void setCity(XCity city) {
        this.city = city;
        setUpdated();
    }

    public XProvince getProvince() {
        return province;
    }

    public void setProvince(XProvince province) {
        this.province = province;
        setUpdated();
    }
    
    @Override
    public XIdentifierType clone() {
	XIdentifierType c = (XIdentifierType) super.clone();
	c.id = this.id;
	c.name = this.name;
	c.phonenumber1 = this.phonenumber1;
	c.phonenumber2 = this.phonenumber2;
	c.street = this.street;
	c.postalCode = this.postalCode;
	c.note = this.note;
	c.isDeleted = this.isDeleted;
	c.printWithRecordNumber = this.printWithRecordNumber;
	// Each non-null child is cloned on its own, so edits to the copy's country, city or province
	// leave the original's untouched. A null child leaves the copy's field as super.clone produced
	// it.
	if(country != null)
	    c.country = this.country.clone();
	if (city != null)
		c.city = this.city.clone();
	if (province != null)
		c.province = this.province.clone();
	return c;
    }

    @Override
    public boolean equals(Object obj) {
	boolean equals = false;
	if (obj instanceof XIdentifierType) {
	    // Without an id the inherited equals decides. With an id, two XIdentifierType instances
	    // are equal when their hash codes match, so two instances with id 7 compare equal whatever
	    // their other fields hold.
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
	// Uses the same scheme as the base class: the hash of "XIdentifierType" plus the id's hash, so
	// id 7 hashes as the string "XIdentifierType7".
	if (getId() == null) {
	    hashCode = super.hashCode();
	} else {
	    hashCode = ("XIdentifierType" + getId().hashCode()).hashCode();
	}
	return hashCode;
    }

    @Override
    public String toString() {
	return name;
    }
}
