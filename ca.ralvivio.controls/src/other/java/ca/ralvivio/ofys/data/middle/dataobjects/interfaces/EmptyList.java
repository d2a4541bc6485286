/*
 * Immutable, always-empty IEditableDataObjectList used as a shared instance. Every mutator throws
 * UnsupportedOperationException, and every lookup reports nothing found. The status filters,
 * subList, clone and deepClone all return this same instance. The iterators are shared constants
 * that never yield an element, and deserialization resolves back to
 * EditableDataObjectList.EMPTY_LIST.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatusManager.ModificationStatus;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

class EmptyList implements IEditableDataObjectList<IMinimalEditableDataObject>
{

	/**
	 * One shared iterator: hasNext is always false, next throws NoSuchElementException and remove
	 * throws UnsupportedOperationException.
	 */
	static final Iterator<IMinimalEditableDataObject> EMPTY_ITERATOR = new Iterator<IMinimalEditableDataObject>()
	{
		@Override
		public boolean hasNext()
		{
			return false;
		}
		@Override
		public IMinimalEditableDataObject next()
		{
			throw new NoSuchElementException();
		}
		@Override
		public void remove()
		{
			throw new UnsupportedOperationException("list is immutable");
		}
		// Keeps the shared constant when serialization recreates the iterator.
		@SuppressWarnings({ "unused", "static-method" })
		private Object readResolve()
		{
			return EMPTY_ITERATOR;
		}
	};

	/**
	 * Shared list iterator with no elements; moving in either direction throws
	 * NoSuchElementException and every edit throws UnsupportedOperationException.
	 */
	static final ListIterator<IMinimalEditableDataObject> EMPTY_LIST_ITERATOR = new ListIterator<IMinimalEditableDataObject>()
	{
		@Override
		public void add(IMinimalEditableDataObject e)
		{
			throw new UnsupportedOperationException("list is immutable");
		}
		@Override
		public boolean hasNext()
		{
			return false;
		}
		@Override
		public boolean hasPrevious()
		{
			return false;
		}
		@Override
		public IMinimalEditableDataObject next()
		{
			throw new NoSuchElementException();
		}
		// Both index methods report 0 whatever calls came before.
		@Override
		public int nextIndex()
		{
			return 0;
		}
		@Override
		public IMinimalEditableDataObject previous()
		{
			throw new NoSuchElementException();
		}
		@Override
		public int previousIndex()
		{
			return 0;
		}
		@Override
		public void remove()
		{
			throw new UnsupportedOperationException("list is immutable");
		}
		@Override
		public void set(IMinimalEditableDataObject e)
		{
			throw new UnsupportedOperationException("list is immutable");
		}
		@SuppressWarnings({ "unused", "static-method" })
		private Object readResolve()
		{
			return EMPTY_LIST_ITERATOR;
		}
	};

	/**
	 * Returned by every toArray() call; its length is zero, so there is nothing in it to alter.
	 */
	private static final Object[] EMPTY_ARRAY = new Object[0];

	@Override public boolean add(IMinimalEditableDataObject e){throw new UnsupportedOperationException("list is immutable");}
	@Override public void add(int index, IMinimalEditableDataObject element) {throw new UnsupportedOperationException("list is immutable");}
	@Override public boolean addAll(Collection<? extends IMinimalEditableDataObject> c) {throw new UnsupportedOperationException("list is immutable");}
	@Override public boolean addAll(int index, Collection<? extends IMinimalEditableDataObject> c) {throw new UnsupportedOperationException("list is immutable");}
	@Override public void clear() {throw new UnsupportedOperationException("list is immutable");}
	@Override public boolean contains(Object o) {return false;}
	/**
	 * Reports false for every argument, including an empty collection.
	 */
	@Override public boolean containsAll(Collection<?> c) {return false;}
	@Override public boolean containsAllByTag(Collection<IMinimalEditableDataObject> c) {return false;}
	@Override public boolean containsByTag(IMinimalEditableDataObject o) {return false;}
	/**
	 * Returns this instead of a copy, since there is no content to copy and no way to change it.
	 */
	@Override public IEditableDataObjectList<IMinimalEditableDataObject> deepClone() {return this;}
	/**
	 * Any index, even 0, throws UnsupportedOperationException rather than
	 * IndexOutOfBoundsException.
	 */
	@Override public IMinimalEditableDataObject get(int index) {throw new UnsupportedOperationException("list is immutable");}
	/**
	 * Filtering an empty list yields an empty list, so the same instance is returned.
	 */
	@Override public List<IMinimalEditableDataObject> getNotDeleted() {return this;}
	@Override public List<IMinimalEditableDataObject> getObject_NOT_WithStatus(EnumSet<ModificationStatus> statusSet) {return this;}
	@Override public List<IMinimalEditableDataObject> getObject_NOT_WithStatus(ModificationStatus status) {return this;}
	@Override public List<IMinimalEditableDataObject> getObject_WithStatus(EnumSet<ModificationStatus> statusSet) {return this;}
	@Override public List<IMinimalEditableDataObject> getObject_WithStatus(ModificationStatus status) {return this;}
	@Override public int indexOf(Object o) {return -1;}
	@Override public int indexOfByTag(IMinimalEditableDataObject o) {return -1;}
	/**
	 * No element can be modified, so the list is never dirty.
	 */
	@Override public boolean isDirty() {return false;}
	@Override public boolean isEmpty() {return true;}
	@Override public Iterator<IMinimalEditableDataObject> iterator() {return EMPTY_ITERATOR;}
	@Override public int lastIndexOf(Object o) {return -1;}
	@Override public ListIterator<IMinimalEditableDataObject> listIterator() {return EMPTY_LIST_ITERATOR;}
	/**
	 * index is ignored; the shared iterator is returned for any value.
	 */
	@Override public ListIterator<IMinimalEditableDataObject> listIterator(int index) {return EMPTY_LIST_ITERATOR;}
	@Override public IStatus preValid() {return Status.OK_STATUS;}
	@Override public IStatus preValidQuestion() {return Status.OK_STATUS;}
	@Override public IMinimalEditableDataObject remove(int index) {throw new UnsupportedOperationException("list is immutable");}
	@Override public boolean remove(Object o) {throw new UnsupportedOperationException("list is immutable");}
	@Override public boolean removeAll(Collection<?> c) {throw new UnsupportedOperationException("list is immutable");}
	@Override public boolean removeByTag(IMinimalEditableDataObject o) {throw new UnsupportedOperationException("list is immutable");}
	@Override public boolean retainAll(Collection<?> c) {throw new UnsupportedOperationException("list is immutable");}
	@Override public IMinimalEditableDataObject set(int index, IMinimalEditableDataObject element) {throw new UnsupportedOperationException("list is immutable");}
	@Override public int size() {return 0;}
	/**
	 * The bounds are not checked; any range gives back this list.
	 */
	@Override public List<IMinimalEditableDataObject> subList(int fromIndex, int toIndex) {return this;}
	@Override public Object[] toArray() {return EMPTY_ARRAY;}
	/**
	 * Following the List contract, a null is stored in the first slot of a non-empty array to mark
	 * where the zero elements end. A zero-length array is returned unchanged, and a null array
	 * throws NullPointerException when a.length is read.
	 */
	@Override public <T> T[] toArray(T[] a)
	{
		if (a.length > 0)
			a[0] = null;
		return a;
	}
	@Override public Object clone() {return this;}
	// Keeps the shared empty list instance on deserialization
	@SuppressWarnings({ "unused" })
	private Object readResolve()
	{
		return EditableDataObjectList.EMPTY_LIST;
	}

}
