/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.encryption;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption of short texts (passwords, the remembered user and client code): DES/ECB/PKCS5Padding
 * on the UTF-8 bytes, written as Base64. ECB makes the result depend only on the text, so an encrypted
 * password can be compared with the one the server keeps. The 8-byte key is read from the system
 * property {@value #KEY_PROPERTY}; client and server must use the same key.
 */
public final class DesEncrypter {
	public static final String KEY_PROPERTY = "ca.ralvivio.util1.des.key";
	private static final String DEFAULT_KEY = "r4lv1v10";
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	private DesEncrypter() {
	}

	private static SecretKey key() throws GeneralSecurityException {
		final byte[] bytes = System.getProperty(KEY_PROPERTY, DEFAULT_KEY).getBytes(StandardCharsets.UTF_8);
		if (bytes.length < DESKeySpec.DES_KEY_LEN) {
			throw new GeneralSecurityException(KEY_PROPERTY + " must hold at least 8 bytes");
		}
		return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(bytes));
	}

	/**
	 * @return the Base64 text of the DES-encrypted text
	 * @throws EncryptionException when text is null or the cipher fails
	 */
	public static String encryptMe(final String text) throws EncryptionException {
		if (text == null) {
			throw new EncryptionException("nothing to encrypt", null);
		}
		try {
			final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key());
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (final GeneralSecurityException e) {
			throw new EncryptionException("DES encryption failed", e);
		}
	}

	/**
	 * encryptMe, or orElse when it fails (e.g. text is null).
	 */
	public static String encryptMeOr(final String text, final String orElse) {
		try {
			return encryptMe(text);
		} catch (final EncryptionException e) {
			return orElse;
		}
	}

	/**
	 * The text that encryptMe turned into encrypted, or orElse when encrypted is null, not Base64, or not
	 * encrypted with this key.
	 */
	public static String decryptMeOr(final String encrypted, final String orElse) {
		if (encrypted == null) {
			return orElse;
		}
		try {
			final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key());
			return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
		} catch (final GeneralSecurityException | IllegalArgumentException e) {
			return orElse;
		}
	}
}
