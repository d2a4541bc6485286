/*
 * Debounces SWT events: handleEvent only records the latest event and signals an EventLock. A
 * daemon thread started in the constructor waits on that lock, sleeps for the delay, and then
 * forwards the pending event to the subclass's handleEventOverride on the UI thread through send.
 * Focus loss on a linked control forces an immediate send, and dispose stops the thread.
 * lastNonSentEvent is shared between the UI thread and the delay thread, which is why it is
 * volatile. SendTask clears it after handling, so one event is not delivered twice by both paths.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.ui.library.DaemonThread;
import ca.ralvivio.util1.EventLock;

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
    private EventLock eventLock;
    private boolean disposed;
    private final long delayInMillis;
    private volatile Event lastNonSentEvent;
    private class DelayTask implements Runnable {
        volatile boolean doit = true;

        @Override
        public void run() {
            // The loop ends once dispose clears doit. Dispose also signals the lock, so a thread
            // blocked in waitUntilEvent can return and see the flag.
            while(this.doit && SWTDelayedListener.this.eventLock.waitUntilEvent()) {
                try {
                    Thread.sleep(SWTDelayedListener.this.delayInMillis);
                } catch(InterruptedException e) {
                }
                Event event = SWTDelayedListener.this.lastNonSentEvent;
                if(event != null) {
                    // Sends only once the delay has passed since the event's recorded time. If a
                    // newer event replaced lastNonSentEvent during the sleep, the check fails on
                    // this pass.
                    if(System.currentTimeMillis() >= SWTDelayedListener.this.delayInMillis + event.time) {
                        SWTDelayedListener.this.send();
                    }
                }
            }
        }
    }

    /**
     * constructor
     * @param delayInMillis that first delay until the event is sent to handleEventOverride()
     */
    public SWTDelayedListener(long delayInMillis, int eventType) {
        // Zero is accepted; the thread then sleeps zero milliseconds before checking.
        if(delayInMillis < 0) {
            throw new IllegalArgumentException("delayInMillis cannot be < 0");
        }
        this.delayInMillis = delayInMillis;
        this.disposed = false;
        this.eventLock = new EventLock();
        this.delayTask = new DelayTask();
        this.sendTask = new SendTask();
        Thread t = new DaemonThread(this.delayTask, "SwtDelayThread");
        t.start();
    }

    /**
     * associe le dispose de ce listener avec le dispose du control
     */
    public void linkDisposeWithControl(Control control) {
        if(control == null) {
            throw new NullPointerException("control");
        }
        control.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                SWTDelayedListener.this.dispose();
            }
        });
    }

    /**
     * cause immediate send of event to handleEventOverride()
     */
    public void linkSendWithFocusOut(Control control) {
        control.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                send();
            }
        });
    }

    /** cause immediate send of event to handleEventOverride() */
    protected void send() {
        // After dispose sendTask is null, so a late focus-out or a final delay pass does nothing.
        // syncExec blocks the calling thread until SendTask has run on the UI thread.
        if(this.sendTask != null) {
            Display.getDefault().syncExec(this.sendTask);
        }
    }
    public abstract void handleEventOverride(Event event);

    private class SendTask implements Runnable {
        @Override
        public void run() {
            Event event = SWTDelayedListener.this.lastNonSentEvent;
            if(event != null) {
                SWTDelayedListener.this.handleEventOverride(event);
            }
            SWTDelayedListener.this.lastNonSentEvent = null;
        }
    }

    @Override
    public final void handleEvent(Event e) {
        this.lastNonSentEvent = e;
        this.eventLock.eventOccured();
        this.eventLock.reset();
    }

    public void dispose() {
        if(!this.disposed) {
            this.delayTask.doit = false;
            this.lastNonSentEvent = null;
            this.eventLock.eventOccured();
            this.delayTask = null;
            this.sendTask = null;
            this.disposed = true;
        }
    }
}
