/*
 * Presents an identifier type as an IAddress, so address controls can read and write its street,
 * postal code, city, province, country, phone numbers and note. Each accessor passes straight
 * through to the wrapped type, so there is no separate copy to keep in sync. The one change in
 * value is that getIsDeleted turns null into false.
 */
package ca.ralvivio.ofys.ui.person.identifiers;

import ca.ralvivio.ofys.data.middle.dataobjects.XCity;
import ca.ralvivio.ofys.data.middle.dataobjects.XCountry;
import ca.ralvivio.ofys.data.middle.dataobjects.XProvince;
import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XIdentifierType;
import ca.ralvivio.ofys.ui.controls.form.combo.proposal.IAddress;

class TypeAddressAdapter implements IAddress {

    /**
     * Each method dereferences this field, so it must not be null when any accessor is called.
     */
    private XIdentifierType type;
    
    public TypeAddressAdapter(XIdentifierType type) {
        this.type = type;
    }
    
    public Integer getId() {
        return getType().getId();
    }

    public String getPhonenumber1() {
        return getType().getPhonenumber1();
    }

    public void setPhonenumber1(String phonenumber1) {
        getType().setPhonenumber1(phonenumber1);
    }

    public String getPhonenumber2() {
        return getType().getPhonenumber2();
    }

    public void setPhonenumber2(String phonenumber2) {
        getType().setPhonenumber2(phonenumber2);
    }

    public String getStreet() {
        return getType().getStreet();
    }

    public void setStreet(String street) {
        getType().setStreet(street);
    }

    public String getPostalCode() {
        return getType().getPostalCode();
    }

    public void setPostalCode(String postalCode) {
        getType().setPostalCode(postalCode);
    }

    public String getNote() {
        return getType().getNote();
    }

    public void setNote(String note) {
        getType().setNote(note);
    }

    public Boolean getIsDeleted() {
        // A null flag on the type comes back as FALSE, while setIsDeleted passes null through
        // unchanged.
        return Boolean.TRUE.equals(getType().getIsDeleted());
    }

    public void setIsDeleted(Boolean isDeleted) {
        getType().setIsDeleted(isDeleted);
    }

    public XCountry getCountry() {
        return getType().getCountry();
    }

    public void setCountry(XCountry country) {
        getType().setCountry(country);
    }

    public XCity getCity() {
        return getType().getCity();
    }

    public void setCity(XCity city) {
        getType().setCity(city);
    }

    public XProvince getProvince() {
        return getType().getProvince();
    }

    public void setProvince(XProvince province) {
        getType().setProvince(province);
    }

    XIdentifierType getType() {
        return type;
    }
    
    /**
     * Replaces the wrapped type; all later reads and writes go to the new one.
     */
    void setSite(XIdentifierType type) {
        this.type = type;
    }
}
