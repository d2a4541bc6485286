/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.http.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Download helpers.
 */
public final class Util {
	private Util() {
	}

	/**
	 * @return the MD5 of the file's content, 32 lower-case hex digits
	 */
	public static String computeMd5(final File file) throws IOException {
		try (InputStream in = Files.newInputStream(file.toPath())) {
			final MessageDigest md = MessageDigest.getInstance("MD5");
			final byte[] buffer = new byte[65536];
			int n;
			while ((n = in.read(buffer)) > 0) {
				md.update(buffer, 0, n);
			}
			final StringBuilder sb = new StringBuilder(32);
			for (final byte b : md.digest()) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (final NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
