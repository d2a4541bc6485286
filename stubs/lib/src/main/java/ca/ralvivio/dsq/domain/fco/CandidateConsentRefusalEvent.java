/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain.fco;

import ca.ralvivio.dsq.domain.Code;

import java.io.Serializable;

public class CandidateConsentRefusalEvent implements Serializable {
	public Long effectiveTimeLow;
	public Long effectiveTimeHigh;
	public Code reasonCode;
	public Code statusCode;
}
