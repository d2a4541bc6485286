package ca.ralvivio.ofys.mb.listener.object;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/** This is the ObjectListenerManager,
 * each entry is an object (keyed by its identity hashcode)
 * and it can be listened with an array of listeners,
 * when the method {@link #fireObjectModified(Object)} is called,
 * all listeners are retrieved and called with the object.
 */
public final class ObjectListenerManager {

	/** A Key element. */
	public static final class Key {

		/**
		 * Class name and identity hash are captured at construction, so the key stays printable
		 * and keeps its hash after the referent is collected.
		 */
		final String objectClassName;
		/**
		 * Held weakly so a key never keeps its object alive.
		 */
		final WeakReference<Object> object;
		final int hashcode;

		/** Constructor.
		 * @param object the object staying as a key.
		 */
		public Key(final Object object) {
			super();
			// The object must be non-null; every caller checks this first.
			this.objectClassName = object.getClass().getName();
			this.object = new WeakReference<Object>(object);
			this.hashcode = System.identityHashCode(object);
		}

		/** hashcode.
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			return this.hashcode;
		}

		/** check equality. using the identity hashcode.
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (!(obj instanceof Key)) {
				return false;
			}
			final Key other = (Key) obj;
			// Keys match on identity hash code, then on the referent by identity.
			if (this.hashcode != other.hashcode) {
				return false;
			}
			final Object referent = this.object.get();
			return referent != null && referent == other.object.get();
		}

		/** toString().
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			final StringBuilder b = new StringBuilder(100);
			b.append("Key [");
			b.append(this.objectClassName);
			b.append(", ");
			b.append(this.object.get());
			b.append(", ");
			b.append(this.hashcode);
			b.append("]");
			return b.toString();
		}

		/** getter.
		 * @return object class name
		 */
		public String getObjectClassName() {
			return this.objectClassName;
		}

		/** getter.
		 * @return the object.
		 */
		public Object getObject() {
			return this.object.get();
		}
	}

	/** A specific Thread that cleans the managers listener when empty. */
	private final class ThreadExtension extends Thread {
		private ThreadExtension(final String name) {
			super(name);
		}

		@Override
		public void run() {
			super.run();
			// Runs for the life of the JVM: interruption is ignored and the loop never exits. The
			// thread is a daemon so it does not block shutdown.
			while (true) {
				try {
					TimeUnit.SECONDS.sleep(5);
				} catch (final InterruptedException e) {
					// nothing to do
				}
				loggerClean.finer("Cleaning listeners....");
				// ConcurrentHashMap iterators tolerate concurrent updates, so listeners can be
				// added while a pass runs.
				final Iterator<Map.Entry<Key, CopyOnWriteArraySet<WeakReference<IObjectListener<?>>>>> iterator = managers
						.entrySet().iterator();
				while (iterator.hasNext()) {
					final Map.Entry<Key, CopyOnWriteArraySet<WeakReference<IObjectListener<?>>>> item = iterator.next();
					if (loggerClean.isLoggable(Level.FINEST)) {
						loggerClean.finer("Cleaning... " + item.getKey());
					}
					final List<WeakReference<IObjectListener<?>>> toRemoves = new ArrayList<WeakReference<IObjectListener<?>>>();
					// Cleared references are collected first and removed in one call, which copies
					// the set once.
					for (final WeakReference<IObjectListener<?>> ref : item.getValue()) {
						if (ref.get() == null) {
							toRemoves.add(ref);
						}
					}
					item.getValue().removeAll(toRemoves);
					if (toRemoves.size() > 0 && logger.isLoggable(Level.FINE)) {
						loggerClean.fine("Removed " + toRemoves.size() + " weak reference from manager "
								+ item.getValue() + " for hashcode " + item.getKey());
					}
					// An entry with no live listener left is dropped, even if its object is still
					// alive, and so is one whose object was collected. Disabled state lives in a
					// separate map and is not cleaned here.
					// Locked with addListener, so a listener is never added to a set being removed.
					synchronized (managers) {
						if (item.getValue().isEmpty() || item.getKey().object.get() == null) {
							if (loggerClean.isLoggable(Level.FINE)) {
								loggerClean.fine("No listener on manager " + item.getValue() + " for hashcode "
										+ item.getKey() + ". Removed");
							}
							iterator.remove();
						}
					}
				}
			}
		}
	}

