/*
 * Applies the same scheme to a set. Each change fires an object-modified event for the set through
 * ObjectListenerManager while its listener flag is on. With listenToChildren, the Listenable
 * elements carry this set's children listener, so their changes are re-fired as changes of the
 * set. Only add, addAll, remove, removeAll, retainAll, clear and removal through the iterator are
 * intercepted, each notifying after the wrapped set changes. Serialization writes the wrapped
 * collection after the default fields, and clone gives the copy its own storage and listener.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.ofys.mb.listener.object.IObjectListener;
import ca.ralvivio.ofys.mb.listener.object.ObjectListenerManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ListenableSet<E> extends AbstractGenericCollectionDecorator<E> implements Set<E>, Serializable, Listenable, Cloneable {
	@SuppressWarnings("hiding")
	final private static Logger logger = Logger.getLogger(ListenableSet.MyChildrenListener.class.getName());
	private static final long serialVersionUID = 1L;

    private IObjectListener<Object> childrenListener = new MyChildrenListener();
    private final boolean listenToChildren;
    private class MyChildrenListener implements IObjectListener<Object>, Serializable {
		private static final long serialVersionUID = 1L;
		@Override
		public void objectModified(Object object) {
			meModified();
		}
    }
	public static <T> Set<T> decorate(Set<T> set, boolean listenToChildren) {
		return (new ListenableSet<T>(set, listenToChildren));
	}
	/**
	 * Starts false so the constructor's setListenerEnabled(true) registers the elements of a set
	 * passed in already filled.
	 */
	private boolean isListenerEnabled;

	
	protected ListenableSet(Set<E> set, boolean listenToChildren) {
		super(set);
		this.listenToChildren = listenToChildren;
		setListenerEnabled(true);
	}

	public ListenableSet(boolean listenToChildren) {
		this(new HashSet<E>(), listenToChildren);
	}

	private void deregisterChild(Object child) {
		if (listenToChildren && (child instanceof Listenable)) {
			ObjectListenerManager.removeListener(child, childrenListener);
			((Listenable) child).setListenerEnabled(false);
		}
	}
 
	private void deregisterChildren(final Collection<?> children) {
		if (listenToChildren) {
			for(final Object e: children) {
				deregisterChild(e);
			}
		}
	}

	private void meModified() {
		if (isListenerEnabled) {
			ObjectListenerManager.fireObjectModified(this);
		}
	}
 
	private void registerChild(Object child) {
		if (listenToChildren && (child instanceof Listenable)) {
			ObjectListenerManager.addListener(child, childrenListener);
			((Listenable) child).setListenerEnabled(true);
		}
	}

	private void registerChildren(final Collection<?> children) {
		if (listenToChildren) {
			for(final Object e: children) {
				registerChild(e);
			}
		}
	}

	@Override
	public boolean add(E e) {
		boolean ret = super.add(e);
		if (ret) {
			// A set's add returns false for a duplicate, so an element already present is neither
			// registered again nor reported.
			registerChild(e);
			meModified();
		}
		return ret;
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		boolean ret = super.addAll(c);
		if (ret) {
			registerChildren(c);
			meModified();
		}
		return ret;
	}

	@Override
	public void clear() {
		// This set's own elements are unhooked before clearing, because after super.clear they are
		// gone.
		deregisterChildren(this);
		super.clear();
		meModified();
	}

	@Override
	public boolean remove(Object o) {
		boolean ret = super.remove(o);
		if (ret) {
			deregisterChild(o);
			meModified();
		}
		return ret;
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		boolean ret = super.removeAll(c);
		if (ret) {
			deregisterChildren(c);
			meModified();
		}
		return ret;
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		// The copy is made only when children are listened to. Otherwise it stays null and
		// deregisterChildren returns without reading it.
		List<E> copy = null;
		if (listenToChildren) {
			//noinspection UseBulkOperation
			copy = new ArrayList<E>(this);
		}
		boolean ret = super.retainAll(c);
		if (ret) {
			deregisterChildren(copy);
			// Survivors were deregistered along with the rest, so they are registered again from
			// the remaining collection.
			registerChildren(super.getCollection());
			meModified();
		}
		return ret;
	}

	@Override
	public boolean isListenerEnabled() {
		return this.isListenerEnabled;
	}

	@Override
	public void setListenerEnabled(boolean enable) {
		if (this.isListenerEnabled != enable) {
			this.isListenerEnabled = enable;
			if (listenToChildren) {
				if (isListenerEnabled) {
					registerChildren(super.getCollection());
				} else {
					deregisterChildren(super.getCollection());
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public ListenableSet<E> clone() {
		try {
			// Shallow copy. The wrapped set and the children listener are replaced below so that the
			// clone shares neither the element storage nor the listener of the original.
			final ListenableSet<E> c = (ListenableSet<E>) super.clone();
			// Bound to the clone by c.new, so children later registered through the clone report
			// to it rather than to the original.
			c.childrenListener = c.new MyChildrenListener();
			if (collection instanceof Cloneable) {
				final Cloneable value = (Cloneable) collection;
				try {
					final Method m_clone = value.getClass().getMethod("clone");
					m_clone.setAccessible(true);
					c.collection = (Collection<E>) (Cloneable) m_clone.invoke(value);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			} else {
				logger.log(Level.SEVERE, "ListenableList underlying list is not clonable. will use new ArrayList.");
				// Falls back to a HashSet copy when the wrapped set is not Cloneable, keeping set
				// semantics.
				c.collection = new HashSet<E>(collection);
			}
			return c;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
	}

	@Override
	public Iterator<E> iterator() {
		return (new ListenableIterator<E>(super.iterator()));
	}

	private class ListenableIterator<T> implements Iterator<T> {
		private final Iterator<T> original;
		/**
		 * Remembers the element from next so remove can deregister it once the wrapped iterator
		 * has dropped it.
		 */
		private T last;
	
		private ListenableIterator(Iterator<T> iterator) {
			original = iterator;
		}
	
		@Override
		public boolean hasNext() {
			return (original.hasNext());
		}
	
		@Override
		public T next() {
			last = original.next();
			return last;
		}
	
		@Override
		public void remove() {
			try {
				original.remove();
				deregisterChild(last);
				meModified();
			} catch (Exception e) {
			}
		}
		
	}
	
	/**
	 * collection is written after the default fields and readObject reads it back in the same
	 * order; changing one side without the other breaks deserialization.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(collection);
	}
	
	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		collection = (Collection<E>) in.readObject();
	}

}
