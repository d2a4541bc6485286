/*
 * Each cache registers itself for session events when it is built, and shares one background
 * loader thread with every other cache. A counter numbers reload requests: clear and every reload
 * advance it, and a reply is applied only while its number is still current. get reads the live
 * map and, on a miss, can fetch one object and add it under all its keys.
 */
package ca.ralvivio.ofys.data.dataaccess.util;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.ICallback;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.dataaccess.util.notification.rabbitmq.RabbitMqThreadFactory;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Client cache of one kind of data object, filled from the server for the current session.
 * Entries are keyed by (type, id); one object may be stored under several keys (see add).
 * A session change reloads the whole cache in the background, a logout empties it. A reload
 * builds a new map from the list the server returns and swaps it in whole; a reply to an older
 * request than the latest one is dropped. get can ask the server for a missing entry (loadSync).
 */
public abstract class ObjectCache<T> {

	protected static final Logger logger = Logger.getLogger(ObjectCache.class.getName());

	/**
	 * One static single-thread executor serves every cache, so background reloads of all caches
	 * run one at a time in submission order.
	 */
	private static final ExecutorService loader = Executors.newSingleThreadExecutor(new RabbitMqThreadFactory("object-cache-loader"));

	/**
	 * Entry key: a type chosen by the cache ("prof", "user", ...) and an id.
	 */
	public static class Key {
		public final String type;
		public final Integer id;

		public Key(final String type, final Integer id) {
			this.type = type;
			this.id = id;
		}

