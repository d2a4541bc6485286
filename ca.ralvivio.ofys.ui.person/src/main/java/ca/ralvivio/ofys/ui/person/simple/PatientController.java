/*
 * Applies form edits to an XPatient obtained from a provider, which is queried on every call so
 * the target can change between calls. Plain field setters write straight through. Contact and
 * address setters go through get-or-create helpers, which append a new initialized entry when none
 * exists, and then call setUpdated. A blank contact or street deletes the existing first entry
 * instead of storing an empty value.
 */
package ca.ralvivio.ofys.ui.person.simple;

import ca.ralvivio.ofys.data.middle.dataobjects.XAddress;
import ca.ralvivio.ofys.data.middle.dataobjects.XCity;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XCountry;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XProvince;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.util1.ProviderR;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

public class PatientController implements IPatientController {
	private ProviderR<XPatient>	provider;

	/**
	 * Wraps the fixed patient in a PatientProvider so both constructors share the same
	 * provider-based lookup.
	 */
	public PatientController(final XPatient patient) {
		provider = new PatientProvider(patient);
	}

	public PatientController(final ProviderR<XPatient> provider) {
		this.provider = provider;
	}

	private XPatient getXPatient(){
		return provider.get();
	}

	@Override
	public IPatient getPatient() {
		return provider.get();
	}

	@Override
	public void setPatientRecordNumber(final String text) {
		getXPatient().setPatientRecordNumber(text);
	}

	@Override
	public void setHealthInsuranceNumber(String text) {
		if (text != null) {
			// Removes every space, so "ABCD 1234 5678" is stored as "ABCD12345678". A null value
			// is passed through unchanged.
			text = text.replaceAll(" ", "");
		}
		getXPatient().setHealthInsuranceNumber(text);
	}

	@Override
	public void setExpirationCAM(final String text) {
		getXPatient().setExpirationCAM(text);
	}

	@Override
	public void setTreatingProfessionnal(final Integer idProfessionnal) {
		getXPatient().setTreatingProfessionnal(idProfessionnal);
	}

	@Override
	public void setLastName(final String text) {
		getXPatient().setLastName(text);
	}


	@Override
	public void setFirstName(final String text) {
		getXPatient().setFirstName(text);
	}

	@Override
	public void setBirthDate(final LocalDate date) {
		getXPatient().setBirthDate(date);
	}

	@Override
	public void setGender(final String gender) {
		getXPatient().setGender(gender);
	}

	@Override
	public void setNote(final String text) {
		getXPatient().setNote(text);
	}

	/**
	 * Returns the patient's first contact. When there is none, it creates, initializes and appends
	 * a new one to the contact list; callers then edit it in place.
	 */
	private XContactInformation getOrCreateContact1(){
		final XPatient xPatient = getXPatient();
		XContactInformation contactInformation1 = xPatient.getContactInformation1();
		if (contactInformation1 == null) {
			contactInformation1 = new XContactInformation();
			contactInformation1.initialize();
			xPatient.getLstContactInformation().add(contactInformation1);
		}
		return contactInformation1;
	}

	/**
	 * Applies the same get-or-create rule as the contact helper, to the patient's address list.
	 */
	private XAddress getOrCreateAddress1(){
		final XPatient xPatient = getXPatient();
		XAddress address1 = xPatient.getAddress1();
		if (address1 == null) {
			address1 = new XAddress();
			address1.initialize();
			xPatient.getLstAddress().add(address1);
		}
		return address1;
	}

	@Override
	public void deleteFirstContact() {
		final XPatient xPatient = getXPatient();
		final XContactInformation c = xPatient.getFirstContactInformation();
		// Marks the entry deleted instead of removing it from the list, then flags the patient
		// updated. When there is no first contact, nothing changes.
		if (c != null) {
			c.setDeleted();
			xPatient.setUpdated();
		}
	}

	/**
	 * Not declared in IPatientController; here it is called when the street is cleared.
	 */
	public void deleteFirstAddress() {
		final XPatient xPatient = getXPatient();
		final XAddress c = xPatient.getAddress1();
		if (c != null) {
			c.setDeleted();
			xPatient.setUpdated();
		}
	}

	@Override
	public void setFirstContactInformation(final String contact) {
		final XPatient xPatient = getXPatient();

		// A blank value deletes an existing first contact. When there is none, nothing is created,
		// so clearing an empty field leaves the list untouched.
		if (StringUtils.isBlank(contact)) {
			if (xPatient.getContactInformation1() != null) {
				deleteFirstContact();
			}
		} else {
			final XContactInformation c = getOrCreateContact1();

			c.setContact(contact);
			xPatient.setUpdated();
		}
	}

	@Override
	public void setFirstContactInformationType(final Integer type) {
		final XContactInformation c = getOrCreateContact1();
		// a deleted contact stays deleted after the change
		final boolean statusDeleted=c.isStatusDeleted();
		c.setTypeContact(type);
		if (statusDeleted) {
			c.setDeleted();
		}
		getXPatient().setUpdated();
	}

	@Override
	public void setFirstContactInformationNote(final String note) {
		// Like the type setter, keeps a contact that was marked deleted in that state after the
		// note is set.
		final XContactInformation c = getOrCreateContact1();
		final boolean statusDeleted=c.isStatusDeleted();
		c.setNote(note);
		if (statusDeleted) {
			c.setDeleted();
		}
		getXPatient().setUpdated();
	}

	@Override
	public void setFirstAddressStreet(final String text) {
		final XPatient xPatient = getXPatient();

		// A blank street deletes an existing first address. The other address setters below still
		// create an address even when the street is blank.
		if (StringUtils.isBlank(text)) {
			if (xPatient.getAddress1()!=null) {
				deleteFirstAddress();
			}
		} else {
			final XAddress a = getOrCreateAddress1();
			a.setStreet(text);
			getXPatient().setUpdated();
		}
	}

	@Override
	public void setFirstAddressCountry(final XCountry country) {
		// Creates the first address if needed, so choosing a country alone is enough to add an
		// address entry.
		final XAddress a = getOrCreateAddress1();
		a.setCountry(country);
		getXPatient().setUpdated();
	}

	@Override
	public void setFirstAddressProvince(final XProvince province) {
		final XAddress a = getOrCreateAddress1();
		a.setProvince(province);
		getXPatient().setUpdated();
	}

	@Override
	public void setFirstAddressPostalCode(final String text) {
		final XAddress a = getOrCreateAddress1();
		a.setPostalCode(text);
		getXPatient().setUpdated();
	}

	@Override
	public void setFirstAddressNote(final String text) {
		final XAddress a = getOrCreateAddress1();
		a.setNote(text);
		getXPatient().setUpdated();
	}

	@Override
	public void setFirstAddressCity(final XCity city) {
		final XAddress a = getOrCreateAddress1();
		a.setCity(city);
		getXPatient().setUpdated();
	}

}
