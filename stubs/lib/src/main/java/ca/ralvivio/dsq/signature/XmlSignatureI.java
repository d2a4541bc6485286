/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.signature;

public class XmlSignatureI extends XmlSignature {

	public XmlSignatureI() {
	}

	public XmlSignatureI(String niu) {
		this.niu = niu;
	}

	public XmlSignatureI(String token, String niu) {
		this.token = token;
		this.niu = niu;
	}

	public XmlSignatureI(String token, String actor, String xmlSignature) {
		this.token = token;
		this.actor = actor;
		this.xmlSignature = xmlSignature;
	}
}
