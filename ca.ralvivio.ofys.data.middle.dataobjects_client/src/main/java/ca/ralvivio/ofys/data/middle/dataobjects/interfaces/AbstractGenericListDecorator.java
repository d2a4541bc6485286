/*
 * Adds the index-based List calls to the forwarding base, sending each one to the wrapped
 * collection cast to List. The public constructor accepts only a List, so the cast holds unless a
 * subclass assigns something else to the field.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

/**
 * List counterpart of AbstractGenericCollectionDecorator: every List call is passed to the wrapped
 * list.
 *
 * @param <E> : The element type of the list
 */
public abstract class AbstractGenericListDecorator<E> extends AbstractGenericCollectionDecorator<E> implements List<E> {

	protected AbstractGenericListDecorator() {
	}

	protected AbstractGenericListDecorator(List<E> list) {
		super(list);
	}

	protected List<E> getList() {
		// Unchecked cast; if the field holds a non-List, every index call fails with
		// ClassCastException.
		return (List<E>) collection;
	}

	@Override
	public void add(int index, E object) {
		getList().add(index, object);
	}

	@Override
	public boolean addAll(int index, Collection<? extends E> coll) {
		return getList().addAll(index, coll);
	}

	@Override
	public E get(int index) {
		return getList().get(index);
	}

	@Override
	public int indexOf(Object object) {
		return getList().indexOf(object);
	}

	@Override
	public int lastIndexOf(Object object) {
		return getList().lastIndexOf(object);
	}

	@Override
	public ListIterator<E> listIterator() {
		return getList().listIterator();
	}

	@Override
	public ListIterator<E> listIterator(int index) {
		return getList().listIterator(index);
	}

	@Override
	public E remove(int index) {
		return getList().remove(index);
	}

	@Override
	public E set(int index, E object) {
		return getList().set(index, object);
	}

	@Override
	public List<E> subList(int fromIndex, int toIndex) {
		// The sublist is a view of the wrapped list, so changes made through it bypass any
		// overrides in the decorator.
		return getList().subList(fromIndex, toIndex);
	}
}
