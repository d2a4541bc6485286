/*
 * Wraps an IEditableDataObjectList so it acts as a list without duplicates, optionally limited to
 * elements accepted by a predicate. A HashSet mirrors the elements: each single-element add,
 * whether direct or through the list iterator, checks the predicate and set.add before touching
 * the list. Removal paths drop an element from the set only once the list no longer contains it.
 * Tag lookups, status filters, validation and cloning go straight to the wrapped list.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.util1.PredicateA;

import java.io.Serializable;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.Spliterator;

public final class EditableDataObjectSet<E extends IMinimalEditableDataObject> extends AbstractGenericListDecorator<E> implements IEditableDataObjectList<E>, Set<E>, Serializable {
	private static final long serialVersionUID = 1L;

	public final static <T extends IMinimalEditableDataObject> EditableDataObjectSet<T> decorate(IEditableDataObjectList<T> list) {
		return new EditableDataObjectSet<T>(list, null);
	}

	public final static <T extends IMinimalEditableDataObject> EditableDataObjectSet<T> decorate(IEditableDataObjectList<T> list, PredicateA<T> predicate) {
		return new EditableDataObjectSet<T>(list, predicate);
	}

	private final PredicateA<E> predicate;
	private final Set<E> set;

	/**
	 * Building the set up front rejects a list that holds equal elements, for example one of size
	 * 3 with only 2 distinct elements; the predicate is not applied to elements already present.
	 */
	private EditableDataObjectSet(IEditableDataObjectList<E> list, PredicateA<E> predicate) {
		super(list);
		this.list = list;
		this.predicate = predicate;
		this.set = new HashSet<E>(list);

		if (set.size() != list.size()) {
			throw new IllegalArgumentException("list must not contains duplicate item, result would be innacurate");
		}
	}

	private boolean isValid(E object) {
		// A null predicate accepts every element.
		return predicate == null || predicate.evaluate(object);
	}

	public final IEditableDataObjectList<E> list;

	@Override
	public void add(int index, E object) {
		// An invalid or duplicate element is silently dropped; set.add only runs after the
		// predicate passes, so a rejected element never enters the set.
		boolean add = isValid(object) && set.add(object);
		if (add) {
			super.add(index, object);
		}
	}

	@Override
	public boolean add(E object) {
		boolean add = isValid(object) && set.add(object);
		if (add) {
			return super.add(object);
		} else {
			return false;
		}
	}

	@Override
	public boolean addAll(Collection<? extends E> coll) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean addAll(int index, Collection<? extends E> coll) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean containsAllByTag(Collection<E> c) {
		return list.containsAllByTag(c);
	}

	@Override
	public boolean containsByTag(E o) {
		return list.containsByTag(o);
	}

	@Override
	public IEditableDataObjectList<E> deepClone() {
		return list.deepClone();
	}

	@Override
	public List<E> getNotDeleted() {
		return list.getNotDeleted();
	}

	@Override
	public List<E> getObject_NOT_WithStatus(EnumSet<ModificationStatus> statusSet) {
		return list.getObject_NOT_WithStatus(statusSet);
	}

	@Override
	public List<E> getObject_NOT_WithStatus(ModificationStatus status) {
		return list.getObject_NOT_WithStatus(status);
	}

	@Override
	public List<E> getObject_WithStatus(EnumSet<ModificationStatus> statusSet) {
		return list.getObject_WithStatus(statusSet);
	}

	@Override
	public List<E> getObject_WithStatus(ModificationStatus status) {
		return list.getObject_WithStatus(status);
	}

	@Override
	public int indexOfByTag(E o) {
		return list.indexOfByTag(o);
	}

	@Override
	public boolean isDirty() {
		return list.isDirty();
	}

	@Override
	public IStatus preValid() {
		return list.preValid();
	}

	@Override
	public IStatus preValidQuestion() {
		return list.preValidQuestion();
	}

	@Override
	public ListIterator<E> listIterator() {
		return new MyListIterator(super.listIterator());
	}

	@Override
	public ListIterator<E> listIterator(int index) {
		return new MyListIterator(super.listIterator(index));
	}

	@Override
	public E set(int index, E object) {
		// Replacing an element with itself only delegates. Otherwise the new object may already be
		// in the set only if it equals the old one; the old element then leaves the set and the
		// new one enters it.
		if (!isValid(object)) {
			throw new IllegalArgumentException("object does not respect predicate");
		}

		E e = this.get(index);
		if (e == object) {
			return super.set(index, object);
		} else {
			if (set.contains(object) && !object.equals(e)) {
				throw new IllegalArgumentException("object already present in list");
			}
			set.remove(e);
			set.add(object);
			return super.set(index, object);
		}
	}

	@Override
	public Iterator<E> iterator() {
		return new MyIterator(super.iterator());
	}

	@Override
	public boolean remove(Object object) {
		// The set entry is dropped only if no equal element is left in the wrapped list.
		boolean removed = super.remove(object);
		if (removed && !list.contains(object)) {
			set.remove(object);
		}
		return removed;
	}

	@Override
	public boolean removeAll(Collection<?> coll) {
		// After a bulk change the set is rebuilt from the list's remaining contents.
		boolean removeAll = super.removeAll(coll);
		if (removeAll) {
			set.clear();
			set.addAll(list);
		}

		return removeAll;
	}

	@Override
	public boolean retainAll(Collection<?> coll) {
		boolean retainAll = super.retainAll(coll);
		if (retainAll) {
			set.clear();
			set.addAll(list);
		}

		return retainAll;
	}

	@Override
	public void clear() {
		super.clear();
		set.clear();
	}

	@Override
	public E remove(int index) {
		E old = super.remove(index);
		if (!list.contains(old)) {
			set.remove(old);
		}
		return old;
	}

	@Override
	public boolean removeByTag(E o) {
		// Removal matches by tag in the wrapped list; the set entry for o is then dropped if the
		// list no longer contains o by equals.
		boolean removed = list.removeByTag(o);
		if (removed && !list.contains(o)) {
			set.remove(o);
		}
		return removed;
	}

	@Override
	public Object clone() {
		// Returns a clone of the wrapped list, not a new EditableDataObjectSet, so the copy keeps
		// neither the predicate nor the duplicate check; the deep clones behave the same way.
		return list.clone();
	}

	@Override
	public IEditableDataObjectList<E> deepCloneSetIdNull() {
		return list.deepCloneSetIdNull();
	}

	@Override
	public Spliterator<E> spliterator() {
		return super.spliterator();
	}


	/**
	 * Remembers the last returned element so that remove can update the set after the wrapped
	 * iterator has removed it.
	 */
	private class MyIterator implements Iterator<E> {
		private final Iterator<E> wrapped;

		@Override
		public boolean hasNext() {
			return wrapped.hasNext();
		}

		private E current;

		@Override
		public E next() {
			current = wrapped.next();
			return current;
		}

		@Override
		public void remove() {
			wrapped.remove();
			if (!list.contains(current)) {
				set.remove(current);
			}
		}

		private MyIterator(Iterator<E> wrapped) {
			this.wrapped = wrapped;
		}
	}

	private class MyListIterator implements ListIterator<E> {
		private final ListIterator<E> wrapped;

		private MyListIterator(ListIterator<E> wrapped) {
			this.wrapped = wrapped;
		}

		@Override
		public void add(E o) {
			boolean doit = isValid(o) && set.add(o);
			if (doit) {
				wrapped.add(o);
			}
		}

		@Override
		public boolean hasPrevious() {
			return wrapped.hasPrevious();
		}

		@Override
		public int nextIndex() {
			return wrapped.nextIndex();
		}

		@Override
		public E previous() {
			current = wrapped.previous();
			return current;
		}

		@Override
		public int previousIndex() {
			return wrapped.previousIndex();
		}

		@Override
		public void set(E o) {
			// Unlike set(int, E), an element already in the set is ignored, even when it equals
			// current, because set.add returns false; otherwise the new element is added to the
			// set before current leaves it.
			boolean doit = isValid(o) && set.add(o);
			if (doit) {
				wrapped.set(o);
				set.remove(current);
				current = o;
			}
		}

		private E current;

		@Override
		public boolean hasNext() {
			return wrapped.hasNext();
		}

		@Override
		public E next() {
			current = wrapped.next();
			return current;
		}

		@Override
		public void remove() {
			wrapped.remove();
			if (!list.contains(current)) {
				set.remove(current);
			}
		}
	}
}
