/*
 * Write contract used by patient form controls. Each setter pushes one edited field into the
 * patient that getPatient returns. The contact and address setters only touch the patient's first
 * contact entry and first address, so a form built on this interface edits exactly one of each.
 */
package ca.ralvivio.ofys.ui.person.simple;

import ca.ralvivio.ofys.data.middle.dataobjects.XCity;
import ca.ralvivio.ofys.data.middle.dataobjects.XCountry;
import ca.ralvivio.ofys.data.middle.dataobjects.XProvince;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.util1.date.LocalDate;

public interface IPatientController {
	IPatient getPatient();

	void setPatientRecordNumber(String text);

	void setHealthInsuranceNumber(String text);

	void setExpirationCAM(String text);

	void setTreatingProfessionnal(Integer idProfessionnal);

	void setLastName(String text);

	void setFirstName(String text);

	void setBirthDate(LocalDate date);

	void setGender(String gender);

	void setNote(String text);

	/**
	 * Removes the patient's first contact entry; this is a separate call from clearing its text.
	 */
	void deleteFirstContact();

	void setFirstContactInformation(String contact);

	void setFirstContactInformationType(Integer type);

	void setFirstContactInformationNote(String note);

	void setFirstAddressStreet(String text);

	void setFirstAddressCity(XCity city);

	void setFirstAddressProvince(XProvince province);

	void setFirstAddressCountry(XCountry country);

	void setFirstAddressPostalCode(String text);

	void setFirstAddressNote(String text);
	
}
