/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

import java.io.Serializable;

public class CandidateRelation implements Serializable {
	public CandidateRelationType type;
	public String firstName;
	public String lastName;

	public CandidateRelation() {
	}

	public CandidateRelation(CandidateRelationType type, String firstName, String lastName) {
		this.type = type;
		this.firstName = firstName;
		this.lastName = lastName;
	}
}
