/*
 * Converts an address between an XAddress and this object with public fields. The constructor and
 * convertc copy data in through init. x and convertx build a new XAddress from the current fields.
 * In both directions the base-class part goes through super.init or super.x first, and city,
 * province and country are converted as nested objects.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.XAddress;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;

public class CAddress extends CEditableDataObject {

  private static final long serialVersionUID = 1L;
  public Integer id;
  public String street;
  public String postalCode;
  public Short importance;
  public String note;
  public CCity city;
  public CProvince province;
  public CCountry country;
    
  public CAddress() {
  }
  
  public CAddress(XAddress address) {
    // The no-argument constructor leaves every field null, so only this path fills the object from
    // an XAddress.
    this.init(address);
  }
  
  /**
   * Private, so convertc, which also calls it, can refill an existing instance with another
   * XAddress's data.
   */
  private void init(XAddress address) {
    super.init(address);
    this.id = address.id;
    this.street = address.street;
    this.postalCode = address.postalCode;
    this.importance = address.importance;
    this.note = address.note;
    this.city = CCity.c(address.city);
    this.province = CProvince.c(address.province);
    this.country = CCountry.c(address.country);
  }
  
  /**
   * A null input gives a null result rather than an empty CAddress.
   */
  public static CAddress c(XAddress x) {
    return x == null ? null : new CAddress(x);
  }
  
  public XAddress x() {
    XAddress x = new XAddress();
    super.x(x);
    // An id of null or 0 is sent as null, so for example 0 becomes null and 17 stays 17.
    x.id = (this.id == null || this.id == 0) ? null : this.id;
    x.note = this.note;
    x.postalCode = this.postalCode;
    x.street = this.street;
    x.city = this.city != null ? this.city.x() : null;
    x.province = this.province != null ? this.province.x() : null;
    x.country = this.country != null ? this.country.x() : null;
    // An unset importance is sent as 50; any value that was set is kept as it is.
    x.importance = this.importance != null ? this.importance : (short) 50;
    return x;
  }
  
  @Override
  public <T> CEditableDataObject convertc(T type) {

    // Class.cast throws ClassCastException when the argument is neither an XAddress nor null.
    XAddress address = XAddress.class.cast(type);
    this.init(address);
    return this;
  }

  @Override
  public XAddress convertx() {
    
    return this.x();
  }
}
