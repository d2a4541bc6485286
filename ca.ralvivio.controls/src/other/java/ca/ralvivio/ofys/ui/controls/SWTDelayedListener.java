/*
 * Debounces SWT events. handleEvent only records the latest event and signals a lock that a daemon
 * thread waits on. That thread sleeps for the delay and, if the recorded event is at least that
 * old, runs handleEventOverride on the UI thread through Display.syncExec. Only the most recent
 * unsent event is delivered. Sending can also be forced on focus loss, and dispose ends the thread
 * loop and drops the pending event.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.util.EventLock;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public abstract class SWTDelayedListener implements Listener {

	private DelayTask delayTask;
	private SendTask sendTask;
	final EventLock eventLock;
	private boolean disposed;
	final long delayInMillis;

	/**
	 * Shared between the UI thread and the delay thread, hence volatile; null means nothing is
	 * pending.
	 */
	volatile Event lastNonSentEvent;

	/**
	 * Constructor
	 *
	 * @param delayInMillis
	 * @param eventType
	 */
	public SWTDelayedListener(long delayInMillis, int eventType) {
		if (delayInMillis < 0L) {
			throw new IllegalArgumentException("delayInMillis cannot be < 0");
		}
		this.delayInMillis = delayInMillis;
		this.disposed = false;

		this.eventLock = new EventLock();
		this.delayTask = new DelayTask();
		this.sendTask = new SendTask();

		// Each listener starts its own daemon thread at construction, so that thread does not keep
		// the JVM alive.
		final Thread thread = new Thread(this.delayTask, "SwtDelayThread");
		thread.setDaemon(true);
		thread.start();
	}

	public void linkDisposeWithControl(Control control) {
		if (control == null) {
			throw new NullPointerException("control");
		}
		control.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				SWTDelayedListener.this.dispose();
			}
		});
	}

	public void linkSendWithFocusOut(Control control) {
		control.addFocusListener(new FocusAdapter() {
			/*
			 * (non-Javadoc)
			 *
			 * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
			 */
			public void focusLost(FocusEvent e) {
				send();
			}

		});
	}

	protected void send() {
		if (this.sendTask != null) {
			// syncExec blocks the caller until the send task has run on the UI thread; after
			// dispose sendTask is null and nothing is sent.
			Display.getDefault().syncExec(this.sendTask);
		}
	}

	/**
	 * @param event
	 */
	public abstract void handleEventOverride(Event event);

	private class SendTask implements Runnable {

		/**
		 * Constructor
		 */
		public SendTask() {
			// nothing to do
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			Event event = SWTDelayedListener.this.lastNonSentEvent;
			if (event != null) {
				SWTDelayedListener.this.handleEventOverride(event);
			}
			// Cleared after handling so the delay thread and a focus-loss send cannot deliver the
			// same event twice.
			SWTDelayedListener.this.lastNonSentEvent = null;

		}
	}

	private class DelayTask implements Runnable {

		volatile boolean doit = true;

		/**
		 * Constructor
		 */
		public DelayTask() {
			// noting to do
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			while (this.doit == true && SWTDelayedListener.this.eventLock.waitUntilEvent()) {
				try {
					Thread.sleep(SWTDelayedListener.this.delayInMillis);
				}
				catch (InterruptedException e) {
				}

				final Event event = SWTDelayedListener.this.lastNonSentEvent;
				if (event != null) {
					final long currTime = System.currentTimeMillis();
					// An event stamped t is sent only once the current time reaches t plus the
					// delay; a newer event that replaces lastNonSentEvent during the sleep carries
					// a later stamp and defers sending.
					if (currTime >= SWTDelayedListener.this.delayInMillis + ((Event)event).time) {
						send();
					}
				}
			}

		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
	 */
	@Override
	public final void handleEvent(Event e) {
		// Stored before the lock is signalled so the woken delay thread reads this event.
		this.lastNonSentEvent = e;
		this.eventLock.eventOccured();
		this.eventLock.reset();
	}

	public void dispose() {
		if (this.disposed == false) {
			// doit is cleared and the lock signalled so the delay thread's loop can end; nulling
			// the tasks makes later send calls do nothing.
			this.delayTask.doit = false;
			this.lastNonSentEvent = null;
			this.eventLock.eventOccured();
			this.delayTask = null;
			this.sendTask = null;
			this.disposed = true;
		}
	}

}
