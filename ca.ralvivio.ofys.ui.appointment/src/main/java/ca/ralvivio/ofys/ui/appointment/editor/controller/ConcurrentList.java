/*
 * Wraps a List so that every call synchronizes on the wrapped list object itself. Any other code
 * that holds the same list and locks on it is serialized with these calls. Each call is atomic on
 * its own, but a sequence such as contains followed by add is not. Iteration and search take
 * closures so that the whole walk happens under one lock.
 */
package ca.ralvivio.ofys.ui.appointment.editor.controller;

import ca.ralvivio.util1.ClosureA;
import ca.ralvivio.util1.ClosureAR;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * List wrapper whose every call holds the lock of the wrapped list, so the agenda's background
 * loads and the UI thread can share it. Iteration goes through closures so it runs under the
 * lock too.
 */
public class ConcurrentList<E> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The list object is also the lock, so whoever passed it in can join the same lock by
	 * synchronizing on it.
	 */
	private final List<E> list;

	public ConcurrentList(List<E> list) {
		this.list = list;
	}

	public boolean add(E e) {
		synchronized (list) {
			return list.add(e);
		}
	}

	public E set(int index, E e) {
		synchronized (list) {
			return list.set(index, e);
		}
	}

	public E get(int index) {
		synchronized (list) {
			return list.get(index);
		}
	}

	public E remove(int index) {
		synchronized (list) {
			return list.remove(index);
		}
	}

	public boolean remove(Object o) {
		synchronized (list) {
			return list.remove(o);
		}
	}

	public boolean removeAll(Collection<?> c) {
		synchronized (list) {
			return list.removeAll(c);
		}
	}

	public boolean contains(Object o) {
		synchronized (list) {
			return list.contains(o);
		}
	}

	public int indexOf(Object o) {
		synchronized (list) {
			return list.indexOf(o);
		}
	}

	public int size() {
		synchronized (list) {
			return list.size();
		}
	}

	public boolean isEmpty() {
		synchronized (list) {
			return list.isEmpty();
		}
	}

	public void clear() {
		synchronized (list) {
			list.clear();
		}
	}

	/**
	 * Runs the closure on every element, in list order, under the lock.
	 */
	public void iterator(ClosureA<E> c) {
		// The lock is held for the whole walk, so a slow closure blocks every other caller. Adding
		// or removing through this wrapper from inside the closure re-enters the lock on the same
		// thread. It then changes the list during the for-each, which the standard iterators
		// report with ConcurrentModificationException.
		synchronized (list) {
			for (E e : list) {
				c.execute(e);
			}
		}
	}

	/**
	 * First element, in list order, for which the closure answers true; null when none does.
	 */
	public E find(ClosureAR<E, Boolean> c) {
		synchronized (list) {
			for (E e : list) {
				// Boolean.TRUE.equals lets a closure return null, which counts as a non-match.
				if (Boolean.TRUE.equals(c.execute(e))) {
					return e;
				}
			}
			return null;
		}
	}

	@Override
	public String toString() {
		synchronized (list) {
			return list.toString();
		}
	}
}
