/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.service.ri;

import ca.ralvivio.dsq.domain.Gender;
import ca.ralvivio.dsq.domain.NIU_COLLEGE;

import java.io.Serializable;

public class FindProviderCriteria implements Serializable {

	public final String jurisdiction;
	public String firstName;
	public String lastName;
	public Gender gender;
	public Long birthdateUTC;
	public NIU_COLLEGE niuCollege;

	public FindProviderCriteria(String jurisdiction) {
		this.jurisdiction = jurisdiction;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public void setBirthdateUTC(long birthdateUTC) {
		this.birthdateUTC = birthdateUTC;
	}

	public void setNiuCollege(NIU_COLLEGE niuCollege) {
		this.niuCollege = niuCollege;
	}
}
