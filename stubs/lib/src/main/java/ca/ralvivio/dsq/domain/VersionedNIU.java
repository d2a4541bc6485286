/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

/** A number that the registry also gives a version (prescriptions, medications). */
public abstract class VersionedNIU extends NIU {

	private final String version;

	protected VersionedNIU(String value, String version) {
		super(value);
		this.version = version;
	}

	public String version() {
		return version;
	}
}
