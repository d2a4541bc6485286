/*
 * Keeps, in one static instance created at class initialization, a map from each observed object
 * to a GenListenerManager of IPropertyListener instances. Callers register listeners on an object
 * and later fire property changes to them, matched by identity. addListener creates managers
 * lazily under the map's lock. A daemon thread started by the constructor takes the same lock
 * every five seconds to drop managers with no listeners. For objects present in disabledObjects,
 * firePropertyChanged records the change instead of delivering it.
 */
package ca.ralvivio.ofys.mb.listener.property;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mb.listeners.GenListenerManager;
import org.mb.listeners.IListenerManager;

public final class PropertyListenerManager {

	/**
	 * Identifies an observed object by identity rather than equals and holds it only weakly, so a
	 * registration does not keep it alive. The class name is captured up front so toString can
	 * still name it after collection.
	 */
	public static final class Key {

		final String objectClassName;
		final WeakReference<Object> object;
		final int hashcode;

		public Key(Object object) {
			super();
			this.objectClassName = object.getClass().getName();
			this.object = new WeakReference<Object>(object);
			// Fixed at construction so the hash stays stable even after the referent is collected.
			this.hashcode = System.identityHashCode(object);
		}

		@Override
		public int hashCode() {
			return this.hashcode;
		}

		@Override
		public boolean equals(Object obj) {
			if(this == obj)
				return true;
			if(obj == null)
				return false;
			if(!(obj instanceof Key))
				return false;
			Key other = (Key) obj;
			// Equality requires the same identity hash code and the same live referent.
			if(this.hashcode != other.hashcode)
				return false;
			// Once the referent is collected, get() returns null and this key equals only itself,
			// so a lookup with any other Key no longer finds its entry.
			Object referent = this.object.get();
			return referent != null && referent == other.object.get();
		}

		@Override
		public String toString() {
			StringBuilder b = new StringBuilder(100);
			b.append("Key [");
			b.append(this.objectClassName);
			b.append(", ");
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

	final static PropertyListenerManager instance;

	static {
		instance = new PropertyListenerManager();
	}

	/**
	 * Compound updates synchronize on this map so they do not interleave with the cleanup sweep.
	 */
	final ConcurrentHashMap<Key, GenListenerManager<IPropertyListener>> managers;

	/**
	 * Objects whose notifications are suppressed; the value becomes true once a change was fired
	 * while suppressed.
	 */
	final ConcurrentHashMap<Key, Boolean> disabledObjects;

	@SuppressWarnings("unchecked")
	private final Class _interface;

	private Thread cleanupThread;

	protected PropertyListenerManager() {
		super();
		this.managers = new ConcurrentHashMap<Key, GenListenerManager<IPropertyListener>>();
		this.disabledObjects = new ConcurrentHashMap<Key, Boolean>();
		this._interface = IPropertyListener.class;
		this.createAndStartCleanupThread();
	}

	final static Logger logger;

	static {
		logger = Logger.getLogger(PropertyListenerManager.class.getName());
	}

	private void createAndStartCleanupThread() {
		this.cleanupThread = new ThreadExtension("ListenerManager cleanup thread");
		this.cleanupThread.setPriority(Thread.MIN_PRIORITY);
		// Daemon, so the sweeping loop, which never exits, does not keep the JVM running.
		this.cleanupThread.setDaemon(true);
		this.cleanupThread.start();
	}

	/**
	 * Periodically removes the managers that no longer have any listener.
	 */
	private final class ThreadExtension extends Thread {

		ThreadExtension(String name) {
			super(name);
		}

		@Override
		public void run() {
			super.run();
			while (true) {
				try {
					// An interrupt only cuts one pause short; the loop then sweeps and keeps
					// going.
					TimeUnit.SECONDS.sleep(5);
				} catch (InterruptedException exception) {
				}
				synchronized (PropertyListenerManager.this.managers) {
					logger.finer("Cleaning listeners....");
					Iterator<Map.Entry<Key, GenListenerManager<IPropertyListener>>> iterator = PropertyListenerManager.this.managers
							.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry<Key, GenListenerManager<IPropertyListener>> item = iterator.next();
						if(logger.isLoggable(Level.FINEST))
							logger.finer(new StringBuilder().append("Cleaning... ").append(item.getKey()).toString());

						// Only the listener count decides; a later addListener for the same object
						// simply creates a new manager.
						if(item.getValue().getListeners().length == 0) {
							if(logger.isLoggable(Level.FINE)) {
								logger.fine(new StringBuilder().append("No listener on manager ").append(item.getValue()).append(" for hashcode ")
										.append(item.getKey()).append(". Removed").toString());
							}
							iterator.remove();
						}
					}
				}
			}

		}

	}

