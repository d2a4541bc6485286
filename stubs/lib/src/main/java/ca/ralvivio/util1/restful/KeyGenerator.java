/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.restful;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.ZoneOffset;

/**
 * Request key of the DX service, sent in the "key" header beside "application" and "client": the hex
 * SHA-256 of "application|client|yyyy-MM-dd" (the UTC day), so a key is good for one day and one client.
 * The service computes the same value to check the caller.
 */
public class KeyGenerator {

	public String generate(final String application, final String codeClient) {
		final String text = application + "|" + codeClient + "|" + LocalDate.now(ZoneOffset.UTC);
		try {
			final byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			final StringBuilder sb = new StringBuilder(digest.length * 2);
			for (final byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (final NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
