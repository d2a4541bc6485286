/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

import java.util.ArrayList;

public class Candidate implements ICandidate {
	public NIU_U niu;
	public NAM nam;
	public String firstName;
	public String lastName;
	public Gender gender;
	public Long birthDate;
	public Long deceasedDate;
	public Address address;
	public ArrayList<CandidateRelation> relations;

	public Candidate(NIU_U niu, NAM nam, String firstName, String lastName) {
		this(niu, nam, firstName, lastName, null, null, null, null, null);
	}

	public Candidate(NIU_U niu, NAM nam, String firstName, String lastName, Gender gender, Long birthDate, Address address) {
		this(niu, nam, firstName, lastName, gender, birthDate, address, null, null);
	}

	public Candidate(NIU_U niu, NAM nam, String firstName, String lastName, Gender gender, Long birthDate, Address address, Long deceasedDate, ArrayList<CandidateRelation> relations) {
		this.niu = niu;
		this.nam = nam;
		this.firstName = firstName;
		this.lastName = lastName;
		this.gender = gender;
		this.birthDate = birthDate;
		this.address = address;
		this.deceasedDate = deceasedDate;
		this.relations = relations;
	}

	public NIU_U getNiu() {
		return niu;
	}

	public NAM getNam() {
		return nam;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public Gender getGender() {
		return gender;
	}

	public Long getBirthDate() {
		return birthDate;
	}

	public Address getAddress() {
		return address;
	}

	public ArrayList<CandidateRelation> getRelations() {
		return relations;
	}
}
