/*
 * Lets one address editor read and write the phone numbers, street, postal code, note, deleted
 * flag, country, city and province of any object that holds them.
 */
package ca.ralvivio.ofys.ui.controls.form.combo.proposal;

import ca.ralvivio.ofys.data.middle.dataobjects.XCity;
import ca.ralvivio.ofys.data.middle.dataobjects.XCountry;
import ca.ralvivio.ofys.data.middle.dataobjects.XProvince;

/**
 * The address fields an address control edits, whatever object holds them (patient, site,
 * address record ...).
 */
public interface IAddress {

	Integer getId();

	String getPhonenumber1();

	void setPhonenumber1(String phonenumber1);

	String getPhonenumber2();

	void setPhonenumber2(String phonenumber2);

	String getStreet();

	void setStreet(String street);

	String getPostalCode();

	void setPostalCode(String postalCode);

	String getNote();

	void setNote(String note);

	/**
	 * Boolean rather than boolean, so a holder may answer null.
	 */
	Boolean getIsDeleted();

	void setIsDeleted(Boolean isDeleted);

	XCountry getCountry();

	void setCountry(XCountry country);

	XCity getCity();

	void setCity(XCity city);

	XProvince getProvince();

	void setProvince(XProvince province);
}
