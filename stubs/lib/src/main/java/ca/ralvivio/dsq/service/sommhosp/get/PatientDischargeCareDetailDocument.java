/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.service.sommhosp.get;

import java.io.Serializable;

public class PatientDischargeCareDetailDocument implements Serializable {
	public String mediaType;
	public String text;
}
