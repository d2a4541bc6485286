/*
 * Carries the search criteria for finding patient candidates as public, nullable fields. These are
 * the person's names, birthdate, gender, the niu, nam and nas identifiers, address parts and the
 * parents' names.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.util1.date.LocalDate;

public class CFindCandidateCriteria {
	public String firstName;
	public String lastName;
	public LocalDate birthdate;
	public String gender;
	public String niu;
	public String nam;
	public String nas;

	public String addressStreet;
	public String addressPostalCode;
	public String addressCity;
	public String addressState;
	public String addressCountry;

	public String motherFirstName;
	public String motherLastName;
	public String fatherFirstName;
	public String fatherLastName;
	/**
	 * Prints every field in declaration order, with unset ones shown as "null", so a newly added
	 * field must be added here by hand.
	 */
	@Override
	public String toString() {
		return "CFindCandidateCriteria [firstName=" + firstName + ", lastName=" + lastName + ", birthdate=" + birthdate
				+ ", gender=" + gender + ", niu=" + niu + ", nam=" + nam + ", nas=" + nas + ", addressStreet="
				+ addressStreet + ", addressPostalCode=" + addressPostalCode + ", addressCity=" + addressCity
				+ ", addressState=" + addressState + ", addressCountry=" + addressCountry + ", motherFirstName="
				+ motherFirstName + ", motherLastName=" + motherLastName + ", fatherFirstName=" + fatherFirstName
				+ ", fatherLastName=" + fatherLastName + "]";
	}
}
