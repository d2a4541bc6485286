/*
 * Adapts a patient controller to the IAddress interface so that address widgets can edit the
 * patient's first address. Every getter re-reads the first address from the controller's current
 * patient and returns null when the patient has no first address. Every setter goes through a
 * matching setFirstAddress* method on the controller instead of touching the address object
 * directly. Phone numbers and the deleted flag are not supported and throw
 * UnsupportedOperationException.
 */
package ca.ralvivio.ofys.ui.person.address2;

import ca.ralvivio.ofys.data.middle.dataobjects.XAddress;
import ca.ralvivio.ofys.data.middle.dataobjects.XCity;
import ca.ralvivio.ofys.data.middle.dataobjects.XCountry;
import ca.ralvivio.ofys.data.middle.dataobjects.XProvince;
import ca.ralvivio.ofys.ui.controls.form.combo.proposal.IAddress;
import ca.ralvivio.ofys.ui.person.simple.IPatientController;

public class SimplePatientAddressAdapter implements IAddress {

	/**
	 * This is the only state held. The address is looked up again on each call, so a replaced
	 * patient or address is picked up right away.
	 */
	private IPatientController controller;

	public SimplePatientAddressAdapter(IPatientController controller) {
		this.controller = controller;
	}

	public Integer getId() {
		XAddress address1 = getFirstAddress();
		// There is no id when the patient has no first address yet.
		return (address1 == null) ? null : address1.getId();
	}

	public String getPhonenumber1() {
		// Phone numbers belong to no first-address property reachable through the controller, so
		// any read or write fails.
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
		XAddress address1 = getFirstAddress();
		return (address1 == null) ? null : address1.getStreet();
	}

	@Override
	public void setStreet(String street) {
		// Writing through the controller lets it create or update the first address as it needs.
		// The getters above only read what it stores.
		controller.setFirstAddressStreet(street);
	}

	@Override
	public String getPostalCode() {
		XAddress address1 = getFirstAddress();
		return (address1 == null) ? null : address1.getPostalCode();
	}

	@Override
	public void setPostalCode(String postalCode) {
		controller.setFirstAddressPostalCode(postalCode);
	}

	@Override
	public String getNote() {
		XAddress address1 = getFirstAddress();
		return (address1 == null) ? null : address1.getNote();
	}

	@Override
	public void setNote(String note) {
		controller.setFirstAddressNote(note);
	}

	public Boolean getIsDeleted() {
		// The deleted flag cannot be read or written through this adapter.
		throw new UnsupportedOperationException();
	}

	public void setIsDeleted(Boolean isDeleted) {
		throw new UnsupportedOperationException();
	}

	@Override
	public XCountry getCountry() {
		XAddress address1 = getFirstAddress();
		return (address1 == null) ? null : address1.getCountry();
	}

	@Override
	public void setCountry(XCountry country) {
		controller.setFirstAddressCountry(country);
	}

	@Override
	public XCity getCity() {
		XAddress address1 = getFirstAddress();
		return (address1 == null) ? null : address1.getCity();
	}

	@Override
	public void setCity(XCity city) {
		controller.setFirstAddressCity(city);
	}

	@Override
	public XProvince getProvince() {
		XAddress address1 = getFirstAddress();
		return (address1 == null) ? null : address1.getProvince();
	}

	@Override
	public void setProvince(XProvince province) {
		controller.setFirstAddressProvince(province);
	}

	private XAddress getFirstAddress() {
		// Assumes the controller always has a patient. A null patient fails here with a
		// NullPointerException.
		return controller.getPatient().getAddress1();
	}
}