	private static final Logger logger = Logger.getLogger(ObjectListenerManager.class.getName());
	private static final Logger loggerClean = Logger.getLogger(ObjectListenerManager.class.getName() + ".Clean");

	/**
	 * Created at class initialisation, which also starts the cleanup thread.
	 */
	static final ObjectListenerManager instance = new ObjectListenerManager();
	final ConcurrentHashMap<Key, CopyOnWriteArraySet<WeakReference<IObjectListener<?>>>> managers = new ConcurrentHashMap<Key, CopyOnWriteArraySet<WeakReference<IObjectListener<?>>>>();

	/**
	 * Value false means disabled with no change seen; true means fireObjectModified was called
	 * while disabled.
	 */
	final ConcurrentHashMap<Key, Boolean> disabledObjects = new ConcurrentHashMap<Key, Boolean>();

	private Thread cleanupThread;

	/** Constructor. */
	protected ObjectListenerManager() {
		// invoke the clean thread
		this.createAndStartCleanupThread();
	}

	/** launch the cleanup thread. */
	private void createAndStartCleanupThread() {
		this.cleanupThread = new ThreadExtension("ListenerManager cleanup thread");
		this.cleanupThread.setPriority(Thread.MIN_PRIORITY);
		this.cleanupThread.setDaemon(true);
		this.cleanupThread.start();
	}

