/*
 * Unchecked exception carrying a HINT that names one of three response forms: HTTP, ACTION_RESULT
 * or RETURN_OBJECT. Every constructor sets the hint, while message and cause are optional and
 * passed on to RuntimeException.
 */
package ca.ralvivio.ofys.client.web.core;

public class ServerException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public enum HINT {
		HTTP, ACTION_RESULT, RETURN_OBJECT;
	};

	private HINT hint;

	public ServerException(HINT hint) {
		this.hint = hint;
	}

	public ServerException(HINT hint, Throwable cause) {
		super(cause);
		this.hint = hint;
	}

	public ServerException(HINT hint, String message) {
		super(message);
		this.hint = hint;
	}

	public ServerException(HINT hint, String message, Throwable cause) {
		super(message, cause);
		this.hint = hint;
	}

	public HINT getHint() {
		return hint;
	}

}
