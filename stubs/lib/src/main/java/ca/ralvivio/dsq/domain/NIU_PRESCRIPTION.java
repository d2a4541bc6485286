/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

public class NIU_PRESCRIPTION extends NIU {

	public static final String OID = "dsq.oe.prescription";

	private final String version;

	public NIU_PRESCRIPTION(String value, String version) {
		super(value);
		this.version = version;
	}

	@Override
	public String oid() {
		return OID;
	}

	public String version() {
		return version;
	}
}
