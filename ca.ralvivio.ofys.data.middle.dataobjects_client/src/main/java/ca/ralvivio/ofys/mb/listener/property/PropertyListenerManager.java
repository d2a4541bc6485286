/*
 * Keeps one GenListenerManager of IPropertyListener callbacks for each source object, found
 * through an identity-based weak Key so the registry does not hold sources reachable. The static
 * methods all work on the single instance made at class load, whose constructor also starts a
 * daemon thread that drops managers with no listeners every five seconds. addListener and that
 * thread both lock the managers map, while removal, queries and firing rely on the
 * ConcurrentHashMap alone. firePropertyChanged passes the property id to the manager's proxy
 * unless the object's key is in disabledObjects.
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

	private final static Logger logger = Logger.getLogger(PropertyListenerManager.class.getName());

	/**
	 * Map key that identifies a source object by identity without keeping it reachable. Equality
	 * rests on the identity hash and the live referent, the class name not compared, so a Key built
	 * later for the same object finds the same entry.
	 */
	public final static class Key
	{
		final String objectClassName;
		final WeakReference<Object> object;
		final int hashcode;
		
		public Key (
				Object object
				)
		{
			this.objectClassName = object.getClass().getName();
			this.object = new WeakReference<Object>(object);
			// Identity hash, not hashCode(), so equal but distinct objects get separate entries
			// and an overridden or changing hashCode cannot hide an entry.
			this.hashcode = System.identityHashCode(object);
		}
		
		@Override
		public int hashCode() {
			return hashcode;
		}
		
		@Override
		public boolean equals(
				Object obj
				) {
			if (this == obj){
				return true;
			}
			if (obj == null){
				return false;
			}
			if (!(obj instanceof Key)){
				return false;
			}
			Key other = (Key) obj;
			// Different identity hashes prove different objects; equal hashes can still belong to
			// two objects, which the referent check below tells apart.
			if (hashcode != other.hashcode){
				return false;
			}
			// After the referent is collected, get() returns null and this key equals only itself,
			// so no newly built Key reaches that entry; two keys for one live object with hash
			// 12345 compare true, the same keys compare false once it is gone.
			Object referent = object.get();
			return referent != null && referent == other.object.get();
		}
		
		@Override
		public String toString() {
			StringBuilder b = new StringBuilder(100);
			b.append("Key [");
			b.append(objectClassName);			
			b.append(", ");
			b.append(object.get());
			b.append(", ");
			b.append(hashcode);		
			b.append("]");			
			return b.toString();
		}
		
		public String getObjectClassName() {
			return objectClassName;
		}
		
		public Object getObject() {
			return object.get();
		}
	}
	
	/**
	 * Cleanup worker; as an inner class it reads the enclosing instance's managers map.
	 */
	private final class ThreadExtension extends Thread {
		
		private ThreadExtension(String name) {
			super(name);
		}

		@Override
		public void run() {
			super.run();
			// Runs for the life of the JVM; an interrupt only ends the current 5-second sleep
			// early and the pass still runs.
			while (true) {
				try {
					TimeUnit.SECONDS.sleep(5);
				} catch (InterruptedException e) {
				}
				// Shares the lock with addListener, so a manager that addListener has just
				// created, still empty, cannot be dropped before its first listener is added.
				synchronized (managers) {
					logger.finer("Cleaning listeners....");
					Iterator<Map.Entry<Key, GenListenerManager<IPropertyListener>>> iterator = managers.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry<Key, GenListenerManager<IPropertyListener>> item = iterator.next();
						if (logger.isLoggable(Level.FINEST)){
							logger.finer("Cleaning... "+item.getKey());
						}
						// A manager emptied by removeListener stays in the map, and isListened
						// keeps returning true, until this pass removes it.
						if (item.getValue().getListeners().length == 0) {
							if (logger.isLoggable(Level.FINE)){
								logger.fine("No listener on manager " + item.getValue() + " for hashcode " + item.getKey() + ". Removed");
							}
							iterator.remove();
						}
					}
				}
			}
		}
	}

	/**
	 * Created when the class is initialised, which also starts the cleanup thread; every static
	 * method goes through it.
	 */
	static final PropertyListenerManager instance = new PropertyListenerManager();
	
	final ConcurrentHashMap<Key, GenListenerManager<IPropertyListener>> managers = new ConcurrentHashMap<Key, GenListenerManager<IPropertyListener>>();

	/**
	 * A key present here suppresses firing for its object; firePropertyChanged sets the value to
	 * true to record that a change came in meanwhile.
	 */
	final ConcurrentHashMap<Key, Boolean> disabledObjects = new ConcurrentHashMap<Key, Boolean>();
	
	/**
	 * Listener interface given to each GenListenerManager that addListener creates.
	 */
	private final Class _interface = IPropertyListener.class;

	private Thread cleanupThread;
	
	protected PropertyListenerManager() {
		this.createAndStartCleanupThread();
	}
	
	private void createAndStartCleanupThread() {
		this.cleanupThread = new ThreadExtension("ListenerManager cleanup thread");
		this.cleanupThread.setPriority(Thread.MIN_PRIORITY);
		// Daemon, so the endless cleanup loop does not keep the JVM from exiting.
		this.cleanupThread.setDaemon(true);
		this.cleanupThread.start();
	}
	
	public static void addListener(
			Object object
	,		IPropertyListener listener
			) {
		// A null object or listener is ignored; it must be checked first because the Key
		// constructor calls object.getClass().
		if (listener == null || object == null) {
			return;
		}
		Key key = new Key(object);
		// Lookup and insert under one lock, so two threads registering on the same new object
		// share one manager instead of one replacing the other.
		synchronized (instance.managers) {
			GenListenerManager<IPropertyListener> manager = instance.managers.get(key);
			if (manager == null){
				manager = new GenListenerManager<IPropertyListener>(instance._interface);
				instance.managers.put(key, manager);			
			}
			
			manager.addListener(listener);
		}
		if (logger.isLoggable(Level.FINE)){
			logger.log(Level.FINE, "PropertyListenerManager.addListener "+key+" "+listener);
		}
	}

	/**
	 * Remove listener from object's specific listenermanager
	 * @param object
	 * @param listener
	 */
	public static void removeListener(
			Object object
	,		IPropertyListener listener
			) {

		if (object == null || listener == null) {
			return;
		}
		
		Key key = new Key(object);
		// No lock here; taking away the last listener leaves an empty manager that the cleanup
		// thread deletes on a later pass.
		GenListenerManager<IPropertyListener> manager = instance.managers.get(key);
		if (manager != null){
			manager.removeListener(listener);
		}
		if (logger.isLoggable(Level.FINE)){
			logger.log(Level.FINE, "PropertyListenerManager.removeListener "+key+" "+listener);
		}
	}

	/**
	 * Remove listener from all listener managers
	 * @param listener
	 */
	public static void removeListener(
			IPropertyListener listener
			) {
		if (listener == null){
			return;
		}
		// Iterates a snapshot array of the managers, so entries added or removed meanwhile do not
		// disturb the loop; the listener is taken off every manager holding it.
		IListenerManager[] array = instance.managers.values().toArray(new IListenerManager[0]);
		for (IListenerManager element : array) {
			element.removeListener(listener);
		}
		if (logger.isLoggable(Level.FINE)){
			logger.log(Level.FINE, "PropertyListenerManager.removeListener "+listener);
		}
	}

	/**
	 * Remove listener manager for the specific object 
	 * @param object
	 */
	public static void remove(
			Object object
			) {
		if (object == null) {
			return;
		}
		Key key = new Key(object);
		// Empties the manager before dropping the entry; an object with no entry still gets a
		// remove call, which changes nothing.
		GenListenerManager<IPropertyListener> manager = instance.managers.get(key);
		if (manager != null){
			manager.clear();
		}

		instance.managers.remove(key);		
		if (logger.isLoggable(Level.FINE)){
			logger.log(Level.FINE, "PropertyListenerManager.remove "+key);
		}
	}
	
	public static boolean isListenerOn(
			Object object
	,		IPropertyListener listener
			) {
		if (object == null || listener == null) {
			return false;
		}
		
		Key key = new Key(object);
		GenListenerManager<IPropertyListener> manager = instance.managers.get(key);
		// True only when a manager exists for the object and reports this listener.
		boolean listenerOn = (manager != null && manager.isListener(listener));
		if (logger.isLoggable(Level.FINE)){
			logger.log(Level.FINE, "PropertyListenerManager.listenerOn "+key+" : "+listenerOn);
		}
		return listenerOn;
	}
	
	public static boolean isListened(
			Object object
			) {
		if (object == null) {
			return false;
		}
		
		Key key = new Key(object);
		// Tests for a manager, not for listeners, so an object whose listeners were all removed
		// reads as listened until cleanup runs.
		boolean listened = instance.managers.get(key) != null;
		if (logger.isLoggable(Level.FINE)){
			logger.log(Level.FINE, "PropertyListenerManager.isListened "+key+" : "+listened);
		}
		return listened;
	}
		
	public static void firePropertyChanged(
			Object object
	,		int propertyId
			) {
		
		if (object == null) {
			return;
		}
		Key key = new Key(object);
		if (logger.isLoggable(Level.FINE)){
			logger.log(Level.FINE, "PropertyListenerManager.firePropertyChanged "+key);
		}
		
		// A disabled object only records that a change happened; listeners are not notified
		if (instance.disabledObjects.containsKey(key)) {
			instance.disabledObjects.put(key, true);
		} else {
			// An object with no manager is skipped; otherwise the id goes out through the
			// manager's proxy, typed as IPropertyListener.
			GenListenerManager<IPropertyListener> manager = instance.managers.get(key);
			if (manager != null) {
				IPropertyListener propertyListener = manager.getProxy();
				propertyListener.propertyChanged(propertyId);
			}
		}
	}
	
}
