/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

import java.io.Serializable;

public class SubstanceAdministration implements Serializable {
	public String effectiveTimeStart;
	public String effectiveTimeEnd;
	public Medication medication;
	public NIU_PRESCRIPTION niu;
	public Code status;
}