		@Override
		public int hashCode() {
			return Objects.hash(type, id);
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof Key))
				return false;
			final Key other = (Key) obj;
			return Objects.equals(type, other.type) && Objects.equals(id, other.id);
		}

		@Override
		public String toString() {
			return "Key [type=" + type + ", id=" + id + "]";
		}
	}

	private final String tag;
	/**
	 * Incremented by each reload and by clear; a reply whose key no longer equals it is dropped.
	 * For example, a reload gets 3, then logout's clear makes the counter 4, so the late reply for
	 * 3 cannot refill the emptied cache.
	 */
	private final AtomicInteger lastRequest = new AtomicInteger();
	/**
	 * Volatile because reload replies and clear replace the whole map from other threads. Readers
	 * see either the old map or the new one, never a half-filled one.
	 */
	private volatile ConcurrentHashMap<Key, T> map = new ConcurrentHashMap<Key, T>();

	private final GlobalInstancesListener globalInstancesListener = new GlobalInstancesAdapter() {
		@Override
		public void sessionChanged() {
			// Runs the reload off the notifying thread. reload(false) uses the asynchronous load,
			// so the map is swapped later, in ReloadCallback.
			loader.submit(new Runnable() {
				@Override
				public void run() {
					try {
						reload(false);
					} catch (final Exception e) {
						logger.log(Level.SEVERE, "Failed to load cache " + tag, e);
					}
				}
			});
		}

		@Override
		public void logout() {
			// Empties the cache on the notifying thread itself; the counter bump in clear also
			// voids any reload still in flight.
			clear();
		}
	};

	protected ObjectCache(final String tag) {
		this.tag = tag;
		// Registered from construction until dispose, so every live cache reloads on each session
		// change.
		Application.get().getGlobalInstances().addGlobalInstancesListener(globalInstancesListener);
	}

	/**
	 * Asks the server for every object of the cache; the reply goes to callback.
	 */
	protected abstract void load(int uniqueKey, XSession session, ICallback callback) throws Exception;

	/**
	 * Same as load, but the reply reaches callback before the call returns.
	 */
	protected abstract void loadSync(int uniqueKey, XSession session, ICallback callback) throws Exception;

	/**
	 * Asks the server for the one object of key (null when unknown).
	 */
	protected abstract T loadSync(XSession session, Key key) throws Exception;

	/**
	 * Puts e in map under each of its keys.
	 */
	protected abstract void add(Map<Key, T> map, T e);

	/**
	 * The live map: changes made through it are seen by get.
	 */
	public Map<Key, T> getMap() {
		return map;
	}

	/**
	 * The cached object of key. If it is missing and mustTryServer is set, it is asked from the
	 * server and added. logIfNotFound logs a miss.
	 */
	public T get(final Key key, final boolean logIfNotFound, final boolean mustTryServer) {
		if (key == null) {
			return null;
		}
		T t = map.get(key);
		if (t == null && mustTryServer) {
			final XSession session = Application.get().getGlobalInstances().getSession();
			// Without a session there is no server lookup; the miss is only logged if asked.
			if (session != null) {
				try {
					t = loadSync(session, key);
					if (t != null) {
						// The fetched object is added under all its keys through add, so later
						// lookups by any of those keys hit the cache. A failed lookup is logged
						// and treated as a miss.
						add(map, t);
					}
				} catch (final Exception e) {
					logger.log(Level.SEVERE, "Failed to load " + key + " in cache " + tag, e);
				}
			}
		}
		if (t == null && logIfNotFound) {
			logger.log(Level.WARNING, key + " not found in cache " + tag);
		}
		return t;
	}

	public void remove(final Key key) {
		if (key != null) {
			map.remove(key);
		}
	}

	public void clear() {
		// Bumping the counter before swapping in the empty map voids the replies to every earlier
		// reload.
		lastRequest.incrementAndGet();
		map = new ConcurrentHashMap<Key, T>();
	}

	/**
	 * Reloads everything for the current session (does nothing without one). With sync the new
	 * content is in place when this returns.
	 */
	public void reload(final boolean sync) throws Exception {
		final XSession session = Application.get().getGlobalInstances().getSession();
		if (session == null) {
			return;
		}
		// The new key voids all earlier requests, so of two overlapping reloads only the reply to
		// the later one is applied.
		final int uniqueKey = lastRequest.incrementAndGet();
		final ICallback callback = new ReloadCallback(uniqueKey);
		if (sync) {
			loadSync(uniqueKey, session, callback);
		} else {
			load(uniqueKey, session, callback);
		}
	}

	/**
	 * Stops following session changes and empties the cache.
	 */
	public void dispose() {
		Application.get().getGlobalInstances().removeGlobalInstancesListener(globalInstancesListener);
		clear();
	}

	/**
	 * Fills a new map from the returned list (or array) and swaps it in, unless a newer request
	 * was made meanwhile or the reply holds no list.
	 */
	private final class ReloadCallback implements ICallback {
		private final int uniqueKey;
		private String functionName = "ObjectCache.reload";
		private Exception exception;
		private volatile boolean killed;

		private ReloadCallback(final int uniqueKey) {
			this.uniqueKey = uniqueKey;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void response(final ReturnObject ret) {
			// A killed callback, a null reply or a superseded request leaves the current map
			// untouched.
			if (killed || ret == null || uniqueKey != lastRequest.get()) {
				return;
			}
			final Object obj = ret.getObj();
			final Collection<T> list;
			if (obj instanceof Collection) {
				list = (Collection<T>) obj;
			} else if (obj instanceof Object[]) {
				// An array reply is viewed as a list. A reply of any other type, including a null
				// object, is logged and ignored, and the old map is kept.
				list = java.util.Arrays.asList((T[]) obj);
			} else {
				logger.log(Level.WARNING, "No list to load in cache " + tag + ": " + ret);
				return;
			}
			// The new map is built apart and swapped in whole, so get never sees a partly loaded
			// cache; an empty list gives an empty cache.
			final ConcurrentHashMap<Key, T> newMap = new ConcurrentHashMap<Key, T>();
			for (final T e : list) {
				add(newMap, e);
			}
			// The counter is checked again just before the swap, since a clear or a newer reload
			// may have come while the map was being built.
			synchronized (ObjectCache.this) {
				if (uniqueKey == lastRequest.get()) {
					map = newMap;
				}
			}
		}

		@Override
		public void exception(final Exception e) {
			exception = e;
			logger.log(Level.SEVERE, "Failed to load cache " + tag, e);
		}

		@Override
		public Exception getException() {
			return exception;
		}

		@Override
		public void kill() {
			killed = true;
		}

		@Override
		public String getFunctionName() {
			return functionName;
		}

		@Override
		public void setFunctionName(final String functionName) {
			this.functionName = functionName;
		}
	}
}
