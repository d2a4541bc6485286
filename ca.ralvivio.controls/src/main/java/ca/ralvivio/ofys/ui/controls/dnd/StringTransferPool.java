/*
 * Keeps one shared, lazily created map from string keys to objects. put stores a value and pop
 * returns it and removes it. A null value is stored as the marker string and turned back into null
 * when read.
 */
package ca.ralvivio.ofys.ui.controls.dnd;

import java.util.concurrent.ConcurrentHashMap;

final class StringTransferPool {
	private static StringTransferPool instance = null;

	static synchronized StringTransferPool getInstance() {
		if (instance == null) {
			instance = new StringTransferPool();
		}

		return instance;
	}

	final ConcurrentHashMap<String, Object> pool = new ConcurrentHashMap<String, Object>();

	// Stored in place of null values, which the map cannot hold
	private final static String NULL = "null";

	void clear() {
		pool.clear();
	}

	Object pop(final Object key) {
		final Object object = pool.get(key);
		pool.remove(key);
		if (NULL.equals(object)) {
			return null;
		} else {
			return object;
		}
	}

	Object put(final String key, Object value) {
		if (value == null) {
			value = NULL;
		}
		// put returns the value that was under the key before, giving null when that value was the
		// marker.
		final Object object = pool.put(key, value);
		if (NULL.equals(object)) {
			return null;
		} else {
			return object;
		}
	}
}
