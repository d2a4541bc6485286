/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

public class NIU_COLLEGE extends NIU {

	private final College college;

	public NIU_COLLEGE(College college, String value) {
		super(value);
		this.college = college;
	}

	/** The college is looked up from its OID; an unknown OID gives a null college. */
	public NIU_COLLEGE(String oid, String value) {
		this(College.fromOID(oid), value);
	}

	public College college() {
		return college;
	}

	@Override
	public String oid() {
		return college == null ? null : college.codeOID;
	}
}
