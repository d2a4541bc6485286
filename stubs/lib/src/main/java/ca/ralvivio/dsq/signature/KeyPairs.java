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
}
