/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.service.ru;

import ca.ralvivio.dsq.domain.Address;
import ca.ralvivio.dsq.domain.Gender;
import ca.ralvivio.dsq.domain.NAM;

public class FindCandidateCriteriaBuilder {

	private final FindCandidateCriteria c = new FindCandidateCriteria();

	public FindCandidateCriteriaBuilder setFirstName(String v) { c.firstName = v; return this; }

	public FindCandidateCriteriaBuilder setLastName(String v) { c.lastName = v; return this; }

	public FindCandidateCriteriaBuilder setBirthdate(Long v) { c.birthdate = v; return this; }

	public FindCandidateCriteriaBuilder setGender(Gender v) { c.gender = v; return this; }

	public FindCandidateCriteriaBuilder setNam(NAM v) { c.nam = v; return this; }

	public FindCandidateCriteriaBuilder setFatherFirstName(String v) { c.fatherFirstName = v; return this; }

	public FindCandidateCriteriaBuilder setFatherLastName(String v) { c.fatherLastName = v; return this; }

	public FindCandidateCriteriaBuilder setMotherMaidenFirstName(String v) { c.motherMaidenFirstName = v; return this; }

	public FindCandidateCriteriaBuilder setMotherMaidenLastName(String v) { c.motherMaidenLastName = v; return this; }

	public FindCandidateCriteriaBuilder setAddress(Address v) { c.address = v; return this; }

	/** A new criteria object each call, so the builder can be reused. */
	public FindCandidateCriteria build() {
		FindCandidateCriteria r = new FindCandidateCriteria();
		r.firstName = c.firstName;
		r.lastName = c.lastName;
		r.birthdate = c.birthdate;
		r.gender = c.gender;
		r.nam = c.nam;
		r.fatherFirstName = c.fatherFirstName;
		r.fatherLastName = c.fatherLastName;
		r.motherMaidenFirstName = c.motherMaidenFirstName;
		r.motherMaidenLastName = c.motherMaidenLastName;
		r.address = c.address;
		return r;
	}
}
