/*
 * Supplies a zero-element, unmodifiable IEditableDataObjectList of IMinimalEditableDataObject.
 * Queries answer as an empty list would (size 0, isEmpty true, indexOf -1, contains false), and
 * every mutator, as well as get, throws UnsupportedOperationException. Methods that would return a
 * derived list (subList, the status filters, getNotDeleted, clone, deepClone) return this same
 * instance, because there is nothing to copy or filter. Iteration goes through two shared iterator
 * constants that hold no cursor and report no elements. The class keeps no per-instance state, and
 * readResolve maps a deserialized instance onto EditableDataObjectList.EMPTY_LIST.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

class EmptyList implements IEditableDataObjectList<IMinimalEditableDataObject> {
    /**
     * Shared by every caller, since it keeps no position. hasNext is false from the start, so next
     * always throws NoSuchElementException and remove has no element to act on.
     */
    private final static Iterator<IMinimalEditableDataObject> EMPTY_ITERATOR = new Iterator<IMinimalEditableDataObject>() {
		@Override
		public boolean hasNext() {
			return false;
		}

		@Override
		public IMinimalEditableDataObject next() {
			throw new NoSuchElementException();
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("list is immutable");
		}

		private Object readResolve() {
			return EMPTY_ITERATOR;
		}
	};

	/**
	 * Shared list iterator with no cursor state. Neither direction has an element, so next and
	 * previous throw NoSuchElementException, and add, set and remove throw because the list cannot
	 * change.
	 */
	private final static ListIterator<IMinimalEditableDataObject> EMPTY_LIST_ITERATOR = new ListIterator<IMinimalEditableDataObject>() {
		@Override
		public void add(IMinimalEditableDataObject e) {
			throw new UnsupportedOperationException("list is immutable");
		}

		@Override
		public boolean hasNext() {
			return false;
		}

		@Override
		public boolean hasPrevious() {
			return false;
		}

		@Override
		public IMinimalEditableDataObject next() {
			throw new NoSuchElementException();
		}

		@Override
		public int nextIndex() {
			return 0;
		}

		@Override
		public IMinimalEditableDataObject previous() {
			throw new NoSuchElementException();
		}

		@Override
		public int previousIndex() {
			return 0;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("list is immutable");
		}

		@Override
		public void set(IMinimalEditableDataObject e) {
			throw new UnsupportedOperationException("list is immutable");
		}

		private Object readResolve() {
			return EMPTY_LIST_ITERATOR;
		}
	};

    /**
     * There are no elements, so none can carry a modification and the list reports itself clean.
     */
    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public boolean contains(Object o) {
        return false;
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return false;
    }

    @Override
    public boolean containsAllByTag(Collection<IMinimalEditableDataObject> c) {
        return false;
    }

    @Override
    public boolean containsByTag(IMinimalEditableDataObject o) {
        return false;
    }

    /**
     * A list of size 0 has no valid index, so any call, even get(0), ends in an exception instead
     * of returning an element.
     */
    @Override
    public IMinimalEditableDataObject get(int index) {
        throw new UnsupportedOperationException("list is immutable");
    }

    @Override
    public int indexOf(Object o) {
        return -1;
    }

    @Override
    public int indexOfByTag(IMinimalEditableDataObject o) {
        return -1;
    }

    /**
     * The same iterator object comes back on every call; this works only because it carries no
     * state between uses.
     */
    @Override
    public Iterator<IMinimalEditableDataObject> iterator() {
        return EMPTY_ITERATOR;
    }

    @Override
    public int lastIndexOf(Object o) {
        return -1;
    }

    @Override
    public ListIterator<IMinimalEditableDataObject> listIterator() {
        return EMPTY_LIST_ITERATOR;
    }

    /**
     * The index argument is not read; the shared list iterator is returned for any value.
     */
    @Override
    public ListIterator<IMinimalEditableDataObject> listIterator(int index) {
        return EMPTY_LIST_ITERATOR;
    }

    @Override
    public boolean add(IMinimalEditableDataObject e) {
        throw new UnsupportedOperationException("list is immutable");
    }

    @Override
    public void add(int index, IMinimalEditableDataObject element) {
        throw new UnsupportedOperationException("list is immutable");
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("list is immutable");
    }

    @Override
    public IMinimalEditableDataObject remove(int index) {
        throw new UnsupportedOperationException("list is immutable");
    }

    @Override
    public boolean removeByTag(IMinimalEditableDataObject o) {
        throw new UnsupportedOperationException("list is immutable");
    }

    @Override
    public boolean remove(Object o) {
        throw new UnsupportedOperationException("list is immutable");
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        throw new UnsupportedOperationException("list is immutable");
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        throw new UnsupportedOperationException("list is immutable");
    }

    @Override
    public boolean addAll(Collection<? extends IMinimalEditableDataObject> c) {
        throw new UnsupportedOperationException("list is immutable");
    }

    @Override
    public boolean addAll(int index, Collection<? extends IMinimalEditableDataObject> c) {
        throw new UnsupportedOperationException("list is immutable");
    }

    /**
     * The bounds are not checked: for any fromIndex and toIndex the result is this instance.
     */
    @Override
    public List<IMinimalEditableDataObject> subList(int fromIndex, int toIndex) {
        return this;
    }

    @Override
    public Object[] toArray() {
        return EMPTY_ARRAY;
    }

    @Override
    public <T> T[] toArray(T[] a) {
        if (a == null) {
            return (T[]) (EMPTY_ARRAY);
        }
        // Per the List contract, the element after the last one is set to null
        if (a.length > 0) {
            a[0] = null;
        }
        // For example, a String[3] passed in comes back as the same array, with only index 0 set
        // to null.
        return a;
    }

    @Override
    public IMinimalEditableDataObject set(int index, IMinimalEditableDataObject element) {
        throw new UnsupportedOperationException("list is immutable");
    }

    /**
     * There is no state to copy, so the clone is this very instance and original == clone holds.
     */
    @Override
    public Object clone() {
        return this;
    }

    /**
     * Filtering zero elements yields zero elements, so all four status filters and getNotDeleted
     * return this instance whatever argument they get.
     */
    @Override
    public List<IMinimalEditableDataObject> getObject_NOT_WithStatus(
            EnumSet<ModificationStatus> modStatuses) {
        return this;
    }

    @Override
    public List<IMinimalEditableDataObject> getObject_NOT_WithStatus(
            ModificationStatus modificationStatus) {
        return this;
    }

    @Override
    public List<IMinimalEditableDataObject> getObject_WithStatus(
            EnumSet<ModificationStatus> modStatuses) {
        return this;
    }

    @Override
    public List<IMinimalEditableDataObject> getObject_WithStatus(
            ModificationStatus modificationStatus) {
        return this;
    }

    @Override
    public List<IMinimalEditableDataObject> getNotDeleted() {
        return this;
    }

    /**
     * Although it is declared below its users, it is assigned during class initialization, before
     * any instance method can read it.
     */
    private final static Object[] EMPTY_ARRAY = new Object[]{};

    /**
     * Deep copies also return this; deepCloneSetIdNull has no element ids to clear.
     */
    @Override
    public IEditableDataObjectList<IMinimalEditableDataObject> deepClone() {
        return this;
    }

    @Override
    public IEditableDataObjectList<IMinimalEditableDataObject> deepCloneSetIdNull() {
        return this;
    }

    /**
     * With no elements to check, both preValid and preValidQuestion report Status.OK_STATUS.
     */
    @Override
    public IStatus preValid() {
        return Status.OK_STATUS;
    }

    @Override
    public IStatus preValidQuestion() {
        return Status.OK_STATUS;
    }

    /**
     * When an instance is read back through Java serialization, the stream yields
     * EditableDataObjectList.EMPTY_LIST in place of a new EmptyList, so one shared empty list
     * stays in use.
     */
    private Object readResolve() {
        return EditableDataObjectList.EMPTY_LIST;
    }
}
