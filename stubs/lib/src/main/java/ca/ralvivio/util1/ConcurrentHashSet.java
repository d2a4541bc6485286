/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A thread-safe Set backed by a ConcurrentHashMap.
 */
public class ConcurrentHashSet<E> extends AbstractSet<E> implements Serializable {
	private static final long serialVersionUID = 1L;
	private final ConcurrentHashMap<E, Boolean> map;

	public ConcurrentHashSet() {
		map = new ConcurrentHashMap<E, Boolean>();
	}

	public ConcurrentHashSet(final int initialCapacity, final int concurrencyLevel) {
		map = new ConcurrentHashMap<E, Boolean>(initialCapacity, 0.75f, concurrencyLevel);
	}

	@Override
	public boolean add(final E e) {
		return map.putIfAbsent(e, Boolean.TRUE) == null;
	}

	@Override
	public boolean remove(final Object o) {
		return map.remove(o) != null;
	}

	@Override
	public boolean contains(final Object o) {
		return map.containsKey(o);
	}

	@Override
	public void clear() {
		map.clear();
	}

	@Override
	public Iterator<E> iterator() {
		return map.keySet().iterator();
	}

	@Override
	public int size() {
		return map.size();
	}
}
