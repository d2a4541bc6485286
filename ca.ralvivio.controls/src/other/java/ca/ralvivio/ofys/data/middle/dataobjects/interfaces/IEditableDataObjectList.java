/*
 * List of minimal editable data objects that redeclares the java.util.List members. It adds
 * operations built on each element's tag and modification status: tag-based contains, indexOf and
 * remove, and filters that keep or exclude given statuses. It also offers a not-deleted view, a
 * dirty check, a deep clone and IStatus pre-validation.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.ofys.status.IStatus;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public interface IEditableDataObjectList<E extends IMinimalEditableDataObject> extends List<E>
{	
	public boolean add(final E e);
	public void add(final int index, final E element);
	public boolean addAll(Collection<? extends E> c);
	public boolean addAll(int index, Collection<? extends E> c);
	public void clear();
	public boolean contains(Object o);
	/**
	 * The ByTag variants take an element of type E, while contains, indexOf and remove accept any
	 * Object. The all-of form takes a Collection of E.
	 */
	public boolean containsByTag(final E objectToCheck);
	public boolean containsAllByTag(final Collection<E> objectsToCheck);
	public boolean containsAll(final Collection<?> objectsToCheck);
	public boolean equals(Object o);
	
	/**
	 * deepClone returns the list type itself, whereas clone returns Object.
	 */
	public IEditableDataObjectList<E> deepClone();
	
	public List<E> getNotDeleted();

	public E get(int index);
	
	/**
	 * Each status filter has an EnumSet overload and a single-status overload. By their names, the
	 * _NOT_ forms exclude the given statuses and the others keep them.
	 */
	public List<E> getObject_NOT_WithStatus(final EnumSet<ModificationStatusManager.ModificationStatus> statuses);
	
	public List<E> getObject_NOT_WithStatus(final ModificationStatusManager.ModificationStatus status);	
	
	public List<E> getObject_WithStatus(final EnumSet<ModificationStatusManager.ModificationStatus> statuses);
	
	public List<E> getObject_WithStatus(final ModificationStatusManager.ModificationStatus status);
	
	public int hashCode();
	
	public int indexOf(Object o);
	
	public int indexOfByTag(final E objectToCheck);
	
	public boolean isDirty();
	
	public boolean isEmpty();
	
	public Iterator<E> iterator();
	
	// la méthode clone() retournera une liste de la bonne ListImpl...
	public Object clone();
	
	public int lastIndexOf(Object o);
	public ListIterator<E> listIterator();
	public ListIterator<E> listIterator(int index);
	
	/**
	 * preValid and preValidQuestion return IStatus, matching valid and validQuestion on
	 * IMinimalEditableDataObject.
	 */
	public IStatus preValid();	
	public IStatus preValidQuestion();

	public E remove(int index);
	public boolean removeByTag(final E objectToCheck);

	public boolean remove(Object o);
	public boolean removeAll(Collection<?> c);
	public boolean retainAll(Collection<?> c);
	public E set(int index, E element);
	public int size();
	
	public List<E> subList(int fromIndex, int toIndex);
	public Object[] toArray();
	public <T> T[] toArray(T[] a);

}
