/*
 * Presents an XSite as an IAddress, so address controls can read and write the site's phone
 * numbers, street, postal code, location and deletion flag. Every accessor forwards to the site
 * given to setSite. The exception is the note: there is no site counterpart, so getNote returns
 * null and setNote discards its value.
 */
package ca.ralvivio.ofys.ui.site2.address;

import ca.ralvivio.ofys.data.middle.dataobjects.XCity;
import ca.ralvivio.ofys.data.middle.dataobjects.XCountry;
import ca.ralvivio.ofys.data.middle.dataobjects.XProvince;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.controls.form.combo.proposal.IAddress;

public class SiteAddressAdapter implements IAddress {

	/**
	 * Target of every IAddress call. It must be set with setSite before any accessor is used, or
	 * the delegated call throws NullPointerException.
	 */
	private XSite site;
	
	@Override
	public Integer getId () {

		// Returns the site's own id, so a new site that has not been saved reports null here.
		return this.getSite().getId();
	}

	@Override
	public String getPhonenumber1 () {

		return this.getSite().getPhonenumber1();
	}

	@Override
	public void setPhonenumber1 (final String phonenumber1) {

		this.getSite().setPhonenumber1(phonenumber1);
	}

	@Override
	public String getPhonenumber2 () {

		return this.getSite().getPhonenumber2();
	}

	@Override
	public void setPhonenumber2 (final String phonenumber2) {

		this.getSite().setPhonenumber2(phonenumber2);
	}

	@Override
	public String getStreet () {

		return this.getSite().getStreet();
	}

	@Override
	public void setStreet (final String street) {

		this.getSite().setStreet(street);
	}

	@Override
	public String getPostalCode () {

		return this.getSite().getPostalCode();
	}

	@Override
	public void setPostalCode (final String postalCode) {

		this.getSite().setPostalCode(postalCode);
	}

	@Override
	public String getNote () {

		// Sites carry no address note, so this is null for every site.
		return null;
	}

	/**
	 * The value is dropped; nothing on the site changes.
	 */
	@Override
	public void setNote (final String note) {

	}

	@Override
	public Boolean getIsDeleted () {

		return this.getSite().getIsDeleted();
	}

	@Override
	public void setIsDeleted (final Boolean isDeleted) {

		// This writes the site's own deletion flag, so clearing an address through this adapter
		// marks the whole site deleted.
		this.getSite().setIsDeleted(isDeleted);
	}

	@Override
	public XCountry getCountry () {

		return this.getSite().getCountry();
	}

	@Override
	public void setCountry (final XCountry country) {

		this.getSite().setCountry(country);
	}

	@Override
	public XCity getCity () {

		return this.getSite().getCity();
	}

	@Override
	public void setCity (final XCity city) {

		this.getSite().setCity(city);
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.form.combo.proposal.IAddress#getProvince()
	 */
	@Override
	public XProvince getProvince () {

		return this.getSite().getProvince();
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.form.combo.proposal.IAddress#setProvince(ca.ralvivio.ofys.data.middle.dataobjects.XProvince)
	 */
	@Override
	public void setProvince (final XProvince province) {

		this.getSite().setProvince(province);
	}

	/**
	 * @return the site
	 */
	public XSite getSite () {

		return this.site;
	}

	/**
	 * @param site the site to set
	 */
	public void setSite (final XSite site) {

		// Replaces the target; all later reads and writes go to the new site.
		this.site = site;
	}
	
	

}
