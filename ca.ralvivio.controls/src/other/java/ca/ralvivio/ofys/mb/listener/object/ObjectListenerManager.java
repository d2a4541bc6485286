/*
 * Keeps a static, singleton-backed registry of listeners per object identity. Each object is
 * wrapped in a Key that holds it weakly along with its identity hash, and the key maps to a
 * GenListenerManager of IObjectListener. fireObjectModified looks up the key and calls
 * objectModified through that manager's proxy. If the object is disabled, the call is only
 * recorded as a pending flag, which enable(o, true) later replays once. A daemon thread removes
 * managers every five seconds if they have no listeners or their object has been garbage
 * collected. Once their null checks pass, methods that take an object throw a RuntimeException for
 * IHibernateObject instances.
 */
package ca.ralvivio.ofys.mb.listener.object;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IHibernateObject;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mb.listeners.GenListenerManager;
import org.mb.listeners.IListenerManager;

public final class ObjectListenerManager {
	/**
	 * Runs for the life of the JVM. An interrupt during the sleep is swallowed and just triggers
	 * the next sweep early.
	 */
	private final class ThreadExtension extends Thread {
		ThreadExtension(final String name) {
			super(name);
		}

		@Override
		public void run() {
			super.run();
			while (true) {
				try {
					TimeUnit.SECONDS.sleep(5);
				}
				catch (final InterruptedException e) {}

				// This is the lock that addListener and replaceObject hold, so a manager being
				// created or moved is never swept halfway through.
				synchronized (ObjectListenerManager.this.managers) {
					logger.finer("Cleaning listeners....");
					final Iterator<Map.Entry<Key, GenListenerManager<IObjectListener>>> iterator = ObjectListenerManager.this.managers
							.entrySet().iterator();
					while (iterator.hasNext()) {
						final Map.Entry<Key, GenListenerManager<IObjectListener>> item = iterator.next();
						if (logger.isLoggable(Level.FINEST))
							logger.finer("Cleaning... " + item.getKey());

						// A cleared referent means the object was collected. No new Key can equal
						// this one anymore, because equals requires a live referent, so the entry
						// can't be reached and is dropped.
						if (item.getValue().getListeners().length == 0 || item.getKey().object.get() == null) {
							if (logger.isLoggable(Level.FINE)) {
								logger.fine("No listener on manager " + item.getValue() + " for hashcode "
										+ item.getKey() + ". Removed");
							}
							iterator.remove();
						}
					}
				}
			}

		}
	}

	/**
	 * Identifies an object by identity rather than by its own equals and hashCode. The weak
	 * reference keeps the key from holding the object in memory.
	 */
	public static final class Key {
		final String objectClassName;
		final WeakReference<Object> object;
		final int hashcode;

		public Key(final Object object) {
			this.objectClassName = object.getClass()
					.getName();
			this.object = new WeakReference<>(object);
			// Using the identity hash means two distinct but equal objects get separate keys. For
			// example, two new String("a") instances never share listeners, because even if their
			// identity hashes match, the referent comparison in equals fails.
			this.hashcode = System.identityHashCode(object);
		}

		@Override
		public int hashCode() {
			return this.hashcode;
		}

		/**
		 * Equality compares the identity hash and then the referent by identity. The class name is
		 * not compared.
		 */
		@Override
		public boolean equals(final Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof Key))
				return false;

