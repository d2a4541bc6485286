/* Stand-in for the outside library org.mb.listeners (not published): only what this program calls. */
package org.mb.listeners;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Listener list for listeners of the interface given to the constructor. The proxy calls each
 * listener in the order they were added; a listener that throws is logged and the others still
 * get the call. Listeners may be added or removed while a call is being passed on.
 */
public class GenListenerManager<T> implements IListenerManager<T> {

	private static final Logger logger = Logger.getLogger(GenListenerManager.class.getName());

	private final Class<?> _interface;

	private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<T>();

	private final T proxy;

	@SuppressWarnings("unchecked")
	public GenListenerManager(final Class<?> _interface) {
		if (_interface == null || !_interface.isInterface()) {
			throw new IllegalArgumentException("Not an interface: " + _interface);
		}
		this._interface = _interface;
		this.proxy = (T) Proxy.newProxyInstance(_interface.getClassLoader(), new Class<?>[] { _interface },
				new Dispatcher());
	}

	@Override
	public void addListener(final T listener) {
		if (listener != null) {
			this.listeners.addIfAbsent(listener);
		}
	}

	@Override
	public void removeListener(final T listener) {
		this.listeners.remove(listener);
	}

	@Override
	public boolean isListener(final T listener) {
		return this.listeners.contains(listener);
	}

	@Override
	@SuppressWarnings("unchecked")
	public T[] getListeners() {
		final Object[] current = this.listeners.toArray();
		final T[] result = (T[]) Array.newInstance(this._interface, current.length);
		System.arraycopy(current, 0, result, 0, current.length);
		return result;
	}

	@Override
	public T getProxy() {
		return this.proxy;
	}

	@Override
	public void clear() {
		this.listeners.clear();
	}

	@Override
	public String toString() {
		return "GenListenerManager[" + this._interface.getName() + ", " + this.listeners.size() + " listener(s)]";
	}

	private final class Dispatcher implements InvocationHandler {

		@Override
		public Object invoke(final Object proxyObject, final Method method, final Object[] args) throws Throwable {
			if (method.getDeclaringClass() == Object.class) {
				switch (method.getName()) {
				case "equals":
					return proxyObject == args[0];
				case "hashCode":
					return System.identityHashCode(proxyObject);
				default:
					return "Proxy of " + GenListenerManager.this;
				}
			}
			if (!java.lang.reflect.Modifier.isPublic(method.getDeclaringClass().getModifiers())) {
				method.setAccessible(true);
			}
			Object result = null;
			for (final T listener : GenListenerManager.this.listeners) {
				try {
					final Object value = method.invoke(listener, args);
					if (value != null) {
						result = value;
					}
				} catch (final InvocationTargetException e) {
					logger.log(Level.SEVERE, "Listener " + listener + " failed in " + method.getName(), e.getCause());
				}
			}
			return result != null ? result : defaultValue(method.getReturnType());
		}
	}

	private static Object defaultValue(final Class<?> type) {
		if (!type.isPrimitive() || type == void.class) {
			return null;
		}
		if (type == boolean.class) {
			return Boolean.FALSE;
		}
		if (type == char.class) {
			return Character.valueOf((char) 0);
		}
		return Array.get(Array.newInstance(type, 1), 0);
	}
}
