package ca.ralvivio.ofys.ui.controls.grid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A selection. Mainteins the selection, and mainains the selection cached
 * 
 * 
 * @param <T>
 */
public abstract class Selection<T> extends TreeSet<T> {

    private static final long serialVersionUID = 1L;
    /**
     * The item most recently added, tracked or dragged to; clear() resets it. track and dragTo
     * ignore a call that repeats this item.
     */
    private T lastSelectedItem;
    /**
     * The set hash recorded at the last finalizeSelection. Comparing it with the current hash is
     * the only change detection.
     */
    private int hashCode;
    private Predicate<T> selectionPredicate;
    /**
     * The anchor of a drag range. add, addAll and clear reset it to null, so track and the drag
     * helpers save and restore it around those calls.
     */
    public T dragStartItem;
    private List<SelectionListener> listeners = new ArrayList<SelectionListener>();
    private boolean isDisposed;

    /**
     * Add and finalize item on the fly
     * 
     * @see Set#add(T)
     * @see #finalizeSelection()
     */
    public void addAndFinalize(T o) {
        assertIsNotDisPosed();
        add(o);
        finalizeSelection();
    }

    /**
     * Add the given collection and finalize selection
     * 
     * @param c
     */
    public void addAllAndFinalize(Collection<? extends T> c) {
        assertIsNotDisPosed();
        addAll(c);
        finalizeSelection();
    }

    /**
     * Clear the selection, and add the given object, then finalize the
     * selection
     * 
     * @param o
     *            the object to add
     */
    public void clearAddAndFinalize(T o) {
        assertIsNotDisPosed();
        // Clearing and adding before a single finalizeSelection gives listeners at most one event,
        // and none when the new content has the same hash as before.
        clear();
        add(o);
        finalizeSelection();
    }

    /**
     * Clear the selection, add the given collection, and finalize selection
     * 
     * @param c
     *            the collection to add
     */
    public void clearAddAllAndFinalize(Collection<? extends T> c) {
        assertIsNotDisPosed();
        clear();
        addAll(c);
        finalizeSelection();
    }

    /**
     * Add the item into the selection. If the addition was made on the fly,
     * call finalizeSelection() to commit the addition
     * 
     * @param o
     *            the object to add
     * @see #finalizeSelection()
     */
    @Override
    public boolean add(T o) {
        assertIsNotDisPosed();
        checkAgainstNull(o);
        this.dragStartItem = null;
        boolean add = false;
        // Items that fail the predicate are skipped silently. lastSelectedItem moves only when the
        // predicate accepts, even if the set already held the item.
        if (getSelectionPredicate().evaluate(o)) {
            add = super.add(o);
            lastSelectedItem = o;
        }
        return add;
    }

    private void checkAgainstNull(Object o) {
        assertIsNotDisPosed();
        if (o == null)
            throw new IllegalArgumentException("item cant be null");
    }

    /**
     * Clear the objects contained inside the list. If the clearing was made on
     * the fly, call finalizeSelection() to commit the clearing
     * 
     * @see Set#clear()
     * @see #finalizeSelection()
     */
    @Override
    public void clear() {
        assertIsNotDisPosed();
        lastSelectedItem = null;
        this.dragStartItem = null;
        super.clear();
    }

    /**
     * Add the item of the given collection into this selection. If an addition
     * was made, call finalizeSelection() to commit the addition
     * 
     * @param c
     *            the collection to add
     * @return true if the selection have change, false otherwise
     * @see Set#addAll(Collection)
     * @see #finalizeSelection()
     */
    @Override
    public boolean addAll(Collection<? extends T> c) {
        assertIsNotDisPosed();
        this.dragStartItem = null;
        boolean add = false;
        boolean first = true;
        for (T t : c) {
            if (first) {
                // If no element passes the predicate, lastSelectedItem still ends as the first
                // element of c; each accepted add overwrites it.
                lastSelectedItem = t;
                first = false;
            }
            // add(t) comes first so that || cannot skip it once add is true.
            add = add(t) || add;
        }
        return add;
    }

