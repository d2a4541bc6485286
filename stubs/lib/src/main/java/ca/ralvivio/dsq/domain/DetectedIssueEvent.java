/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class DetectedIssueEvent implements Serializable {
	public Code code;
	public Code priority;
	public Code severityObeservationValue;
	public Code status;
	public String text;
	public ArrayList<DetectedIssueManagement> managements;
	public ArrayList<SubstanceAdministration> relatedSubstanceAdministrations;
}
