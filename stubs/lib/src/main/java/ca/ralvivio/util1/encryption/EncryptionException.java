/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.encryption;

/**
 * A text could not be encrypted or decrypted.
 */
public class EncryptionException extends Exception {
	private static final long serialVersionUID = 1L;

	public EncryptionException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
