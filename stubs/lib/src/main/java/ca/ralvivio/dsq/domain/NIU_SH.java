/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

public class NIU_SH extends NIU {

	public static final String OID = "dsq.sommhosp";

	public NIU_SH(String value) {
		super(value);
	}

	@Override
	public String oid() {
		return OID;
	}
}
