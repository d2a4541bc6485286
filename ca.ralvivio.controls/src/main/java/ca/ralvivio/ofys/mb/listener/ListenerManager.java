/*
 * Keeps a registry that maps integer keys to GenListenerManager instances, each holding the
 * listeners registered under one key. addListener creates a key's manager on first use and adds
 * the listener while holding the map's lock. A daemon thread takes the same lock every two seconds
 * and drops managers whose listener array has become empty. disable and enable track keys in a
 * separate set and throw when the key is already in the requested state. Add, remove, disable and
 * enable silently ignore a null or zero key.
 */
package ca.ralvivio.ofys.mb.listener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mb.listeners.GenListenerManager;

public class ListenerManager<B> {

	/**
	 * Sweeps while doit stays true. An interrupt during the sleep is swallowed, so it only makes
	 * the next sweep run early.
	 */
	private final class ThreadExtension extends Thread {
		volatile boolean doit = true;

		ThreadExtension(final String name) {
			super(name);
		}

		@Override
		public void run() {
			super.run();
			while (this.doit) {
				try {
					TimeUnit.SECONDS.sleep(2);
				}
				catch (final InterruptedException e) {}

				// addListener creates a manager and adds to it under this same lock, so the sweep
				// never sees a freshly created manager before its first listener is in it and
				// can't remove it by mistake.
				synchronized (ListenerManager.this.managers) {
					final Iterator<Map.Entry<Integer, GenListenerManager<B>>> iterator = ListenerManager.this.managers
							.entrySet().iterator();
					while (iterator.hasNext()) {
						final Map.Entry<Integer, GenListenerManager<B>> item = iterator.next();
						// A manager emptied through removeListener stays in the map until this
						// check removes it, up to two seconds later. Until then isListened still
						// reports its key.
						if (item.getValue().getListeners().length == 0) {
							if (logger.isLoggable(Level.FINE)) {
								logger.fine("No listener on manager " + item.getValue() + " for hashcode "
										+ item.getKey() + ". Removed");
							}
							iterator.remove();
						}
					}
				}
			}

		}
	}

	static final Logger logger = Logger.getLogger(ListenerManager.class.getName());

	/**
	 * One manager per key. Entries are created lazily by addListener and removed only by the
	 * cleanup thread.
	 */
	protected final ConcurrentHashMap<Integer, GenListenerManager<B>> managers = new ConcurrentHashMap<Integer, GenListenerManager<B>>();
	/**
	 * Keys currently disabled. disable adds to this set and enable removes from it.
	 */
	protected final Set<Integer> disabledObjects = Collections.synchronizedSet(new HashSet<Integer>());
	protected final Class _interface;

	/**
	 * Each instance starts its own cleanup thread, so every constructed manager adds one
	 * background thread.
	 */
	protected ListenerManager(final Class _interface) {
		this._interface = _interface;
		this.createAndStartCleanupThread();
	}

	private Thread cleanupThread;

	private void createAndStartCleanupThread() {
		this.cleanupThread = new ThreadExtension("ListenerManager cleanup thread");
		this.cleanupThread.setPriority(Thread.MIN_PRIORITY);
		// As a daemon, the thread does not keep the JVM alive on its own.
		this.cleanupThread.setDaemon(true);
		this.cleanupThread.start();
	}

	protected void addListener(final Integer hashCode, final B listener) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(ListenerManager.class.getSimpleName(), "addListener", new Object[] { hashCode, listener });
		}
		if (listener == null) {
			return;
		}
		// Zero is treated like null as a key that can't be registered.
		if (hashCode == null || hashCode == 0) {
			return;
		}

		synchronized (this.managers) {
			GenListenerManager<B> manager = this.managers.get(hashCode);
			if (manager == null) {
				manager = new GenListenerManager<B>(this._interface);
				this.managers.put(hashCode, manager);
			}

			manager.addListener(listener);
		}
	}

	protected void disable(final Integer hashCode) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(ListenerManager.class.getSimpleName(), "disable", hashCode);
		}
		if (hashCode == null || hashCode == 0) {
			return;
		}
		// Disabling twice is a state error, not a no-op. For example, disable(5) followed by
		// disable(5) throws on the second call.
		if (this.disabledObjects.contains(hashCode)) {
			throw new IllegalStateException("already disabled");
		}

		this.disabledObjects.add(hashCode);
	}

	protected void enable(final Integer hashCode) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(ListenerManager.class.getSimpleName(), "enable", hashCode);
		}
		if (hashCode == null || hashCode == 0) {
			return;
		}
		if (!this.disabledObjects.contains(hashCode)) {
			throw new IllegalStateException("already enabled");
		}

		this.disabledObjects.remove(hashCode);
	}

	protected void removeListener(final Integer hashCode, final B listener) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(ListenerManager.class.getSimpleName(), "removeListener", new Object[] { hashCode, listener });
		}
		if (listener == null) {
			return;
		}
		if (hashCode == null || hashCode == 0) {
			return;
		}

		// No lock is taken here. An emptied manager is left in the map for the cleanup thread to
		// discard.
		final GenListenerManager<B> manager = this.managers.get(hashCode);
		if (manager == null) {
			return; // no listener
		}

		manager.removeListener(listener);
	}

	/**
	 * Unlike the other methods, this does not screen null, and ConcurrentHashMap.containsKey(null)
	 * throws NullPointerException.
	 */
	protected boolean isListened(final Integer hashCode) {
		return this.managers.containsKey(hashCode);
	}

	protected boolean isListenerOn(final Integer hashCode, final B listener) {
		final GenListenerManager<B> manager = this.managers.get(hashCode);
		if (manager == null) {
			return false;
		}
		return manager.isListener(listener);
	}
}
