/* Stand-in for the outside library org.mb.listeners (not published): only what this program calls. */
package org.mb.listeners;

/**
 * A list of listeners of one interface T, with a proxy that passes each call on to every
 * listener.
 */
public interface IListenerManager<T> {

	void addListener(T listener);

	void removeListener(T listener);

	boolean isListener(T listener);

	/** The listeners registered now, in the order they were added. */
	T[] getListeners();

	/** An object of type T whose every call is passed on to each listener, in order. */
	T getProxy();

	/** Removes every listener. */
	void clear();
}
