/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

public class NIU_U extends NIU {

	public static final String OID = "2.16.840.1.113883.4.56";

	public NIU_U(String value) {
		super(value);
	}

	@Override
	public String oid() {
		return OID;
	}
}
