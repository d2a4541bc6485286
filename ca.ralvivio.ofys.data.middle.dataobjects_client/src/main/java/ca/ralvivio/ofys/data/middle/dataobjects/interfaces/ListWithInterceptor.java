/*
 * Wraps a list so that every change made through it is reported to an Interceptor. Each mutating
 * method delegates to the inherited list decorator and then calls the interceptor's modified
 * method. Methods returning a boolean report only when the call says the list changed, while add
 * at an index, clear, remove by index and set always report. Iteration goes through an inner
 * iterator whose remove also reports.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class ListWithInterceptor<E> extends AbstractSerializableGenericListDecorator<E> {

	private static final long serialVersionUID = 8037113904755669339L;
	/**
	 * Never null, which the constructor enforces, so modified can call it without a check.
	 */
	private final Interceptor interceptor;
	
	/**
	 * Returns the decorator typed as a plain List, so callers see no new type.
	 */
	public static <T> List<T> decorate(List<T> list, Interceptor interceptor) {
		return (new ListWithInterceptor<T>(list, interceptor));
	}
	
	public ListWithInterceptor(List<E> list, Interceptor interceptor) {
		super(list);
		if (interceptor == null) {
			throw new NullPointerException("interceptor");
		}
		this.interceptor = interceptor;
	}

	@Override
	public boolean add(E e) {
		boolean ret = super.add(e);
		if (ret) modified();
		return ret;
	}

	private void modified() {
		interceptor.modified();
	}

	@Override
	public void add(int index, E element) {
		super.add(index, element);
		modified();
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		boolean ret = super.addAll(c);
		if (ret) modified();
		return ret;
	}

	@Override
	public boolean addAll(int index, Collection<? extends E> c) {
		boolean ret = super.addAll(index, c);
		if (ret) modified();
		return ret;
	}

	@Override
	public void clear() {
		// Reports even when the list was already empty, since clear returns nothing to test.
		super.clear();
		modified();
	}

	@Override
	public E remove(int index) {
		E ret = super.remove(index);
		modified();
		return ret;
	}

	@Override
	public boolean remove(Object o) {
		boolean ret = super.remove(o);
		if (ret) modified();
		return ret;
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		boolean ret = super.removeAll(c);
		if (ret) modified();
		return ret;
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		boolean ret = super.retainAll(c);
		if (ret) modified();
		return ret;
	}

	@Override
	public E set(int index, E element) {
		E ret = super.set(index, element);
		modified();
		return ret;
	}

	@Override
	public Iterator<E> iterator() {
		return (new InterceptorIterator<E>(super.iterator()));
	}
	
	private class InterceptorIterator<T> implements Iterator<T> {
		private final Iterator<T> original;
		private InterceptorIterator(Iterator<T> iterator) {
			original = iterator;
		}
		@Override
		public boolean hasNext() {
			return (original.hasNext());
		}
		@Override
		public T next() {
			return (original.next());
		}
		/**
		 * modified follows original.remove inside the try, so it fires only after the wrapped
		 * iterator has removed the element.
		 */
		@Override
		public void remove() {
			try {
				original.remove();
				modified();
			} catch (Exception e) {
			}
		}
		
	}

}