	public static void addListener(Object object, IPropertyListener listener) {
		if(listener == null || object == null)
			return;
		Key key = new Key(object);
		// Lookup, creation and addListener run under the sweep's lock, so a just-created, still
		// empty manager cannot be removed before its first listener is added.
		synchronized (instance.managers) {
			GenListenerManager<IPropertyListener> manager = instance.managers.get(key);
			if(manager == null) {
				manager = new GenListenerManager<IPropertyListener>(instance._interface);
				instance.managers.put(key, manager);
			}
			manager.addListener(listener);
		}
		if(logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, new StringBuilder().append("PropertyListenerManager.addListener ").append(key).append(" ").append(listener)
					.toString());
		}
	}

	public static void removeListener(Object object, IPropertyListener listener) {
		if(object == null || listener == null)
			return;
		Key key = new Key(object);
		// Unregisters from this object only; an emptied manager stays in the map until the cleanup
		// thread drops it.
		GenListenerManager<IPropertyListener> manager = instance.managers.get(key);
		if(manager != null) {
			manager.removeListener(listener);
		}
		if(logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, new StringBuilder().append("PropertyListenerManager.removeListener ").append(key).append(" ").append(listener)
					.toString());
		}

	}

	public static void removeListener(IPropertyListener listener) {
		if(listener == null)
			return;
		// Iterates over an array copy of the managers, removing the listener from every object it
		// was registered on.
		for (IListenerManager element : instance.managers.values().toArray(new IListenerManager[0])) {
			element.removeListener(listener);
		}
		if(logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, new StringBuilder().append("PropertyListenerManager.removeListener ").append(listener).toString());
		}

	}

	public static void remove(Object object) {
		if(object == null)
			return;
		Key key = new Key(object);
		GenListenerManager<IPropertyListener> manager = instance.managers.get(key);
		if(manager != null) {
			// Clears the listeners before dropping the entry, so code still holding this manager
			// also sees it empty.
			manager.clear();
		}
		instance.managers.remove(key);
		if(logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, new StringBuilder().append("PropertyListenerManager.remove ").append(key).toString());
		}
	}

	public static boolean isListenerOn(Object object, IPropertyListener listener) {
		if(object == null || listener == null)
			return false;
		Key key = new Key(object);
		GenListenerManager<IPropertyListener> manager = instance.managers.get(key);
		boolean listenerOn = manager != null ? manager.isListener(listener) : false;
		if(logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, new StringBuilder().append("PropertyListenerManager.listenerOn ").append(key).append(" : ").append(listenerOn)
					.toString());
		}
		return listenerOn;
	}

	public static boolean isListened(Object object) {
		if(object == null)
			return false;
		Key key = new Key(object);
		// True as soon as a manager exists, even one emptied by removeListener that the sweep has
		// not dropped yet.
		boolean listened = instance.managers.get(key) != null;
		if(logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, new StringBuilder().append("PropertyListenerManager.isListened ").append(key).append(" : ").append(listened)
					.toString());
		}
		return listened;
	}

	public static void firePropertyChanged(Object object, int propertyId) {
		if(object == null)
			return;
		Key key = new Key(object);
		if(logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, new StringBuilder().append("PropertyListenerManager.firePropertyChanged ").append(key).toString());
		}
		// For a suppressed object the change is not delivered; the flag set to true records that
		// at least one change happened meanwhile.
		if(instance.disabledObjects.containsKey(key)) {
			instance.disabledObjects.put(key, true);
		} else {
			GenListenerManager<IPropertyListener> manager = instance.managers.get(key);
			if(manager != null) {
				// The id is passed to the proxy of the manager built for IPropertyListener; with
				// no manager the call is only logged at INFO.
				manager.getProxy().propertyChanged(propertyId);
			}
			else {
				logger.info(new StringBuilder().append("No Listener Manager for ").append(key).toString());
			}
		}
	}

}
