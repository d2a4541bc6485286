/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

import java.io.Serializable;

public class SubstitutionMade implements Serializable {
	public Code productSelectionReasonCode;
	public Code substitutionCode;
	public Candidate substitutingCandidate;
	public NIU substitutingPersonIdentifier;
	public IProvider substitutingProvider;
}
