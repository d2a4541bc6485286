/*
 * Callback invoked with an object when its modification is reported.
 */
package ca.ralvivio.ofys.mb.listener.object;

import ca.ralvivio.ofys.mb.listener.IListener;

public interface IObjectListener<T> extends IListener {
	void objectModified(T object);
}
