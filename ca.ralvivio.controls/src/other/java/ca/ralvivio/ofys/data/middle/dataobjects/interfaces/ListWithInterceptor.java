/*
 * Decorates a List so that each change calls the supplied Interceptor's modified method once the
 * change has reached the underlying list. Boolean mutators notify only when they return true,
 * while add and remove at an index, set and clear notify whenever they return normally. Removal
 * through iterator() goes through an inner iterator that notifies too.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ListWithInterceptor<E> extends AbstractSerializableGenericListDecorator<E> {
	
	private static final long serialVersionUID = 8037113904755669339L;

	/**
	 * Factory that returns the decorator as a plain List; the raw construction here is why
	 * unchecked warnings are suppressed.
	 */
	public static <T> List<T> decorate(final List<T> list, final Interceptor interceptor) {
		return new ListWithInterceptor(list, interceptor);
	}
	
	private final Interceptor interceptor;
	
	public ListWithInterceptor(List<E> list, final Interceptor interceptor) {
		super(list);
		// A null interceptor is rejected here, so modified never has to check it.
		if(interceptor == null) {
			throw new NullPointerException("interceptor");
		}
		this.interceptor = interceptor;
	}

	@Override
	public boolean add(final E e) {
		final boolean add = super.add(e);
		if(add) {
			this.modified();
		}
		return add;
	}

	void modified() {
		this.interceptor.modified();
	}


	@Override
	public void add(int index, E element) {
		super.add(index, element);
		this.modified();
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		final boolean addAll = super.addAll(c);
		if(addAll) {
			this.modified();
		}
		return addAll;
	}

	@Override
	public boolean addAll(int index, Collection<? extends E> c) {
		final boolean addAll = super.addAll(index, c);
		if(addAll) {
			this.modified();
		}
		return addAll;
	}

	/**
	 * Notifies even when the list was already empty.
	 */
	@Override
	public void clear() {
		super.clear();
		this.modified();
	}


	@Override
	public E remove(int index) {
		final E remove = super.remove(index);
		this.modified();
		return remove;
	}

	@Override
	public boolean remove(final Object o) {
		final boolean remove = super.remove(o);
		if(remove) {
			this.modified();
		}
		return remove;
	}

	
	@Override
	public boolean removeAll(Collection<?> c) {
		final boolean removeAll = super.removeAll(c);
		if(removeAll) {
			this.modified();
		}
		return removeAll;
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		final boolean retainAll = super.retainAll(c);
		if(retainAll) {
			this.modified();
		}
		return retainAll;
	}

	@Override
	public E set(final int index, final E element) {
		final E set = super.set(index, element);
		// Notifies even if the new element equals the one replaced.
		this.modified();
		return set;
	}
	

	private class InterceptorIterator<T> implements Iterator<T>{
		
		private final Iterator<T> original;
		
		InterceptorIterator(final Iterator<T> iterator) {
			this.original = iterator;
		}
		
		@Override
		public boolean hasNext() {
			return this.original.hasNext();
		}

		@Override
		public T next() {
			return this.original.next();
		}

		@Override
		public void remove() {
			// Notifies only after the underlying remove succeeds; any exception from it, such as
			// calling remove before next, is caught and the call returns without notification.
			try {
				this.original.remove();
				ListWithInterceptor.this.modified();
			} catch(final Exception e) {
				
			}
		}
	}
	@Override
	public Iterator<E> iterator() {
		return new InterceptorIterator<E>(super.iterator());
	}


}
