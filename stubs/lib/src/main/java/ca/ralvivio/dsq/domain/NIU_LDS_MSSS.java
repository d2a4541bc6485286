/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

public class NIU_LDS_MSSS extends NIU {

	public static final String OID = "2.16.124.10.101.1.60.101";

	public NIU_LDS_MSSS(String value) {
		super(value);
	}

	@Override
	public String oid() {
		return OID;
	}
}
