/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

public class NIU_OTHER_MEDICATION_DM extends VersionedNIU {

	public static final String OID = "dsq.dm.otherMedication";

	public NIU_OTHER_MEDICATION_DM(String value, String version) {
		super(value, version);
	}

	@Override
	public String oid() {
		return OID;
	}
}
