/*
 * Wraps a Set so that each change made through it, including removal through its iterator, calls
 * modified() on the given Interceptor. Methods not overridden here go to
 * AbstractGenericCollectionDecorator.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * Decorates an implementation of <code>Set</code> to intercept the modification
 * 
 * @param <E> : The element type of the collection
 */
public final class SetWithInterceptor<E> extends AbstractGenericCollectionDecorator<E> implements Set<E> {
   private final Interceptor interceptor;

   /**
    * Returns the decorator typed as a plain Set.
    */
   public static <T> Set<T> decorate(Set<T> list, Interceptor interceptor) {
      return new SetWithInterceptor<T>(list, interceptor);
   }

   public SetWithInterceptor(Set<E> list, Interceptor interceptor) {
      super(list);
      // A null interceptor is refused up front, so modified() can call it without a check.
      if (interceptor == null) {
         throw new NullPointerException("interceptor");
      }
      this.interceptor = interceptor;
   }

   @Override
   public boolean add(E e) {
      boolean add = super.add(e);
      // The interceptor fires only when the set actually changed, so adding an element that is
      // already present does not notify.
      if (add) {
         modified();
      }
      return (add);
   }

   private void modified() {
      this.interceptor.modified();
   }

   @Override
   public boolean addAll(Collection<? extends E> c) {
      boolean addAll = super.addAll(c);
      if (addAll) {
         modified();
      }
      return (addAll);
   }

   @Override
   public void clear() {
      // Unlike the other mutators, clear notifies every time, even when the set was already empty.
      super.clear();
      modified();
   }

   @Override
   public boolean remove(Object o) {
      boolean remove = super.remove(o);
      if (remove) {
         modified();
      }
      return (remove);
   }

   @Override
   public boolean removeAll(Collection<?> c) {
      boolean removeAll = super.removeAll(c);
      if (removeAll) {
         modified();
      }
      return (removeAll);
   }

   @Override
   public boolean retainAll(Collection<?> c) {
      boolean retainAll = super.retainAll(c);
      if (retainAll) {
         modified();
      }
      return (retainAll);
   }

   @Override
   public Iterator<E> iterator() {
      // Wrapping the iterator is what makes removals through it notify the interceptor.
      return (new InterceptorIterator<E>(super.iterator()));
   }

   /**
    * Intercepts the iterator
    */
   private class InterceptorIterator<T> implements Iterator<T> {
      private final Iterator<T> original;

      private InterceptorIterator(Iterator<T> iterator) {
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
         // Because modified() sits inside the try, an exception from the underlying remove, such
         // as IllegalStateException, skips the notification, and an exception thrown by the
         // interceptor itself is swallowed as well.
         try {
            original.remove();
            modified();
         } catch (Exception e) {
            // Failed removals are ignored
         }
      }
   }
}
