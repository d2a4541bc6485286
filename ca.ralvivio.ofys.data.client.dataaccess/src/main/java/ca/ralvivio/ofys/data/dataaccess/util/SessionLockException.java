/*
 * Checked exception that SessionLock throws when the per-user lock file cannot be opened or is
 * already locked; each constructor only passes its message, cause or stack-trace options on to
 * Exception.
 */
package ca.ralvivio.ofys.data.dataaccess.util;

public class SessionLockException extends Exception {

    private static final long serialVersionUID = 1L;

    public SessionLockException(final String message) {
        super(message);
    }

    public SessionLockException() {
        super();
    }

    public SessionLockException(final String message, final Throwable cause, final boolean enableSuppression, final boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public SessionLockException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public SessionLockException(final Throwable cause) {
        super(cause);
    }

}
