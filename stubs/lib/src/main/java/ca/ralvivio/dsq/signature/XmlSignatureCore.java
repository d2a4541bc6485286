/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.signature;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PublicKey;

public class XmlSignatureCore {

	private String alias;
	private KeyPair keyPair;

	/** Selects the key pair of an alias, made on first use; nothing changes for the same alias. */
	public synchronized void initOnChange(String alias, String password) throws GeneralSecurityException {
		if (alias == null || alias.trim().isEmpty()) {
			throw new java.security.KeyStoreException("no alias");
		}
		if (!alias.equals(this.alias) || keyPair == null) {
			this.keyPair = KeyPairs.get(alias, false);
			this.alias = alias;
		}
	}

	public synchronized String getAlias() {
		return alias;
	}

	public synchronized PublicKey getPublicKey() {
		return keyPair == null ? null : keyPair.getPublic();
	}

	synchronized byte[] sign(byte[] data) throws GeneralSecurityException {
		if (keyPair == null) {
			throw new java.security.SignatureException("signature core not initialised");
		}
		return KeyPairs.sign(keyPair, data);
	}
}
