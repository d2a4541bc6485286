/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.signature;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.HashMap;
import java.util.Map;

final class KeyPairs {

	// The key pairs this stand-in made, one per alias, in place of the user's certificate store.
	private static final Map<String, KeyPair> PAIRS = new HashMap<>();

	private KeyPairs() {
	}

	static synchronized KeyPair get(String alias, boolean renew) throws GeneralSecurityException {
		KeyPair p = renew ? null : PAIRS.get(alias);
		if (p == null) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(2048);
			p = g.generateKeyPair();
			PAIRS.put(alias, p);
		}
		return p;
	}

	static byte[] sign(KeyPair pair, byte[] data) throws GeneralSecurityException {
		java.security.Signature s = java.security.Signature.getInstance("SHA256withRSA");
		s.initSign(pair.getPrivate());
		s.update(data);
		return s.sign();
	}

	/** Whether the Base64 signature value checks over the data with the Base64 (X.509) RSA public key. */
	static boolean verify(String publicKey, byte[] data, String signatureValue) {
		if (publicKey == null || signatureValue == null) {
			return false;
		}
		try {
			java.util.Base64.Decoder b64 = java.util.Base64.getDecoder();
			java.security.PublicKey key = java.security.KeyFactory.getInstance("RSA").generatePublic(new java.security.spec.X509EncodedKeySpec(b64.decode(publicKey)));
			java.security.Signature s = java.security.Signature.getInstance("SHA256withRSA");
			s.initVerify(key);
			s.update(data);
			return s.verify(b64.decode(signatureValue));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return false;
		}
	}
}
