/*
 * Wraps a Set so that the interceptor's modified() runs after changes made through it. Each
 * mutating method delegates through the superclass and reports only when the delegate returns
 * true. The exception is clear(), which always reports. The iterator is wrapped as well, so a
 * removal made through it also reports.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * Set decorator that notifies an interceptor on every modification.
 * 
 * @param <E>
 */
public final  class SetWithInterceptor <E>  extends AbstractGenericCollectionDecorator <E> implements Set <E>{

	private final Interceptor interceptor;
	
	public static <T> Set <T> decorate(final Set <T> set, final Interceptor interceptor) {
		final SetWithInterceptor<T> swi = new SetWithInterceptor<T>(set, interceptor);
		
		return swi;
	}
	
	public SetWithInterceptor (final Set <E> set, Interceptor interceptor) {
		super(set);
		// A null interceptor is rejected here, at construction, rather than at the first change.
		if (interceptor == null) throw new NullPointerException("interceptor");
		this.interceptor = interceptor;
	}
	
	@Override
    public boolean add(E e) {
		final boolean add = super.add(e);
		if (add) {
			this.modified();
		}
		return add;
    }

	void modified() {
		 interceptor.modified();
    }

	@Override
    public boolean addAll(Collection<? extends E> c) {
		boolean addAll = super.addAll(c);
		if (addAll) {
			this.modified();
		}
		return addAll;
    }

	@Override
    public void clear() {
		// Reports even when the set was already empty, because clear() returns no result to test.
		super.clear();
		this.modified();
    }

	@Override
    public boolean remove(final Object o) {
		final boolean remove = super.remove(o);
		if (remove) {
			this.modified();
		}
		return remove;
    }

	@Override
	public boolean removeAll(final Collection<?> c) {
		final boolean removeAll = super.removeAll(c);
		if (removeAll) {
			this.modified();
		}
		return removeAll;
	}

	@Override
	public boolean retainAll(final Collection<?> c) {
		final boolean retainAll = super.retainAll(c);
		if (retainAll) {
			this.modified();
		}
		return retainAll;
	}
	
	@Override
	public Iterator<E> iterator() {
		final InterceptorIterator<E> iterator = new InterceptorIterator<E>(super.iterator());
		return iterator;
	}
	
	/**
	 * hasNext and next pass straight through; only remove adds the notification.
	 */
	private class InterceptorIterator<T> implements Iterator<T> {
		private final Iterator<T> original;
		
		InterceptorIterator (final Iterator<T> iterator) {
			this.original = iterator;
		}
		
		@Override
		public boolean hasNext() {
			return original.hasNext();
		}

		@Override
		public T next() {
			return original.next();
		}

		@Override
		public void remove() {
			// If the underlying remove throws, for example IllegalStateException when next was not
			// called first, the exception is discarded and modified() is not called.
			try {
				this.original.remove();
				SetWithInterceptor.this.modified();
			} catch (Exception e) {
				// On ne fait rien, c'etait escompter..				
			}
			
		}
		
	}
	
}