    /**
     * Add the given item to the selection. If the item was already selected,
     * unselect the last selected item, unless it is the only one selected
     * 
     * @param item
     *            the item to add
     * @see #finalizeSelection()
     */
    public void track(T item) {
        assertIsNotDisPosed();
        checkAgainstNull(item);
        // add() resets the anchor, so it is saved here and restored at the end.
        T dragStartItem2 = this.dragStartItem;
        boolean isTrackItemValid = !item.equals(lastSelectedItem);
        if (isTrackItemValid) {
            // A selected item shrinks the selection by removing the previous last item, not the
            // given one. A selection of one item is kept as is.
            boolean shouldShrink = contains(item);
            if (shouldShrink)
                if (this.size() == 1) {
                    // do nothing
                } else {
                    remove(lastSelectedItem);
                }
            else
                add(item);
            // This is set even when nothing was added or removed.
            lastSelectedItem = item;
        }
        dragStartItem = dragStartItem2;
    }

    /**
     * Drag to the cell
     * 
     * @param item
     *            the cell to drag to
     */
    public void dragTo(T item) {
        assertIsNotDisPosed();
        checkAgainstNull(item);
        boolean isDragItemValid = !item.equals(lastSelectedItem);
        if (isDragItemValid) {
            // An empty selection starts the drag at this item.
            if (isEmpty()) {
                add(item);
                this.dragStartItem = item;
            } else {
                // Without an anchor, the lowest selected item in sort order becomes the anchor.
                if (dragStartItem == null)
                    dragStartItem = first();
                // The selection is rebuilt from the anchor to the item, which drops any item
                // outside that range. No event fires until finalizeSelection.
                dragClear();
                dragAddAll(generateCollection(dragStartItem, true, item, true));
            }
            lastSelectedItem = item;
        }
    }

    /**
     * addAll resets the anchor. Restoring it keeps the same anchor for the next dragTo.
     */
    private void dragAddAll(Collection<? extends T> c) {
        T oldDragStartItem = this.dragStartItem;
        addAll(c);
        dragStartItem = oldDragStartItem;
    }

    private void dragClear() {
        T oldDragStartItem = this.dragStartItem;
        clear();
        dragStartItem = oldDragStartItem;
    }

    protected abstract Collection<T> generateCollection(T from, boolean inclusiveFrom, T to, boolean inclusiveTo);

    /**
     * When doing manuipulation without commiting like add, clear or
     * track, commit the last modification. The default implementation just
     * notify the listeners that selection changed by the help of the hashCode
     * 
     * @return true if the selection was changed
     * @see #addAndFinalize(Object)
     * @see #clear()
     * @see #track(Object)
     */
    public boolean finalizeSelection() {
        assertIsNotDisPosed();
        // An event fires only when the set hash differs from the stored one. A set's hash is the
        // sum of its items' hashes, so with Integer items, {1,4} and {2,3} both hash to 5 and the
        // change between them is not reported.
        int newhashCode = this.hashCode();
        if (hashCode != newhashCode) {
            hashCode = newhashCode;
            fireSelectionChanged();
            return true;
        }
        return false;
    }

    /**
     * Add a listener to the selection
     * 
     * @param listener
     *            the listener to add
     */
    public void addListener(SelectionListener listener) {
        assertIsNotDisPosed();
        if (listener == null)
            throw new IllegalArgumentException("listener cant be null");
        listeners.add(listener);
    }

    /**
     * Remove a listener to the selection
     * 
     * @param listener
     *            the listener to remove
     */
    public void removeListener(SelectionListener listener) {
        assertIsNotDisPosed();
        if (listener == null)
            throw new IllegalArgumentException("listener cant be null");
        listeners.remove(listener);
    }

