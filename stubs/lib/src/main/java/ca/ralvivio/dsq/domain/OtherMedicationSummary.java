/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

import java.io.Serializable;

public class OtherMedicationSummary implements Serializable {
	public IProvider author;
	public Medication consumable;
	public String drugActivePeriodDuration;
	public Long drugActivePeriodStart;
	public Long drugActivePeriodEnd;
	public Boolean hasIssues;
	public ILocation location;
	public NIU_OTHER_MEDICATION_DM niu;
	public int sequence;
	public Code status;
}
