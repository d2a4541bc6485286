/*
 * Adapter that lets the address form edit an XAddress through IAddress. Street, postal code, note,
 * country, city and province pass straight to the wrapped object, so form edits change it in
 * place. The phone number and deleted-flag accessors are not supported and throw
 * UnsupportedOperationException.
 */
package ca.ralvivio.ofys.ui.person.address;

import ca.ralvivio.ofys.data.middle.dataobjects.XAddress;
import ca.ralvivio.ofys.data.middle.dataobjects.XCity;
import ca.ralvivio.ofys.data.middle.dataobjects.XCountry;
import ca.ralvivio.ofys.data.middle.dataobjects.XProvince;
import ca.ralvivio.ofys.ui.controls.form.combo.proposal.IAddress;

public class XAddressAdapter implements IAddress {

  
  /**
   * Must be non-null: every delegating method dereferences it without a check.
   */
  private XAddress address;

  public XAddressAdapter(XAddress address) {
    this.address = address;
  }
  
  public Integer getId() {
    return address.getId();
  }

  public String getPhonenumber1() {
    // Any caller of a phone-number or deleted-flag accessor gets this exception, so the form must
    // not touch those members through this adapter.
    throw new UnsupportedOperationException();
  }

  public void setPhonenumber1(String phonenumber1) {
    throw new UnsupportedOperationException();
  }

  public String getPhonenumber2() {
    throw new UnsupportedOperationException();
  }

  public void setPhonenumber2(String phonenumber2) {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getStreet() {
    return address.getStreet();
  }

  @Override
  public void setStreet(String street) {
    address.setStreet(street);
  }

  @Override
  public String getPostalCode() {
    return address.getPostalCode();
  }

  @Override
  public void setPostalCode(String postalCode) {
    address.setPostalCode(postalCode);
  }

  @Override
  public String getNote() {
    return address.getNote();
  }

  @Override
  public void setNote(String note) {
    address.setNote(note);
  }

  public Boolean getIsDeleted() {
    throw new UnsupportedOperationException();
  }

  public void setIsDeleted(Boolean isDeleted) {
    throw new UnsupportedOperationException();
  }

  @Override
  public XCountry getCountry() {
    return address.getCountry();
  }

  @Override
  public void setCountry(XCountry country) {
    address.setCountry(country);
  }

  @Override
  public XCity getCity() {
    return address.getCity();
  }

  @Override
  public void setCity(XCity city) {
    address.setCity(city);
  }

  @Override
  public XProvince getProvince() {
    return address.getProvince();
  }

  @Override
  public void setProvince(XProvince province) {
    address.setProvince(province);
  }

}
