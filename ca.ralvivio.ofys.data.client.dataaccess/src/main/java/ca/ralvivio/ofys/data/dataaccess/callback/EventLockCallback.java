/*
 * Callback that signals its EventLock however a call ends, by response, kill or exception, so code
 * waiting on getLock() is released. Each of the three public methods is final: it runs its
 * override first and then signals in a finally block, even if the override throws.
 */
package ca.ralvivio.ofys.data.dataaccess.callback;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.util1.EventLock;

public abstract class EventLockCallback extends Callback {
	private EventLock eventLock = new EventLock();

	public EventLockCallback() {
	}

	public EventLockCallback(final IStatusHandler statusHandler) {
		super(statusHandler);
	}

	@Override
	public final void responseReceived(final ReturnObject response) {
		try {
			responseOverride(response);
		} finally {
			eventLock.eventOccured();
		}
	}

	protected abstract void responseOverride(ReturnObject response);

	@Override
	public final void kill() {
		try {
			killOverride();
		} finally {
			eventLock.eventOccured();
		}
	}

	protected void killOverride() {
		super.kill();
	}

	@Override
	public final void exception(final Exception e) {
		try {
			exceptionOverride(e);
		} finally {
			eventLock.eventOccured();
		}
	}

	protected void exceptionOverride(final Exception e) {
		// Callback.exception calls kill(), which reaches the final kill here, so on this path the
		// lock is signalled from kill and then again from exception.
		super.exception(e);
	}

	public EventLock getLock() {
		return eventLock;
	}
}
