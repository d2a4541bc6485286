package ca.ralvivio.ofys.util.iterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.function.Function;

/**
 * Walks a list sorted by key and returns each run of consecutive items with equal keys as one
 * group. An unsorted list splits one key into several groups: keys A,B,A give three groups. The
 * same Group object comes back from every call, so copy its items before calling next again.
 */
public final class SortedListGroupingIterator<R, E> implements Iterator<SortedListGroupingIterator.Group<R, E>> {

    public static class Group<B, A> {
        protected List<A> items;
        protected B key;

        public List<A> getItems() {
            return this.items;
        }

        public B getKey() {
            return this.key;
        }
    }


    private final Function<E, R> groupKeyFunction;
    private ListIterator<E> listIterator;

    /**
     * This single Group is reused. Its items are cleared by each next() and by set().
     */
    private final Group<R, E> group;

    /**
     * True while the current group has no key yet. The next item read fixes the key.
     */
    private boolean groupKeyIsUndefined;


    /**
     * The list is expected to be ordered by the groupKeyFunction key!
     *
     * @param list
     * @param groupKeyFunction
     */
    public SortedListGroupingIterator(List<E> list, Function<E, R> groupKeyFunction) {
        this(list.listIterator(), groupKeyFunction);
    }

    /**
     * The list is expected to be ordered by the groupKeyFunction key!
     *
     * @param listIterator
     * @param groupKeyFunction
     */
    public SortedListGroupingIterator(ListIterator<E> listIterator, Function<E, R> groupKeyFunction) {
        if (groupKeyFunction == null) {
            throw new NullPointerException("groupKeyFunction");
        }

        this.groupKeyFunction = groupKeyFunction;
        this.group = new Group<R, E>();
        this.group.items = new ArrayList<>();

        set(listIterator);
    }

    /**
     * Builds an iterator with no source. set() must be called first, or hasNext and next throw
     * IllegalStateException.
     */
    public SortedListGroupingIterator(Function<E, R> groupKeyFunction) {
        if (groupKeyFunction == null) {
            throw new NullPointerException("groupKeyFunction");
        }

        this.groupKeyFunction = groupKeyFunction;
        this.group = new Group<R, E>();
        this.group.items = new ArrayList<>();
    }

    /**
     * The list is expected to be ordered by the groupKeyFunction key!
     *
     * @param listIterator
     */
    public void set(ListIterator<E> listIterator) {
        if (listIterator == null) {
            throw new NullPointerException("listIterator");
        }

        this.listIterator = listIterator;

        // Resets the state so the new source starts a fresh group instead of continuing the old
        // key.
        this.groupKeyIsUndefined = true;
        this.group.key = null;
        this.group.items.clear();
    }

    /**
     * The list is expected to be ordered by the groupKeyFunction key!
     *
     * @param list
     */
    public void set(List<E> list) {
        this.set(list.listIterator());
    }

    @Override
    public boolean hasNext() {
        if (this.listIterator == null) {
            throw new IllegalStateException("no listIterator has been set");
        }

        // An item stepped back by next() still counts here, so the group it starts is reported.
        if (this.listIterator.hasNext()) {
            return true;
        }

        return false;
    }

    @Override
    public Group<R, E> next() {
        if (this.listIterator == null) {
            throw new IllegalStateException("no listIterator has been set");
        }

        // Example with keys A,A,B: the first call returns A with two items and steps back before
        // B. The second call returns B with one item.
        this.group.items.clear();

        while (this.listIterator.hasNext()) {
            E item = this.listIterator.next();

            R key = this.groupKeyFunction.apply(item);
            if (this.groupKeyIsUndefined) {
                this.group.key = key;
                this.group.items.add(item);

                this.groupKeyIsUndefined = false;
            } else {
                // A different key ends the group. The item just read belongs to the next group, so
                // it is pushed back.
                if (!areObjectsEquals(group.key, key)) {
                    // step back so the item starts the next group
                    this.listIterator.previous();

                    // The next call takes its key from the stepped-back item.
                    this.groupKeyIsUndefined = true;
                    break;
                }

                this.group.items.add(item);
            }
        }

        return this.group;
    }

    /**
     * Note: <br>
     * areObjectsEquals(null, null) = true (they have the same value) <br>
     * areObjectsEquals(1, 1) = true <br>
     * areObjectsEquals(null, 1) = false <br>
     *
     * @param object1
     * @param object2
     * @return
     */
    private boolean areObjectsEquals(Object object1, Object object2) {
        // Null keys compare equal to each other, so items whose key is null form one group.
        if ((object1 == null) && (object2 == null)) {
            return true;
        } else if ((object1 == null) || (object2 == null)) {
            return false;
        } else {
            return object1.equals(object2);
        }
    }
}
