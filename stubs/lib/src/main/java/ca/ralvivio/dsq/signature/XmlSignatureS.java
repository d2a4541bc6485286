/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.signature;

public class XmlSignatureS extends XmlSignature {

	private String hash;

	public XmlSignatureS(String hash) {
		this.hash = hash;
	}

	public XmlSignatureS(String token, String actor, String xmlSignature) {
		this.token = token;
		this.actor = actor;
		this.xmlSignature = xmlSignature;
	}

	/** An approval signature covers a request's hash, no patient. */
	@Override
	public String getNiu() {
		return null;
	}

	/** An approval signature covers the hash of the request it approves. */
	@Override
	protected String signedData() {
		return hash == null ? "" : hash;
	}
}
