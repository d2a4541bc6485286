/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.service.sommhosp.get;

import java.io.Serializable;
import java.util.ArrayList;

public class PatientDischargeCareDetails implements Serializable {
	public ArrayList<PatientDischargeCareDetail> list;
	public ArrayList<String> warnings;

	public PatientDischargeCareDetails() {
		this.list = new ArrayList<>();
		this.warnings = new ArrayList<>();
	}
}