    /**
     * Fire a selection changed
     */
    public void fireSelectionChanged() {
        // Adding or removing a listener from inside selectionChanged makes this loop throw
        // ConcurrentModificationException.
        for (SelectionListener listener : listeners)
            listener.selectionChanged();
    }

    /**
     * @return the selectionPredicate
     */
    public Predicate<T> getSelectionPredicate() {
        assertIsNotDisPosed();
        // When no predicate is set, a new TruePredicate is returned on each call, so every item is
        // accepted.
        if (selectionPredicate == null)
            return new TruePredicate<T>();
        return selectionPredicate;
    }

    /**
     * @param selectionPredicate
     *            the selectionPredicate to set
     */
    public void setSelectionPredicate(Predicate<T> selectionPredicate) {
        assertIsNotDisPosed();
        this.selectionPredicate = selectionPredicate;
    }

    /**
     * Return the last item included in the selection, null if the selection is
     * empty
     * 
     * @return the last selected item, or null if the selection is empty
     */
    public final T getLastSelectedItem() {
        assertIsNotDisPosed();
        return lastSelectedItem;
    }

    /**
     * This is not a Java assert: it always runs and throws after dispose().
     */
    private void assertIsNotDisPosed() {
        if (isDisposed) {
            throw new IllegalStateException("object is disposed");
        }
    }

    /**
     * The items are not cleared. After this call, each overridden method throws, a second
     * dispose() included.
     */
    public void dispose() {
        assertIsNotDisPosed();
        listeners.clear();
        lastSelectedItem = null;
        selectionPredicate = null;
        isDisposed = true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Selection<T> clone() {
        assertIsNotDisPosed();
        // TreeSet.clone is shallow, so the items are shared with the original. The stored hash is
        // copied, so the clone's first finalizeSelection fires only if its content has changed.
        Selection<T> clone = (Selection<T>) super.clone();
        clone.hashCode = hashCode;
        clone.isDisposed = isDisposed;
        clone.lastSelectedItem = lastSelectedItem;
        // The listener list is copied, so adding or removing listeners on the clone leaves the
        // original unchanged.
        clone.listeners = new ArrayList<SelectionListener>(listeners);
        clone.selectionPredicate = clone.selectionPredicate;
        return clone;
    }

    @Override
    public Comparator<? super T> comparator() {
        assertIsNotDisPosed();
        return super.comparator();
    }

    @Override
    public boolean contains(Object o) {
        assertIsNotDisPosed();
        return super.contains(o);
    }

    @Override
    public T first() {
        assertIsNotDisPosed();
        return super.first();
    }

    @Override
    public SortedSet<T> headSet(T toElement) {
        assertIsNotDisPosed();
        return super.headSet(toElement);
    }

    @Override
    public boolean isEmpty() {
        assertIsNotDisPosed();
        return super.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        assertIsNotDisPosed();
        return super.iterator();
    }

    @Override
    public T last() {
        assertIsNotDisPosed();
        return super.last();
    }

    @Override
    public boolean remove(Object o) {
        assertIsNotDisPosed();
        return super.remove(o);
    }

    @Override
    public int size() {
        assertIsNotDisPosed();
        return super.size();
    }

    @Override
    public SortedSet<T> subSet(T fromElement, T toElement) {
        assertIsNotDisPosed();
        return super.subSet(fromElement, toElement);
    }

    @Override
    public SortedSet<T> tailSet(T fromElement) {
        assertIsNotDisPosed();
        return super.tailSet(fromElement);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        assertIsNotDisPosed();
        return super.removeAll(c);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        assertIsNotDisPosed();
        return super.containsAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        assertIsNotDisPosed();
        return super.retainAll(c);
    }

    @Override
    public Object[] toArray() {
        assertIsNotDisPosed();
        return super.toArray();
    }

    @Override
    public <E> E[] toArray(E[] a) {
        assertIsNotDisPosed();
        return super.toArray(a);
    }
}
