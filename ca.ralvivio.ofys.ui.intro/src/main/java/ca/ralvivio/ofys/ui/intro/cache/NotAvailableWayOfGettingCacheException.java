/*
 * Checked exception that the provider getters declare for a way of getting a cached object that is
 * not available.
 */
package ca.ralvivio.ofys.ui.intro.cache;

public class NotAvailableWayOfGettingCacheException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotAvailableWayOfGettingCacheException() {
	}

	public NotAvailableWayOfGettingCacheException(String message) {
		super(message);
	}
}
