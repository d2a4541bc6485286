/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.signature;

import java.io.Serializable;

public abstract class Signature implements Serializable {

	protected String token;
	protected String actor;

	/** The signed token (a timestamp for the hourly signatures), or null. */
	public String getToken() {
		return token;
	}

	/** Who signed: the alias whose key made the signature, once signed. */
	public String getActor() {
		return actor;
	}

	/** The data a signature covers. */
	protected abstract String signedData();

	/**
	 * What the provincial side checks: the signature value holds, with the public key it
	 * carries, over the data it covers. An unsigned signature does not.
	 */
	public abstract boolean verify();

	/** The patient NIU the signature covers, or null when it covers none. */
	public abstract String getNiu();
}
