/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

import java.io.Serializable;

public class TherapeuticIntent implements Serializable {
	public Code observationProblemCode;
	public Code observationProblemType;
	public Code otherIndicationCode;
	public String otherIndicationText;
	public Integer priority;
}
