/*
 * Unchecked exception for a call that needs the current session when there is none, so callers
 * need not declare it.
 */
package ca.ralvivio.ofys.data.dataaccess;

/**
 * Thrown when a call needs the current session and there is none (ISessionProvider.getSession).
 */
public class NoSessionException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public NoSessionException() {
    super();
  }

  public NoSessionException(String message) {
    super(message);
  }
}
