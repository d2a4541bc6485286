/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

public class OtherNIU extends NIU_U {

	private final String oid;

	public OtherNIU(String value, String oid) {
		super(value);
		this.oid = oid;
	}

	@Override
	public String oid() {
		return oid;
	}
}
