/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

public class NIU_LDS extends NIU {

	public static final String OID = "2.16.840.1.113883.4.273";

	public NIU_LDS(String value) {
		super(value);
	}

	@Override
	public String oid() {
		return OID;
	}
}
