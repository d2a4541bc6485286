/*
 * Checks DesEncrypter through its static methods: encryptMe must give the same text for the same
 * input, and decryptMeOr must restore it. The Or methods must return the caller's fallback when
 * given null or text they cannot decrypt.
 */
package ca.ralvivio.util1.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The login sends the password DES-encrypted, and the lock screen compares a typed password with
 * the encrypted one of the session: encryption must be reversible and give the same text each time.
 */
public class DesEncrypterTest {

	@Test
	public void encryptedPasswordRoundTripsAndIsStable() throws EncryptionException {
		final String encrypted = DesEncrypter.encryptMe("S3cret-été");
		assertNotEquals("S3cret-été", encrypted);
		assertEquals(encrypted, DesEncrypter.encryptMe("S3cret-été"));
		assertEquals("S3cret-été", DesEncrypter.decryptMeOr(encrypted, null));
		// Inputs that differ only by one accented letter must encrypt differently.
		assertNotEquals(encrypted, DesEncrypter.encryptMe("S3cret-ete"));
	}

	@Test
	public void failuresGiveTheFallback() {
		assertEquals("failed", DesEncrypter.encryptMeOr(null, "failed"));
		assertEquals("", DesEncrypter.decryptMeOr("not base64 !", ""));
		assertNull(DesEncrypter.decryptMeOr(null, null));
	}
}
