/*
 * Exposes a read-only view of ObjectListenerManager's singleton state: the keys currently disabled
 * and the listener array registered under each managed key.
 */
package ca.ralvivio.ofys.mb.listener.object;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.mb.listeners.GenListenerManager;

public class ObjectListenerMXBean {
	public Collection<ObjectListenerManager.Key> getDisabledObjects() {
		// Copies the keys into a new list, so the caller gets a snapshot that is not backed by the
		// live map.
		return new ArrayList<>(ObjectListenerManager.instance.disabledObjects.keySet());
	}

	public Map<ObjectListenerManager.Key, Object[]> getManagedObjects() {
		final Map<ObjectListenerManager.Key, Object[]> result = new HashMap<>();

		for (final Map.Entry<ObjectListenerManager.Key, GenListenerManager<IObjectListener>> i : ObjectListenerManager.instance.managers
				.entrySet()) {
			result.put(i.getKey(), i.getValue().getListeners());
		}
		return result;
	}
}
