/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.service.ru;

import ca.ralvivio.dsq.domain.Address;
import ca.ralvivio.dsq.domain.Gender;
import ca.ralvivio.dsq.domain.NAM;

import java.io.Serializable;

public class FindCandidateCriteria implements Serializable {

	public String firstName;
	public String lastName;
	/** Birth date, UTC milliseconds. */
	public Long birthdate;
	public Gender gender;
	public NAM nam;
	public String fatherFirstName;
	public String fatherLastName;
	public String motherMaidenFirstName;
	public String motherMaidenLastName;
	public Address address;

	FindCandidateCriteria() {
	}

	public FindCandidateCriteria(NAM nam) {
		this.nam = nam;
	}

	public FindCandidateCriteria(String firstName, String lastName, long birthdate, Gender gender) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.birthdate = birthdate;
		this.gender = gender;
	}

	public static FindCandidateCriteriaBuilder builder() {
		return new FindCandidateCriteriaBuilder();
	}

	@Override
	public String toString() {
		return "FindCandidateCriteria [nam=" + nam + ", firstName=" + firstName + ", lastName=" + lastName + ", birthdate=" + birthdate + ", gender=" + gender + "]";
	}
}
