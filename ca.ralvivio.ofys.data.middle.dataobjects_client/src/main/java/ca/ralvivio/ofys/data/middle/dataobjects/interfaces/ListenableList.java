/*
 * Decorates a list so that each change fires an object-modified event for the list through
 * ObjectListenerManager, but only while its listener flag is on. When built with listenToChildren,
 * elements that are themselves Listenable get this list's children listener and have their own
 * flag switched on as they enter, and the reverse as they leave. A change inside such an element
 * is then re-fired as a change of the list. setListenerEnabled hooks or unhooks all current
 * elements at once, and clone gives the copy its own storage and listener.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.ofys.mb.listener.object.IObjectListener;
import ca.ralvivio.ofys.mb.listener.object.ObjectListenerManager;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ListenableList<E> extends AbstractSerializableGenericListDecorator<E> implements Listenable, Cloneable {

	@SuppressWarnings("hiding")
	final private static Logger logger = Logger.getLogger(ListenableList.MyChildrenListener.class.getName());
	private static final long serialVersionUID = 8037113904755669339L;
	/**
	 * One instance per list, so removeListener receives the same object that addListener
	 * registered; not final because clone replaces it.
	 */
	private IObjectListener<Object> childrenListener = new MyChildrenListener();
	private final boolean listenToChildren;

	/**
	 * As an inner class its objectModified reaches the enclosing list's meModified; Serializable
	 * because the field holding it is serialized with the list.
	 */
	private class MyChildrenListener implements IObjectListener<Object>, Serializable {
		private static final long serialVersionUID = 1L;
		@Override
		public void objectModified(Object object) {
			meModified();
		}
	}
	public static <T> List<T> decorate(List<T> list, boolean listenToChildren) {
		return (new ListenableList<T>(list, listenToChildren));
	}
	/**
	 * Starts false, so the constructor's setListenerEnabled(true) passes the change check and
	 * registers the elements of an already filled list.
	 */
	private boolean isListenerEnabled;

	
	protected ListenableList(List<E> list, boolean listenToChildren) {
		super(list);
		this.listenToChildren = listenToChildren;
		setListenerEnabled(true);
	}

	public ListenableList(boolean listenToChildren) {
		this(new ArrayList<E>(), listenToChildren);
	}

	void deregisterChild(Object child) {
		if (listenToChildren && (child instanceof Listenable)) {
			ObjectListenerManager.removeListener(child, childrenListener);
			((Listenable) child).setListenerEnabled(false);
		}
	}

	void deregisterChildren(final Collection<?> children) {
		if (listenToChildren) {
			for(final Object e: children) {
				deregisterChild(e);
			}
		}
	}

	void meModified() {
		if (isListenerEnabled) {
			ObjectListenerManager.fireObjectModified(this);
		}
	}

	void registerChild(Object child) {
		if (listenToChildren && (child instanceof Listenable)) {
			ObjectListenerManager.addListener(child, childrenListener);
			((Listenable) child).setListenerEnabled(true);
		}
	}

	void registerChildren(final Collection<?> children) {
		if (listenToChildren) {
			for(final Object e: children) {
				registerChild(e);
			}
		}
	}

	@Override
	public boolean add(E e) {
		// Registration and the event come only after the wrapped add reports success, so a
		// rejected element is never hooked.
		boolean ret = super.add(e);
		if (ret) {
			registerChild(e);
			meModified();
		}
		return ret;
	}

	@Override
	public void add(int index, E element) {
		super.add(index, element);
		registerChild(element);
		meModified();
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
	public boolean addAll(int index, Collection<? extends E> c) {
		boolean ret = super.addAll(index, c);
		if (ret) {
			registerChildren(c);
			meModified();
		}
		return ret;
	}

	@Override
	public void clear() {
		// Deregistration must run before super.clear, since afterwards the elements can no longer
		// be reached.
		deregisterChildren(this);
		super.clear();
		meModified();
	}

	@Override
	public E remove(int index) {
		E ret = super.remove(index);
		deregisterChild(ret);
		meModified();
		return ret;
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
		// The copy is needed only to deregister elements that retainAll drops. When children are
		// ignored it stays null, and deregisterChildren checks listenToChildren before touching
		// its argument.
		List<E> copy = null;
		if (listenToChildren) {
			copy = new ArrayList<E>(this);
		}
		boolean ret = super.retainAll(c);
		if (ret) {
			// Every former element is deregistered, survivors included, before registering the survivors.
			deregisterChildren(copy);
			registerChildren(super.getList());
			meModified();
		}
		return ret;
	}

	@Override
	public E set(int index, E element) {
		E ret = super.set(index, element);
		// The replaced element is unhooked and the new one hooked, in that order, so an element
		// set over itself ends up registered.
		deregisterChild(ret);
		registerChild(element);
		meModified();
		return ret;
	}

	@Override
	public boolean isListenerEnabled() {
		return this.isListenerEnabled;
	}

	@Override
	public void setListenerEnabled(boolean enable) {
		// Calls that don't change the flag do nothing, so enabling twice doesn't register the
		// children twice.
		if (this.isListenerEnabled != enable) {
			this.isListenerEnabled = enable;
			if (listenToChildren) {
				if (isListenerEnabled) {
					registerChildren(super.getList());
				} else {
					deregisterChildren(super.getList());
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public ListenableList<E> clone() {
		try {
			// super.clone is shallow. The wrapped list and the children listener are replaced so
			// that the clone shares neither the element storage nor the listener of the original.
			final ListenableList<E> c = (ListenableList<E>) super.clone();
			// c.new binds the new listener to the clone, so children registered through the clone
			// report to it and not to the original.
			c.childrenListener = c.new MyChildrenListener();
			if (collection instanceof Cloneable) {
				final Cloneable value = (Cloneable) collection;
				try {
					// Reflection is used because Cloneable declares no clone method. getMethod
					// finds only a public clone, and any failure is rethrown unchecked.
					final Method m_clone = value.getClass().getMethod("clone");
					m_clone.setAccessible(true);
					c.collection = (Collection<E>) (Cloneable) m_clone.invoke(value);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			} else {
				logger.log(Level.SEVERE, "ListenableList underlying list is not clonable. will use new ArrayList.");
				c.collection = new ArrayList<E>(collection);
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
		 * Holds the element last returned by next so remove can deregister it after the wrapped
		 * iterator drops it.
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

}
