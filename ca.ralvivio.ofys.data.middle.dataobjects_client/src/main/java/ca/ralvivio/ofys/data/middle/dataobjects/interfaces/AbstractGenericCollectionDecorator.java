/*
 * Forwarding base for collection wrappers. Every Collection call goes straight to the collection
 * field, so a subclass changes behaviour by overriding only the calls it cares about and relies on
 * the rest to forward. After the no-argument constructor the field is null, so any call made
 * before a subclass assigns it throws NullPointerException.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import java.util.Collection;
import java.util.Iterator;

/**
 * Base of the collection decorators: every call is passed to the wrapped collection. Subclasses
 * override the calls they want to intercept. Not Serializable itself: a serializable subclass
 * writes the wrapped collection on its own (see ListenableSet).
 *
 * @param <E> : The element type of the collection
 */
public abstract class AbstractGenericCollectionDecorator<E> implements Collection<E> {

	/**
	 * The wrapped collection. Subclasses may replace it (clone, deserialization).
	 */
	protected Collection<E> collection;

	/**
	 * Only for deserialization of serializable subclasses, which set collection afterwards.
	 */
	protected AbstractGenericCollectionDecorator() {
	}

	protected AbstractGenericCollectionDecorator(Collection<E> collection) {
		if (collection == null) {
			// Rejects null here, at construction, rather than failing later on the first forwarded
			// call.
			throw new NullPointerException("collection");
		}
		this.collection = collection;
	}

	protected Collection<E> getCollection() {
		return collection;
	}

	@Override
	public boolean add(E object) {
		return collection.add(object);
	}

	@Override
	public boolean addAll(Collection<? extends E> coll) {
		return collection.addAll(coll);
	}

	@Override
	public void clear() {
		collection.clear();
	}

	@Override
	public boolean contains(Object object) {
		return collection.contains(object);
	}

	@Override
	public boolean containsAll(Collection<?> coll) {
		return collection.containsAll(coll);
	}

	@Override
	public boolean isEmpty() {
		return collection.isEmpty();
	}

	@Override
	public Iterator<E> iterator() {
		return collection.iterator();
	}

	@Override
	public boolean remove(Object object) {
		return collection.remove(object);
	}

	@Override
	public boolean removeAll(Collection<?> coll) {
		return collection.removeAll(coll);
	}

	@Override
	public boolean retainAll(Collection<?> coll) {
		return collection.retainAll(coll);
	}

	@Override
	public int size() {
		return collection.size();
	}

	@Override
	public Object[] toArray() {
		return collection.toArray();
	}

	@Override
	public <T> T[] toArray(T[] array) {
		return collection.toArray(array);
	}

	@Override
	public boolean equals(Object object) {
		// Checks identity first, then defers to the wrapped collection's equals, so the decorator
		// equals any collection that its contents equal under that collection's rule.
		return object == this || collection.equals(object);
	}

	@Override
	public int hashCode() {
		// Uses the wrapped collection's hash to stay consistent with equals.
		return collection.hashCode();
	}

	@Override
	public String toString() {
		return collection.toString();
	}
}
