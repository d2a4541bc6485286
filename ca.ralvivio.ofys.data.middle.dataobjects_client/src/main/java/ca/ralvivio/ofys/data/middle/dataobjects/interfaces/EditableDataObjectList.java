/*
 * Keeps an ordered ArrayList of editable items and answers every List call from it. On top of that
 * it adds queries by tag and by modification status, a dirty check, and validation limited to
 * items that are not deleted. Status queries build fresh ArrayLists, so changing their results
 * never touches the list. Null items are allowed and are skipped by every tag, status and dirty
 * query. Cloning comes in three depths: clone shares the items, deepClone copies them, and
 * deepCloneSetIdNull copies them with null ids.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * The list of editable data objects held by the data objects (contacts, addresses, sites ...). It
 * keeps deleted items: an item removed by the user is marked deleted and stays in the list until
 * it is saved, so that the server deletes it. getNotDeleted gives what the user sees.
 *
 * @param <E> : The element type
 */
public class EditableDataObjectList<E extends IMinimalEditableDataObject> implements IEditableDataObjectList<E>, Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/**
	 * The shared immutable empty list (deserialised back to this instance).
	 */
	@SuppressWarnings("rawtypes")
	public static final IEditableDataObjectList EMPTY_LIST = new EmptyList();

	@SuppressWarnings("unchecked")
	public static <T extends IMinimalEditableDataObject> IEditableDataObjectList<T> emptyList() {
		// Unchecked: the one shared instance is returned for every element type, which holds only
		// because it never holds an element.
		return EMPTY_LIST;
	}

	/**
	 * The items, in order. Replaced (not shared) by clone.
	 */
	protected List<E> list;

	public EditableDataObjectList() {
		this.list = new ArrayList<E>();
	}

	public EditableDataObjectList(int initialCapacity) {
		this.list = new ArrayList<E>(initialCapacity);
	}

	/**
	 * A copy of the given items (the collection itself is not kept). A null collection gives an
	 * empty list.
	 */
	public EditableDataObjectList(Collection<? extends E> c) {
		this.list = c == null ? new ArrayList<E>() : new ArrayList<E>(c);
	}

	/**
	 * The live list of items.
	 */
	public List<E> getList() {
		return list;
	}

	@Override
	public boolean add(E e) {
		return list.add(e);
	}

	@Override
	public void add(int index, E element) {
		list.add(index, element);
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		return list.addAll(c);
	}

	@Override
	public boolean addAll(int index, Collection<? extends E> c) {
		return list.addAll(index, c);
	}

	@Override
	public void clear() {
		list.clear();
	}

	@Override
	public boolean contains(Object o) {
		return list.contains(o);
	}

	@Override
	public boolean containsByTag(E obj) {
		// Matches by equalsByTag, not equals, so an item found here may not be found by contains,
		// and the reverse.
		return indexOfByTag(obj) >= 0;
	}

	@Override
	public boolean containsAllByTag(Collection<E> c) {
		// An empty c gives true. Stops at the first item with no tag match.
		for (E e : c) {
			if (!containsByTag(e)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return list.containsAll(c);
	}

	/**
	 * A new list holding a clone of each item (null items stay null).
	 */
	@Override
	@SuppressWarnings("unchecked")
	public EditableDataObjectList<E> deepClone() {
		EditableDataObjectList<E> clone = new EditableDataObjectList<E>(list.size());
		for (E e : list) {
			// Adds through clone.list directly; a null item is copied as null, since calling clone
			// on it would throw.
			clone.list.add(e == null ? null : (E) e.clone());
		}
		return clone;
	}

	/**
	 * As deepClone, but each clone has a null id, so that it is saved as a new object.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public EditableDataObjectList<E> deepCloneSetIdNull() {
		EditableDataObjectList<E> clone = new EditableDataObjectList<E>(list.size());
		for (E e : list) {
			// Same loop as deepClone, but cloneSetIdNull is called on each item instead of clone.
			clone.list.add(e == null ? null : (E) e.cloneSetIdNull());
		}
		return clone;
	}

	/**
	 * Shallow: a list of the same class holding the same items.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public EditableDataObjectList<E> clone() {
		try {
			// Object.clone copies fields, so the copy would share list. A new ArrayList lets
			// additions and removals on the copy leave this list unchanged, while the items
			// themselves stay shared.
			EditableDataObjectList<E> c = (EditableDataObjectList<E>) super.clone();
			c.list = new ArrayList<E>(list);
			return c;
		} catch (CloneNotSupportedException e) {
			// Cannot be reached, since the class implements Cloneable.
			throw new InternalError(e.getMessage());
		}
	}

	@Override
	public E get(int index) {
		return list.get(index);
	}

	@Override
	public List<E> getObject_NOT_WithStatus(EnumSet<ModificationStatus> modificationStatus) {
		List<E> result = new ArrayList<E>();
		for (E e : list) {
			// Null items are skipped by both status filters, so the WithStatus and NOT_WithStatus
			// results for the same set together can hold fewer than size() items.
			if (e != null && !modificationStatus.contains(e.getModificationStatus())) {
				result.add(e);
			}
		}
		return result;
	}

	@Override
	public List<E> getObject_NOT_WithStatus(ModificationStatus modificationStatus) {
		return getObject_NOT_WithStatus(EnumSet.of(modificationStatus));
	}

	@Override
	public List<E> getObject_WithStatus(EnumSet<ModificationStatus> modificationStatus) {
		List<E> result = new ArrayList<E>();
		for (E e : list) {
			if (e != null && modificationStatus.contains(e.getModificationStatus())) {
				result.add(e);
			}
		}
		return result;
	}

	@Override
	public List<E> getObject_WithStatus(ModificationStatus modificationStatus) {
		return getObject_WithStatus(EnumSet.of(modificationStatus));
	}

	/**
	 * The items that are neither deleted nor deleted before being saved (NON_EXISTING).
	 */
	@Override
	public List<E> getNotDeleted() {
		return getObject_NOT_WithStatus(ModificationStatusManager.deleted);
	}

	@Override
	public int indexOf(Object o) {
		return list.indexOf(o);
	}

	@Override
	public int indexOfByTag(E object) {
		// Linear scan where the first match wins. equalsByTag is called on the stored item with
		// object as its argument, and the result is -1 when nothing matches or the list is empty.
		for (int i = 0; i < list.size(); i++) {
			E e = list.get(i);
			if (e != null && e.equalsByTag(object)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * True as soon as one item is dirty.
	 */
	@Override
	public boolean isDirty() {
		// Stops at the first dirty item. An empty list, or one that holds only nulls, gives false;
		// deleted items are scanned too, so a pending deletion counts as dirty when its item
		// reports so.
		for (E e : list) {
			if (e != null && e.isDirty()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isEmpty() {
		return list.isEmpty();
	}

	@Override
	public Iterator<E> iterator() {
		return list.iterator();
	}

	@Override
	public int lastIndexOf(Object o) {
		return list.lastIndexOf(o);
	}

	@Override
	public ListIterator<E> listIterator() {
		return list.listIterator();
	}

	@Override
	public ListIterator<E> listIterator(int index) {
		return list.listIterator(index);
	}

	/**
	 * valid() of each item that is not deleted, gathered in one MultiStatus.
	 */
	@Override
	public IStatus preValid() {
		MultiStatus status = new MultiStatus();
		// Iterates getNotDeleted, which drops nulls and deleted items, so valid() is never called
		// on null and an invalid item the user removed does not block validation.
		for (E e : getNotDeleted()) {
			IStatus s = e.valid();
			// An item returning null adds nothing; with no reports an empty MultiStatus is
			// returned rather than null.
			if (s != null) {
				status.add(s);
			}
		}
		return status;
	}

	/**
	 * validQuestion() of each item that is not deleted, gathered in one MultiStatus.
	 */
	@Override
	public IStatus preValidQuestion() {
		MultiStatus status = new MultiStatus();
		for (E e : getNotDeleted()) {
			IStatus s = e.validQuestion();
			if (s != null) {
				status.add(s);
			}
		}
		return status;
	}

	@Override
	public E remove(int index) {
		// Removes the item outright; no deleted mark is kept for it.
		return list.remove(index);
	}

	/**
	 * Removes the first item with the same tag as obj.
	 */
	@Override
	public boolean removeByTag(E obj) {
		// Uses the tag lookup, so only the first item with a matching tag is removed, even when
		// several match.
		int index = indexOfByTag(obj);
		if (index >= 0) {
			list.remove(index);
			return true;
		}
		return false;
	}

	@Override
	public boolean remove(Object o) {
		return list.remove(o);
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		return list.removeAll(c);
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		return list.retainAll(c);
	}

	@Override
	public E set(int index, E element) {
		return list.set(index, element);
	}

	@Override
	public int size() {
		return list.size();
	}

	@Override
	public List<E> subList(int fromIndex, int toIndex) {
		return list.subList(fromIndex, toIndex);
	}

	@Override
	public Object[] toArray() {
		return list.toArray();
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return list.toArray(a);
	}

	@Override
	public boolean equals(Object o) {
		// Equal to another EditableDataObjectList, or to any List, holding equal items in the same
		// order, as List.equals defines; hashCode uses the same list, so equal lists hash alike.
		if (o == this) {
			return true;
		}
		if (o instanceof EditableDataObjectList) {
			return list.equals(((EditableDataObjectList<?>) o).list);
		}
		return o instanceof List && list.equals(o);
	}

	@Override
	public int hashCode() {
		return list.hashCode();
	}

	@Override
	public String toString() {
		return list.toString();
	}
}