	/** Static for adding a new listener.
	 * @param object
	 * @param listener
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void addListener(final Object object, final IObjectListener listener) {
		if (listener == null || object == null) {
			return;
		}
		final Key key = new Key(object);
		final CopyOnWriteArraySet<WeakReference<IObjectListener<?>>> manager = new CopyOnWriteArraySet<WeakReference<IObjectListener<?>>>();
		synchronized (instance.managers) {
			// putIfAbsent makes concurrent first adds for one object share a single set.
			final CopyOnWriteArraySet<WeakReference<IObjectListener<?>>> oldManager = instance.managers.putIfAbsent(key,
					manager);
			if (oldManager != null) {
				// The listener is held weakly: callers must keep their own reference, or it is dropped
				// after collection. WeakEqualReference makes a second add of an equal listener a
				// no-op.
				oldManager.add(new WeakEqualReference<IObjectListener<?>>(listener));
			} else {
				manager.add(new WeakEqualReference<IObjectListener<?>>(listener));
			}
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "ObjectListenerManager.addListener " + key + " " + listener);
		}
	}

	/** disable the listener on an object.
	 * @param object
	 */
	public static void disable(final Object object) {
		if (object == null) {
			return;
		}
		final Key key = new Key(object);
		// Disabling again resets any pending modification to false.
		instance.disabledObjects.put(key, false);
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "ObjectListenerManager.disable " + key);
		}
	}

	/** enable the listener from an object.
	 * @param object
	 */
	public static void enable(final Object object) {
		enable(object, false);
	}

	/** enable the listener from an object.
	 * @param object
	 * @param fireIfModified if true and the object was modified (disable state), we fire it on the enabling.
	 */
	public static void enable(final Object object, final boolean fireIfModified) {
		if (object == null) {
			return;
		}
		final Key key = new Key(object);
		final Boolean flag = instance.disabledObjects.remove(key);
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "ObjectListenerManager.enable " + key);
		}
		// Fires at most once, and only when a modification was recorded while disabled.
		if (fireIfModified && flag != null && flag) {
			fireObjectModified(object);
		}
	}

	/** remove a listener from an object.
	 * @param object
	 * @param listener
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void removeListener(final Object object, final IObjectListener listener) {
		if (object == null || listener == null) {
			return;
		}
		final Key key = new Key(object);
		final CopyOnWriteArraySet<WeakReference<IObjectListener<?>>> manager = instance.managers.get(key);
		if (manager != null) {
			manager.remove(new WeakEqualReference<IObjectListener<?>>(listener));
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "ObjectListenerManager.removeListener " + key + " " + listener);
		}
	}

	/** remove all reference with this itemListener from all objects.
	 * @param listener
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void removeListener(final IObjectListener listener) {
		if (listener == null) {
			return;
		}
		final Iterator<Map.Entry<Key, CopyOnWriteArraySet<WeakReference<IObjectListener<?>>>>> iterator = instance.managers
				.entrySet().iterator();
		while (iterator.hasNext()) {
			final Map.Entry<Key, CopyOnWriteArraySet<WeakReference<IObjectListener<?>>>> next = iterator.next();
			final CopyOnWriteArraySet<WeakReference<IObjectListener<?>>> value = next.getValue();
			// Sets left empty here are removed later by the cleanup thread.
			value.remove(new WeakEqualReference<IObjectListener<?>>(listener));
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "ObjectListenerManager.removeListener " + listener);
		}
	}

	/** remove an object from the Manager key set.
	 * @param object
	 */
	public static void remove(final Object object) {
		if (object == null) {
			return;
		}
		final Key key = new Key(object);
		// Drops all listeners for the object; its disabled state is left as is.
		instance.managers.remove(key);
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "ObjectListenerManager.remove " + key);
		}
	}

	/** check if an object and itemListener are managed.
	 * @param object
	 * @param listener
	 * @return true if both are managed.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static boolean isListenerOn(final Object object, final IObjectListener listener) {
		if (object == null || listener == null) {
			return false;
		}
		final Key key = new Key(object);
		final CopyOnWriteArraySet<WeakReference<IObjectListener<?>>> manager = instance.managers.get(key);
		final boolean listenerOn = (manager != null && manager
				.contains(new WeakEqualReference<IObjectListener<?>>(listener)));
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "ObjectListenerManager.listenerOn " + key + " : " + listenerOn);
		}
		return listenerOn;
	}

	/** check if an object exists as a key.
	 * @param object
	 * @return true if it does.
	 */
	public static boolean isListened(final Object object) {
		if (object == null) {
			return false;
		}
		final Key key = new Key(object);
		final boolean listened = instance.managers.get(key) != null;
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "ObjectListenerManager.isListened " + key + " : " + listened);
		}
		return listened;
	}

	/** this method will fire up the objectModified(object) on all listeners associated to the object.
	 * @param object
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void fireObjectModified(final Object object) {
		if (object == null) {
			return;
		}
		final Key key = new Key(object);
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "ObjectListenerManager.fireObjectModified " + key);
		}
		// While disabled, the change is only recorded, for enable(object, true) to replay.
		if (instance.disabledObjects.containsKey(key)) {
			instance.disabledObjects.put(key, true);
		} else {
			final CopyOnWriteArraySet<WeakReference<IObjectListener<?>>> manager = instance.managers.get(key);
			if (manager != null) {
				// Iterates a snapshot, so listeners added or removed during callbacks do not
				// affect this pass. An exception from a listener stops the remaining ones.
				final Iterator<WeakReference<IObjectListener<?>>> iterator = manager.iterator();
				while (iterator.hasNext()) {
					final WeakReference<IObjectListener<?>> weakReference = iterator.next();
					final IObjectListener listener = weakReference.get();
					if (listener != null) {
						listener.objectModified(object);
					}
				}
			}
		}
	}

	/** Lazily created MXBean exposing the state of the manager. */
	private static ObjectListenerMXBean objectListenerMXBean = null;
	/** the bean name for the mxbean of the object listened. */
	public static final String LISTENER_MXBEAN_NAME = "ca.ralvivio.ofys.mb.listener.object:type=ObjectListenerMXBean";

	/** lazily creates the MXBean.
	 * @return the bean.
	 */
	public synchronized static ObjectListenerMXBean getObjectListenerMXBean() {
		// Synchronized on the class so only one bean is ever created.
		if (objectListenerMXBean == null) {
			objectListenerMXBean = new ObjectListenerMXBean();
		}
		return objectListenerMXBean;
	}

}
