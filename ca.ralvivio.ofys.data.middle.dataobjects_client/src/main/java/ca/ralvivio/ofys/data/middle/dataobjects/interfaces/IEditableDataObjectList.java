/*
 * Contract for a java.util.List of editable data objects that can also match, find and remove
 * elements by tag, filter them by ModificationStatus, report a dirty state, deep-copy itself and
 * pre-validate. It combines List with IEditableDataObjectListReader: the read methods appear in
 * both, and this interface adds the mutators, iterators, copies and preValid checks. EmptyList is
 * one implementation, an immutable list with no elements.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.ofys.status.IStatus;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public interface IEditableDataObjectList<E extends IMinimalEditableDataObject> extends List<E>, IEditableDataObjectListReader<E> {
	boolean add(E e);
	void add(int index, E element);
	boolean addAll(Collection<? extends E> c);
	boolean addAll(int index, Collection<? extends E> c);
	void clear();
	boolean contains(Object o);
	/**
	 * The ByTag forms take an element of type E, whose getTag and equalsByTag are available,
	 * whereas contains, indexOf and remove take a plain Object.
	 */
	boolean containsByTag(E obj);
	boolean containsAllByTag(Collection<E> c);
	boolean containsAll(Collection<?> c);
	IEditableDataObjectList<E> deepClone();
	IEditableDataObjectList<E> deepCloneSetIdNull();
	Object clone();
	boolean equals(Object o);
	E get(int index);
	/**
	 * Each status filter accepts a single ModificationStatus or an EnumSet of them, and it returns
	 * a plain List rather than an IEditableDataObjectList.
	 */
	List<E> getObject_NOT_WithStatus(EnumSet<ModificationStatus> modificationStatus);
	List<E> getObject_NOT_WithStatus(ModificationStatus modificationStatus);
	List<E> getObject_WithStatus(EnumSet<ModificationStatus> modificationStatus);
	List<E> getObject_WithStatus(ModificationStatus modificationStatus);
	int hashCode();
	int indexOf(Object o);
	int indexOfByTag(E object);
	boolean isDirty();
	boolean isEmpty();
	Iterator<E> iterator();
	int lastIndexOf(Object o);
	ListIterator<E> listIterator();
	ListIterator<E> listIterator(int index);
	IStatus preValid();
	IStatus preValidQuestion();
	E remove(int index);
	boolean removeByTag(E obj);
	boolean remove(Object o);
	boolean removeAll(Collection<?> c);
	boolean retainAll(Collection<?> c);
	E set(int index, E element);
	int size();
	List<E> subList(int fromIndex, int toIndex);
	Object[] toArray();
	<T> T[] toArray(T[] a);
	public List<E> getNotDeleted();
}
