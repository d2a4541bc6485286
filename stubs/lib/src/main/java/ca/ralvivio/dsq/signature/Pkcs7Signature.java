/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.signature;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.Base64;

public class Pkcs7Signature extends Signature {

	protected String niu;
	/** Base64 signature value and public key; a plain RSA signature, not a CMS envelope. */
	protected String signatureValue;
	protected String publicKey;

	public Pkcs7Signature() {
	}

	public Pkcs7Signature(String niu) {
		this.niu = niu;
	}

	@Override
	protected String signedData() {
		return niu == null ? "" : niu;
	}

	@Override
	public boolean verify() {
		return KeyPairs.verify(publicKey, signedData().getBytes(java.nio.charset.StandardCharsets.UTF_8), signatureValue);
	}

	@Override
	public String getNiu() {
		return niu == null || niu.isEmpty() ? null : niu;
	}

	/** Signs with the alias's key pair; forceReset makes a new key pair for the alias first. */
	public void sign(String alias, String password, boolean forceReset) throws GeneralSecurityException {
		if (alias == null || alias.trim().isEmpty()) {
			throw new java.security.KeyStoreException("no alias");
		}
		KeyPair pair = KeyPairs.get(alias, forceReset);
		byte[] value = KeyPairs.sign(pair, signedData().getBytes(java.nio.charset.StandardCharsets.UTF_8));
		this.actor = alias;
		this.signatureValue = Base64.getEncoder().encodeToString(value);
		this.publicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
	}
}
