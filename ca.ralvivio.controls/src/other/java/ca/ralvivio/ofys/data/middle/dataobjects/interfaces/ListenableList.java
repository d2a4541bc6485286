package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.ofys.mb.listener.object.IObjectListener;
import ca.ralvivio.ofys.mb.listener.object.ObjectListenerManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * List that is sending notification IObjectListener.objectModified() if it or its
 * objects are being changed
 */
@SuppressWarnings("unchecked")
public final class ListenableList<E> extends
		AbstractSerializableGenericListDecorator<E> implements Listenable ,Cloneable
{

	private static final long serialVersionUID = 8037113904755669339L;

	/**
	 * Listener for objects added to array
	 */
	private IObjectListener<Object> childrenListener = new MyChildrenListener();
	/**
	 * Attached to every Listenable element while listenToChildren is set, so a change inside an
	 * element is reported as a change of the list itself.
	 */
	private class MyChildrenListener implements IObjectListener<Object>, Serializable{
	
		private static final long serialVersionUID = 1L;
		
		public MyChildrenListener() {
		}
		
		@Override
		public void objectModified(final Object object) {
			ListenableList.this.meModified();
		}
	};
	
	
	/**
	 * Utility method to create a listenable decorated List
	 * 
	 * @param <T>
	 * @param list
	 *            The list to decorate, must not be null.
	 */
	public static<T> List<T> decorate(final List<T> list, final boolean listenToChildren) {
		return new ListenableList<T>(list, listenToChildren);
	}

	
	/**
	 * Wrap a ListenableList around a specific List
	 * 
	 * @param list
	 *            The list to decorate, must not be null.
	 */
	protected ListenableList(List<E> list, final boolean listenToChildren) {
		// The enabled flag starts false, so setListenerEnabled(true) really flips it and, when
		// listening to children, registers every element already in the wrapped list.
		super(list);
		this.listenToChildren = listenToChildren;
		this.setListenerEnabled(true);
	}
	
	
	/**
	 * Create an empty ListenableList
	 */
	public ListenableList(final boolean listenToChildren) {
		this(new ArrayList<E>(), listenToChildren);
	}
	

	/**
	 * Besides detaching this list's listener, this switches off the child's own notifications.
	 */
	void deregisterChild(Object e) {
		if(this.listenToChildren && (e instanceof Listenable)) {
			ObjectListenerManager.removeListener(e, this.childrenListener);
			((Listenable)e).setListenerEnabled(false);
		}
	}
	
	void deregisterChildren(Collection<?> c) {
		if(this.listenToChildren) {
			for(final Object e : c) {
				this.deregisterChild(e);
			}		
		}
	}
	
	/**
	 * Fire object modification event
	 */
	void meModified() {
		// While notifications are disabled, changes pass silently and nothing is queued for later.
		if(this.isListenerEnabled) {
			ObjectListenerManager.fireObjectModified(this);
		}
	}
	
	
	void registerChild(Object e) {
		if(this.listenToChildren && (e instanceof Listenable)) {
			ObjectListenerManager.addListener(e, this.childrenListener);
			((Listenable)e).setListenerEnabled(true);
		}
	}
	
	void registerChildren(Collection<?> c) {
		if(this.listenToChildren) {
			for(final Object e : c) {
				this.registerChild(e);
			}		
		}
	}
	
	

	@Override
	public boolean add(E e) {
		final boolean add = super.add(e);
		if(add) {
			this.registerChild(e);
			this.meModified();
		}
		return add;
	}
	

	@Override
	public void add(int index, E element) {
		super.add(index, element);
		this.registerChild(element);
		this.meModified();
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		final boolean addAll = super.addAll(c);
		if(addAll) {
			this.registerChildren(c);
			this.meModified();
		}
		return addAll;
	}

	@Override
	public boolean addAll(int index, Collection<? extends E> c) {
		final boolean addAll = super.addAll(index, c);
		if(addAll) {
			this.registerChildren(c);
			this.meModified();
		}
		return addAll;
	}

	@Override
	public void clear() {
		// Children are deregistered before clearing, because afterwards the list no longer holds
		// them.
		this.deregisterChildren(this);	
		super.clear();
		this.meModified();
	}
	


	@Override
	public E remove(int index) {
		final E remove = super.remove(index);
		this.deregisterChild(remove);
		this.meModified();
		return remove;
	}

	@Override
	public boolean remove(Object o) {
		final boolean remove = super.remove(o);
		if(remove) {
			this.deregisterChild(o);
			this.meModified();
		}
		return remove;
	}
	
	
	@Override
	public boolean removeAll(Collection<?> c) {
		final boolean removeAll = super.removeAll(c);
		if(removeAll) {
			this.deregisterChildren(c);
			this.meModified();
		}
		return removeAll;
	}
	
	@Override
	public boolean retainAll(Collection<?> c) {
		// The copy is taken before retaining, because removed elements are gone afterwards. It
		// stays null when children are not listened to; deregisterChildren then never iterates it.
		List<E> copy = null;
		if(this.listenToChildren) {
			// we need to make a copy to deregister objetcs
			copy = new ArrayList<E>(this);
		}
		final boolean retainAll = super.retainAll(c);
		if(retainAll) {
			// Every element held before the call is deregistered, then each element still held is
			// registered, so the retained ones end up registered again.
			this.deregisterChildren(copy);

			this.registerChildren(super.getList());
			this.meModified();
		}
		return retainAll;
	}	
	
	
	@Override
	public E set(final int index, final E element) {
		final E set = super.set(index, element);
		this.deregisterChild(set);
		this.registerChild(element);
		this.meModified();
		return set;
	}

	/**
	 * define if the object sends notifications
	 */
	private boolean isListenerEnabled;
	
	/**
	 * Define if we need to listen to the children changes
	 */
	private final boolean listenToChildren;
	
	public boolean isListenerEnabled() {
		return this.isListenerEnabled;
	}

	/**
	 * Calling with the current value does nothing. Otherwise, when listening to children, every
	 * current element is registered or deregistered to match.
	 */
	public void setListenerEnabled(final boolean enable) {
		if (this.isListenerEnabled != enable) {
			this.isListenerEnabled = enable;
			if(this.listenToChildren) {
				if (this.isListenerEnabled) {
					this.registerChildren(super.getList());
				} else {
					this.deregisterChildren(super.getList());
				}
			}
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	private class ListenableIterator<T> implements Iterator<T>{
		
		private final Iterator<T> original;
		
		private T last;
		
		ListenableIterator(final Iterator<T> iterator) {
			this.original = iterator;
		}
		
		@Override
		public boolean hasNext() {
			return this.original.hasNext();
		}

		@Override
		public T next() {
			this.last = this.original.next();
			return this.last;
		}

		@Override
		public void remove() {
			try {
				this.original.remove();
				ListenableList.this.deregisterChild(this.last);
				// meModified() runs only if the underlying remove returns normally.
				ListenableList.this.meModified();
			} catch(final Exception e) {
				
			}
		}
	}

	@Override
	public Iterator<E> iterator() {
		return new ListenableIterator<E>(super.iterator());
	}

}
