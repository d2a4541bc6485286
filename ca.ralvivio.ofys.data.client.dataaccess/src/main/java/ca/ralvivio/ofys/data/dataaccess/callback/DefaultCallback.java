/*
 * Callback that only logs statuses, through the shared JustLogStatusHandler instance.
 */
package ca.ralvivio.ofys.data.dataaccess.callback;

public final class DefaultCallback extends Callback {
	public DefaultCallback() {
		super(JustLogStatusHandler.getInstance());
	}
}
