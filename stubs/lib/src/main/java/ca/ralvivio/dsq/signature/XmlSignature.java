/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.signature;

import java.util.Base64;

public class XmlSignature extends Signature {

	protected String niu;
	protected String xmlSignature;

	public XmlSignature() {
	}

	public XmlSignature(String token, String niu, String actor, String xmlSignature) {
		this.token = token;
		this.niu = niu;
		this.actor = actor;
		this.xmlSignature = xmlSignature;
	}

	public String getXmlSignature() {
		return xmlSignature;
	}

	@Override
	protected String signedData() {
		return (token == null ? "" : token) + "|" + (niu == null ? "" : niu);
	}

	/** Signs this object's data with the key pair of the core's current alias. */
	public void sign(XmlSignatureCore core) throws java.security.GeneralSecurityException {
		String data = signedData();
		byte[] value = core.sign(data.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		this.actor = core.getAlias();
		Base64.Encoder b64 = Base64.getEncoder();
		this.xmlSignature = "<Signature><SignedInfo>" + escape(data) + "</SignedInfo><SignatureValue>" + b64.encodeToString(value)
				+ "</SignatureValue><KeyInfo><KeyName>" + escape(actor) + "</KeyName><KeyValue>" + b64.encodeToString(core.getPublicKey().getEncoded())
				+ "</KeyValue></KeyInfo></Signature>";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
