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

	/**
	 * Checked from the XML alone (the token, actor and XML are what travel): the SignedInfo data
	 * starts with this signature's token, if it has one, and the SignatureValue holds over it with
	 * the KeyValue's key.
	 */
	@Override
	public boolean verify() {
		String data = signedInfo();
		if (data == null || (token != null && !data.startsWith(token + "|"))) {
			return false;
		}
		return KeyPairs.verify(element("KeyValue"), data.getBytes(java.nio.charset.StandardCharsets.UTF_8), element("SignatureValue"));
	}

	/** The NIU part of the signed "token|niu" data, or null. */
	@Override
	public String getNiu() {
		String data = signedInfo();
		int bar = data == null ? -1 : data.indexOf('|');
		String value = bar < 0 ? null : data.substring(bar + 1);
		return value == null || value.isEmpty() ? null : value;
	}

	/** The data the XML says it signs, or null when there is no XML. */
	protected final String signedInfo() {
		String info = element("SignedInfo");
		return info == null ? null : info.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}

	private String element(String name) {
		if (xmlSignature == null) {
			return null;
		}
		int start = xmlSignature.indexOf("<" + name + ">");
		int end = xmlSignature.indexOf("</" + name + ">");
		return start < 0 || end < start ? null : xmlSignature.substring(start + name.length() + 2, end);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
