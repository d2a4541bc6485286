/*
 * Flat set of values read from an IPatient once, in the constructor, so the model carries
 * identity, insurance and demographic fields as public fields.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;

import java.util.List;

public class CIPatient {
	public Integer id;

	public List<Integer> allIds;

	public String firstName;
	public String lastName;
	public String name;
	public String nameBirthdateSex;
	public String patientRecordNumber;
	public String healthInsuranceNumber;
	public String expirationCAM;
	public Integer treatingProfessionnal;
	public String birthDate;
	public String gender;
	public Short race;
	public Short age;
	public String title;
	public Boolean isSensible;

	public CIPatient(IPatient pat) {
		id = pat.getId();
		allIds = pat.getAllIds();
		firstName = pat.getFirstName();
		lastName = pat.getLastName();
		name = pat.getName();
		nameBirthdateSex = pat.getNameBirthdateSex();
		patientRecordNumber = pat.getPatientRecordNumber();
		healthInsuranceNumber = pat.getHealthInsuranceNumber();
		expirationCAM = pat.getExpirationCAM();
		treatingProfessionnal = pat.getTreatingProfessionnal();
		// The birth date becomes the text from formatHyphen, or null when absent.
		birthDate = pat.getBirthDate() == null ? null
				: pat.getBirthDate().formatHyphen();
		gender = pat.getGender();
		race = pat.getRace();
		age = pat.getAge();
		title = pat.getTitle();
		isSensible = pat.getIsSensible();
	}

	/**
	 * Null-tolerant factory that returns null for a null source instead of failing in the
	 * constructor.
	 */
	public static CIPatient c(IPatient x) {
		return (x == null) ? null : new CIPatient(x);
	}
}
