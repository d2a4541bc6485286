/*
 * Builds snapshot views of the ObjectListenerManager singleton for monitoring: the keys of
 * disabled objects, and for each managed object the listeners that can still be reached. Each
 * getter copies the data into new collections, so changes made later in the manager do not show up
 * in a result that was already returned.
 */
package ca.ralvivio.ofys.mb.listener.object;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/** ObjectListenerMXBean.
 * Exposes the disabled objects and the managed objects with their live listeners.
 */
public class ObjectListenerMXBean {

	/** getter.
	 * @return disabled objects
	 */
	public Collection<ObjectListenerManager.Key> getDisabledObjects() {
		return new ArrayList<ObjectListenerManager.Key>(ObjectListenerManager.instance.disabledObjects.keySet());
	}

	/** getter.
	 * @return managed objects
	 */
	public Map<ObjectListenerManager.Key, Object[]> getManagedObjects() {
		final HashMap<ObjectListenerManager.Key, Object[]> map = new HashMap<ObjectListenerManager.Key, Object[]>();
		for (final Map.Entry<ObjectListenerManager.Key, CopyOnWriteArraySet<WeakReference<IObjectListener<?>>>> entry : ObjectListenerManager.instance.managers
				.entrySet()) {
			synchronized (entry.getValue()) {
				final List<IObjectListener<?>> list = new ArrayList<IObjectListener<?>>(entry.getValue().size());
				for (final WeakReference<IObjectListener<?>> e : entry.getValue()) {
					// A weak reference whose listener has been collected returns null and is
					// skipped. An object can therefore map to an empty array until the cleanup
					// thread drops its entry.
					final IObjectListener<?> v = e.get();
					if (v != null) {
						list.add(v);
					}
				}
				final Object[] array = list.toArray();
				map.put(entry.getKey(), array);
			}
		}
		return map;
	}
}
