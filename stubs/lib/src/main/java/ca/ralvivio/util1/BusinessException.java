/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1;

/**
 * A checked error of the business rules, carrying a message for the user.
 */
public class BusinessException extends Exception {
	private static final long serialVersionUID = 1L;

	public BusinessException(final String message) {
		super(message);
	}

	public BusinessException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
