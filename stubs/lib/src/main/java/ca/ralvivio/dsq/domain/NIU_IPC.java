/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

public class NIU_IPC extends NIU {

	public static final String OID = "2.16.840.1.113883.3.40.2.8";

	public NIU_IPC(String value) {
		super(value);
	}

	@Override
	public String oid() {
		return OID;
	}
}