			final Key other = (Key) obj;
			if (this.hashcode != other.hashcode)
				return false;
			final Object referent = this.object.get();
			// Once the referent is collected, this key equals only itself through the identity
			// check above. A lookup with any freshly built key will therefore miss it.
			return referent != null && referent == other.object.get();
		}

		@Override
		public String toString() {
			final StringBuilder b = new StringBuilder(100);
			b.append("Key [");
			b.append(this.objectClassName);
			b.append(", ");
			// Prints "null" here after the object has been collected.
			b.append(this.object.get());
			b.append(", ");
			b.append(this.hashcode);
			b.append("]");
			return b.toString();
		}

		public String getObjectClassName() {
			return this.objectClassName;
		}

		public Object getObject() {
			return this.object.get();
		}
	}

	static final Logger logger = Logger.getLogger(ObjectListenerManager.class.getName());

	/**
	 * Created when the class loads, which is also when the cleanup thread starts.
	 */
	static final ObjectListenerManager instance;
	static {
		instance = new ObjectListenerManager();
	}

	final ConcurrentHashMap<Key, GenListenerManager<IObjectListener>> managers = new ConcurrentHashMap<Key, GenListenerManager<IObjectListener>>();
	/**
	 * Holds a value only while the object is disabled: false means nothing fired since disable,
	 * and true means fireObjectModified was called while disabled.
	 */
	final ConcurrentHashMap<Key, Boolean> disabledObjects = new ConcurrentHashMap<Key, Boolean>();

	private final Class _interface = IObjectListener.class;

	protected ObjectListenerManager() {
		this.createAndStartCleanupThread();
	}

	private Thread cleanupThread;

	private void createAndStartCleanupThread() {
		this.cleanupThread = new ThreadExtension("ListenerManager cleanup thread");
		this.cleanupThread.setPriority(Thread.MIN_PRIORITY);
		this.cleanupThread.setDaemon(true);
		this.cleanupThread.start();
	}

	public static void addListener(final Object o, final IObjectListener listener) {
		if (listener == null || o == null) {
			return;
		}

		Object object = null;

		if (o instanceof IHibernateObject) {
			throw new RuntimeException("object non X type " + o.getClass()
					.getName());
		}

		object = o;

		final Key key = new Key(object);

		// Holding the lock makes get-or-create atomic, so concurrent adders share one manager. It
		// also stops the sweeper from dropping a new, still-empty manager before the listener is
		// added.
		synchronized (instance.managers) {
			GenListenerManager<IObjectListener> manager = instance.managers.get(key);
			if (manager == null) {
				manager = new GenListenerManager<IObjectListener>(instance._interface);
				instance.managers.put(key, manager);
			}

			manager.addListener(listener);
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "ObjectListenerManager.addListener " + key + " " + listener);
		}
	}

	public static void disable(final Object o) {
		if (o == null) {
			return;
		}

		Object object = null;

		if (o instanceof IHibernateObject) {
			throw new RuntimeException("object non X type " + o.getClass()
					.getName());
		}

		object = o;

		final Key key = new Key(object);

		// Overwrites any existing flag with false, so disabling an already disabled object
		// discards a pending modification.
		instance.disabledObjects.put(key, false);
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "ObjectListenerManager.disable " + key);
		}
	}

	public static void enable(final Object o) {
		// Delegates with fireIfModified false, so any modification recorded while disabled is
		// dropped. A null argument passes the instanceof test and is then ignored by the overload.
		Object object = null;

		if (o instanceof IHibernateObject) {
			throw new RuntimeException("object non X type " + o.getClass()
					.getName());
		}

		object = o;

		enable(object, false);
	}

	public static void enable(final Object o, final boolean fireIfModified) {
		if (o == null) {
			return;
		}

		Object object = null;

		if (o instanceof IHibernateObject) {
			throw new RuntimeException("object non X type " + o.getClass()
					.getName());
		}

		object = o;

		final Key key = new Key(object);

		// remove returns null if the object wasn't disabled, or its pending flag otherwise. For
		// example, disable(o), then fireObjectModified(o) called twice, then enable(o, true)
		// yields true and fires exactly once.
		final Boolean flag = instance.disabledObjects.remove(key);

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "ObjectListenerManager.enable " + key);
		}
		if (fireIfModified) {
			if (flag != null && flag) {
				fireObjectModified(object);
			}
		}
	}

	public static void removeListener(final Object o, final IObjectListener listener) {
		if (o == null || listener == null) {
			return;
		}

		Object object = null;

		if (o instanceof IHibernateObject) {
			throw new RuntimeException("object non X type " + o.getClass()
					.getName());
		}

		object = o;

		final Key key = new Key(object);

		// No lock is taken here. An emptied manager stays registered until the sweeper removes it.
		final GenListenerManager<IObjectListener> manager = instance.managers.get(key);
		if (manager != null) {
			manager.removeListener(listener);
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "ObjectListenerManager.removeListener " + key + " " + listener);
		}
	}

	public static void removeListener(final IObjectListener listener) {
		if (listener == null) {
			return;
		}

		// Iterates over a snapshot array of every manager and removes the listener from each one.
		// Managers added during the loop are not visited.
		for (final IListenerManager element : instance.managers.values()
				.toArray(new IListenerManager[0])) {
			element.removeListener(listener);
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "ObjectListenerManager.removeListener " + listener);
		}

	}

	public static void remove(final Object o) {
		if (o == null) {
			return;
		}

		Object object = null;

		if (o instanceof IHibernateObject) {
			throw new RuntimeException("object non X type " + o.getClass()
					.getName());
		}

		object = o;

		final Key key = new Key(object);

		final GenListenerManager<IObjectListener> manager = instance.managers.get(key);
		if (manager != null) {
			manager.clear();
		}
		instance.managers.remove(key);

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "ObjectListenerManager.remove " + key);
		}
	}

	public static boolean isListenerOn(final Object o, final IObjectListener listener) {
		if (o == null || listener == null) {
			return false;
		}

		Object object = null;

		if (o instanceof IHibernateObject) {
			throw new RuntimeException("object non X type " + o.getClass()
					.getName());
		}

		object = o;

		final Key key = new Key(object);

		final GenListenerManager<IObjectListener> manager = instance.managers.get(key);
		final boolean listenerOn = manager != null && manager.isListener(listener);

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "ObjectListenerManager.listenerOn " + key + " : " + listenerOn);
		}
		return listenerOn;
	}

	public static boolean isListened(final Object o) {
		if (o == null) {
			return false;
		}

		Object object = null;

		if (o instanceof IHibernateObject) {
			throw new RuntimeException("object non X type " + o.getClass()
					.getName());
		}

		object = o;

		final Key key = new Key(object);

		// Reports true for a manager with no listeners left until the sweeper removes it.
		final boolean listened = instance.managers.get(key) != null;

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "ObjectListenerManager.isListened " + key + " : " + listened);
		}
		return listened;
	}

	public static void fireObjectModified(final Object o) {
		if (o == null) {
			return;
		}

		Object object = null;

		if (o instanceof IHibernateObject) {
			throw new RuntimeException("object non X type " + o.getClass()
					.getName());
		}

		object = o;

		final Key key = new Key(object);

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "ObjectListenerManager.fireObjectModified " + key);
		}
		// While disabled, listeners are not called. Only the pending flag is set, and enable(o,
		// true) replays it.
		if (instance.disabledObjects.containsKey(key)) {
			instance.disabledObjects.put(key, true);
		}
		else {
			final GenListenerManager<IObjectListener> manager = instance.managers.get(key);
			if (manager != null) {
				// Listeners are reached through the proxy that the manager supplies, and they
				// receive the object that was passed in.
				final IObjectListener proxy = manager.getProxy();
				proxy.objectModified(object);
			}
			else {
				logger.info("No Listener Manager for " + key);
			}
		}
	}

	public static boolean replaceObject(final Object _o, final Object _n) {
		if (_o == null || _n == null) {
			return false;
		}

		Object _old = null;

		if (_o instanceof IHibernateObject) {
			throw new RuntimeException("object non X type " + _o.getClass()
					.getName());
		}

		_old = _o;

		Object _new = null;

		if (_n instanceof IHibernateObject) {
			throw new RuntimeException("object non X type " + _n.getClass()
					.getName());
		}

		_new = _n;

		// The listeners registered for the old object move to the new object's key. If the old
		// object had none, an empty manager is put under the target, and the sweeper drops it
		// within about five seconds unless a listener is added. Any manager already under the
		// target is replaced, disabled state is not carried over, and the method returns true
		// whenever both arguments are non-null.
		final Key sourceKey = new Key(_old);
		final Key targetKey = new Key(_new);

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE,
					String.format("ObjectListenerManager.replaceObject source=%s, target=%s", sourceKey, targetKey));
		}

		// Taking the lock keeps the sweeper and addListener from acting between the remove of the
		// source and the put of the target.
		synchronized (instance.managers) {
			if (instance.managers.containsKey(sourceKey)) {
				final GenListenerManager<IObjectListener> manager = instance.managers.get(sourceKey);
				instance.managers.remove(sourceKey);

				instance.managers.put(targetKey, manager);
			}
			else {
				instance.managers.put(targetKey, new GenListenerManager<IObjectListener>(instance._interface));
			}
		}
		return true;
	}

	private static ObjectListenerMXBean objectListenerMXBean = null;
	/**
	 * Object name string kept with the bean for registering it with a management server.
	 */
	public static final String LISTENER_MXBEAN_NAME = "ca.ralvivio.ofys.mb.listener.object:type=ObjectListenerMXBean";

	/**
	 * Creates the bean lazily. The method is synchronized so concurrent first callers get the same
	 * instance.
	 */
	public static synchronized ObjectListenerMXBean getObjectListenerMXBean() {
		if (objectListenerMXBean == null) {
			objectListenerMXBean = new ObjectListenerMXBean();
		}
		return objectListenerMXBean;
	}
}
