/*
 * Keeps a sorted set of selected grid items and tells listeners about changes in batches. Elements
 * use natural ordering, because the only constructor is the implicit one that calls TreeSet's
 * default constructor. Mutators such as add, addAll, clear, track and dragTo change the contents
 * and update lastSelectedItem and the drag anchor dragStartItem. Callers then call
 * finalizeSelection, which fires selectionChanged only when the content hash differs from the one
 * stored at the last notification; the *AndFinalize methods do both steps. After dispose, every
 * guarded method throws IllegalStateException.
 */
package ca.ralvivio.ofys.ui.controls.grid;

import ca.ralvivio.util1.PredicateA;
import ca.ralvivio.util1.TruePredicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public abstract class Selection<T> extends TreeSet<T>{

	private static final long serialVersionUID = 1L;
	/**
	 * The moving end of the selection: the newest item accepted by add, or the item passed to
	 * track or dragTo. Cleared by clear and dispose.
	 */
	private T lastSelectedItem;
	/**
	 * Set hash (the sum of element hash codes) recorded at the last notification. It starts at 0,
	 * which is also the hash of an empty set, so finalizing a new empty selection fires nothing.
	 */
	private int hashCode;
	private PredicateA<T> selectionPredicate;
	/**
	 * Anchor of a range drag. Every add, addAll and clear resets it to null, so track, dragAddAll
	 * and dragClear save and restore it around those calls.
	 */
	public T dragStartItem;
	private List<SelectionListener> listeners = new ArrayList<SelectionListener>();
	private boolean isDisposed;

	// For API
	public void addAndFinalize(final T o)
	{
		assertIsNotDisPosed();

		this.add(o);

		this.finalizeSelection();

	}

	public void addAllAndFinalize(final Collection<? extends T> c)
	{
		assertIsNotDisPosed();

		this.addAll(c);

		this.finalizeSelection();

	}

	public void clearAddAndFinalize(final T o)
	{
		assertIsNotDisPosed();

		this.clear();
		this.add(o);
		finalizeSelection();

	}

	public void clearAddAllAndFinalize(final Collection<? extends T> c)
	{
		assertIsNotDisPosed();

		clear();
		addAll(c);
		finalizeSelection();

	}

	// For internal

	@Override
	public boolean add(final T o)
	{
		assertIsNotDisPosed();

		// Null is rejected with IllegalArgumentException before the predicate runs. An item the
		// predicate refuses returns false and leaves lastSelectedItem alone, though the anchor is
		// still reset.
		checkAgainstNull(o);

		this.dragStartItem = null;
		boolean add = false;

		if(this.getSelectionPredicate().evaluate(o))
		{
			// super.add returns false for an item already present, yet that item still becomes
			// lastSelectedItem.
			add = super.add(o);
			this.lastSelectedItem = o;
		}

		return add;
	}

	private void checkAgainstNull(final Object o)
	{
		assertIsNotDisPosed();

		if(o == null)
		{
			throw new IllegalArgumentException("item cant be null");
		}

	}

	@Override
	public void clear()
	{
		assertIsNotDisPosed();

		this.lastSelectedItem = null;
		this.dragStartItem = null;
		super.clear();

	}

	@Override
	public boolean addAll(final Collection<? extends T> c)
	{
		assertIsNotDisPosed();

		this.dragStartItem = null;
		boolean add = false;

		// lastSelectedItem is set to the first element up front and then overwritten by each
		// accepted add. It ends as the last accepted element, or as the first element of c if the
		// predicate refuses every one.
		boolean first = true;
		for(final T t : c)
		{
			if(first)
			{
				this.lastSelectedItem = t;
				first = false;
			}
			// add(t) is evaluated first so every element is tried even after an earlier success.
			// For example, with a already present and b new, the result goes false then true.
			add = add(t) || add;
		}

		return add;
	}

	public void track(final T item)
	{
		assertIsNotDisPosed();

		checkAgainstNull(item);

		// add would null the anchor, so it is saved here and restored at the end, letting track
		// grow or shrink the selection without losing the drag start.
		final T savedDragStartItem = this.dragStartItem;

		final boolean isTrackItemValid = !item.equals(this.lastSelectedItem);

		if(isTrackItemValid)
		{
			// Example: selection {3,4} with end 4. track(3) finds 3 selected and removes 4,
			// leaving {3} with end 3. track(5) would instead add 5, giving {3,4,5} with end 5.
			// Re-tracking the current end does nothing.
			final boolean shouldShrink = contains(item);

			if(shouldShrink)
			{
				// Moving back onto a selected item drops the previous end, keeping at least one item
				if (this.size() != 1)
				{
					remove(this.lastSelectedItem);
				}
			}
			else
			{
				add(item);
			}

			this.lastSelectedItem = item;
		}

		this.dragStartItem = savedDragStartItem;
	}

	public void dragTo(final T item)
	{
		assertIsNotDisPosed();

		checkAgainstNull(item);

		final boolean isDragItemValid = !item.equals(this.lastSelectedItem);
		if(isDragItemValid)
		{
			// On an empty selection, the first drag point becomes both the only item and the
			// anchor.
			if (isEmpty())
			{
				add(item);
				this.dragStartItem = item;
			}
			else
			{
				// With items but no anchor, as after add or addAll, the lowest selected item
				// becomes the anchor.
				if (this.dragStartItem == null)
				{
					this.dragStartItem = first();
				}

				// The selection is rebuilt rather than trimmed. With anchor 2, dragging to 5 holds
				// what generateCollection yields for 2..5, and dragging back to 3 replaces it with
				// the collection for 2..3.
				this.dragClear();
				this.dragAddAll(generateCollection(this.dragStartItem, true, item, true));
			}
			this.lastSelectedItem = item;
		}
	}

	private void dragAddAll(final Collection<? extends T> c)
	{
		final T oldDragStartItem = this.dragStartItem;
		this.addAll(c);
		this.dragStartItem = oldDragStartItem;
	}

	private void dragClear()
	{
		final T oldDragStartItem = this.dragStartItem;
		this.clear();
		this.dragStartItem = oldDragStartItem;
	}

	/**
	 * dragTo always passes the anchor as fromItem and both bounds as inclusive, even when the
	 * anchor sorts after toItem.
	 */
	protected abstract Collection<T> generateCollection(T fromItem, boolean fromInclusive, T toItem, boolean toInclusive);

	public boolean finalizeSelection()
	{
		assertIsNotDisPosed();

		// hashCode() is the set's content hash, not the stored field. Adding and then removing the
		// same item between two calls leaves it equal, so nothing fires.
		final int newhashCode = hashCode();
		if(this.hashCode != newhashCode)
		{
			this.hashCode = newhashCode;
			fireSelectionChanged();

			return true;
		}

		return false;
	}

	public void addListener(final SelectionListener listener)
	{
		assertIsNotDisPosed();

		if(listener == null)
		{
			throw new IllegalArgumentException("listener cant be null");
		}

		// Duplicates are kept, so a listener added twice is notified twice; removeListener removes
		// one occurrence.
		this.listeners.add(listener);
	}

	public void removeListener(final SelectionListener listener)
	{
		assertIsNotDisPosed();

		if(listener == null)
		{
			throw new IllegalArgumentException("listener cant be null");
		}

		this.listeners.remove(listener);
	}

	public void fireSelectionChanged()
	{
		// Notifies in insertion order with no disposal or change check; finalizeSelection is the
		// path that only fires on a change.
		for (final SelectionListener listener : listeners)
		{
			listener.selectionChanged();
		}
	}

	public PredicateA<T> getSelectionPredicate()
	{
		assertIsNotDisPosed();

		// With no predicate set, a new TruePredicate is returned on each call;
		// setSelectionPredicate(null) brings back this fallback.
		if(this.selectionPredicate == null)
		{
			return (PredicateA) new TruePredicate();
		}

		return this.selectionPredicate;
	}

	public void setSelectionPredicate(final PredicateA<T> selectionPredicate)
	{
		assertIsNotDisPosed();

		this.selectionPredicate = selectionPredicate;
	}

	public final T getLastSelectedItem()
	{
		assertIsNotDisPosed();

		return this.lastSelectedItem;
	}

	private void assertIsNotDisPosed()
	{
		if(isDisposed)
		{
			throw new IllegalStateException("object is disposed");
		}
	}

	public void dispose()
	{
		assertIsNotDisPosed();

		// After this, a second dispose throws like every other guarded call.
		this.listeners.clear();
		this.lastSelectedItem = null;
		this.selectionPredicate = null;
		this.isDisposed = true;
	}

	@Override
	public Selection<T> clone()
	{
		assertIsNotDisPosed();

		// super.clone copies the tree but shares the element objects. Listeners go into a new
		// list, so adding a listener to one copy does not affect the other.
		final Selection<T> clone = (Selection<T>) super.clone();
		clone.hashCode = this.hashCode;
		clone.isDisposed = this.isDisposed;
		clone.lastSelectedItem = this.lastSelectedItem;
		clone.listeners = new ArrayList<>(this.listeners);
		clone.selectionPredicate = clone.selectionPredicate;

		return clone;
	}

	@Override
	public Comparator<? super T> comparator()
	{
		// The overrides from here on only add the disposal check before delegating to TreeSet.
		assertIsNotDisPosed();

		return super.comparator();
	}

	@Override
	public boolean contains(final Object o)
	{
		assertIsNotDisPosed();

		return super.contains(o);
	}

	@Override
	public T first()
	{
		assertIsNotDisPosed();

		return super.first();
	}

	@Override
	public SortedSet<T> headSet(final T toElement)
	{
		assertIsNotDisPosed();

		return super.headSet(toElement);
	}

	@Override
	public boolean isEmpty()
	{
		assertIsNotDisPosed();

		return super.isEmpty();
	}

	@Override
	public Iterator<T> iterator()
	{
		assertIsNotDisPosed();

		return super.iterator();
	}

	@Override
	public T last()
	{
		assertIsNotDisPosed();

		return super.last();
	}

	@Override
	public boolean remove(final Object o)
	{
		assertIsNotDisPosed();

		return super.remove(o);
	}

	@Override
	public int size()
	{
		assertIsNotDisPosed();

		return super.size();
	}

	@Override
	public SortedSet<T> subSet(final T fromElement, final T toElement)
	{
		assertIsNotDisPosed();

		return super.subSet(fromElement, toElement);
	}

	@Override
	public SortedSet<T> tailSet(final T fromElement)
	{
		assertIsNotDisPosed();

		return super.tailSet(fromElement);
	}

	@Override
	public boolean removeAll(final Collection<?> c)
	{
		assertIsNotDisPosed();

		return super.removeAll(c);
	}

	@Override
	public boolean containsAll(final Collection<?> c)
	{
		assertIsNotDisPosed();

		return super.containsAll(c);
	}

	@Override
	public boolean retainAll(final Collection<?> c)
	{
		assertIsNotDisPosed();

		return super.retainAll(c);
	}

	@Override
	public Object[] toArray()
	{
		assertIsNotDisPosed();

		return super.toArray();
	}

	public List<T> toList()
	{
		assertIsNotDisPosed();

		// Snapshot in ascending set order; later changes to the selection do not affect it.
		return new ArrayList<>(this);
	}

	@Override
	public <E> E[] toArray(final E[] a)
	{
		assertIsNotDisPosed();

		return super.toArray(a);
	}

}
