/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A one-shot latch: after eventOccured, waits return immediately until reset clears the flag.
 */
public final class EventLock
{
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition cond = lock.newCondition();
    /**
     * Volatile so doesEventHasOccured and reset can touch it without taking the lock.
     */
    private volatile boolean eventHasOccured = false;


    public boolean waitUntilEvent()
    {
        return waitUntilEvent(0);
    }

    /**
     * Timeout is in milliseconds; 0 waits with no limit and ignores interrupts. Returns false on
     * timeout or interrupt.
     */
    public boolean waitUntilEvent(long timeout)
    {
        if (timeout < 0)
            throw new IllegalArgumentException("timeout must be >= 0");
        lock.lock();
        try
        {
            // Checked under the lock so a signal sent before the wait begins is not missed.
            if (eventHasOccured)
                return true;
            if (timeout == 0)
            {
                cond.awaitUninterruptibly();
                return true;
            }
            return cond.await(timeout, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e)
        {
            return false;
        }
        finally
        {
            lock.unlock();
        }
    }

    public void eventOccured()
    {
        lock.lock();
        try
        {
            // Repeated calls are no-ops; waiters are signalled only once.
            if (eventHasOccured)
                return;
            eventHasOccured = true;
            cond.signalAll();
        }
        finally
        {
            lock.unlock();
        }
    }

    public boolean doesEventHasOccured()
    {
        return eventHasOccured;
    }

    public void reset()
    {
        Thread.yield();
        eventHasOccured = false;
    }
}
