/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.service.oe;

import java.io.Serializable;

public class OEC1701Svc {

	/** What a retraction asks: the prescription (number and version) to withdraw. */
	public static class RetractRequestCriteria implements Serializable {
		public final String prescriptionId;
		public final String prescriptionVersion;

		public RetractRequestCriteria(String prescriptionId, String prescriptionVersion) {
			this.prescriptionId = prescriptionId;
			this.prescriptionVersion = prescriptionVersion;
		}
	}
}
