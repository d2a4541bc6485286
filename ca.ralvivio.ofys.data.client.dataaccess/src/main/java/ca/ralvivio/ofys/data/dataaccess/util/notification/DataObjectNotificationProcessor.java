/*
 * Keeps a weak set of live data objects, and when an updated copy of one arrives it swaps the copy
 * in for every matching entry and tells registered listeners. Notifications enter through handler,
 * which clones the object and calls addToGroup; replaceInGroup does the same for an explicit old
 * and new pair. Both walk the pool, and doProcess uses reflection to pick a process overload for
 * the pair of classes, which either replaces the pool entry or, for preference containers, updates
 * a field inside it. Listeners get before and after events around each change and a processed
 * event per object at the end, while a daemon thread purges collected entries every ten seconds.
 */
package ca.ralvivio.ofys.data.dataaccess.util.notification;

import ca.ralvivio.ofys.data.middle.dataobjects.XPreferencesContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IMinimalEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XClientPreferences;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XUserPreferences;
import ca.ralvivio.ofys.mb.listener.object.WeakEqualReference;
import ca.ralvivio.ofys.ui.library.DaemonThread;
import ca.ralvivio.ofys.ui.library.log.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mb.listeners.GenListenerManager;
import org.mb.listeners.IListenerManager;

@SuppressWarnings("unchecked")
public final class DataObjectNotificationProcessor {

    private static final Logger logger = Logger.getLogger(ThreadExtension.class.getName());

    /**
     * Daemon thread that, every ten seconds, drops pool keys whose referents were garbage
     * collected, so dead references do not pile up in the map.
     */
    private final class ThreadExtension extends DaemonThread {

        private ThreadExtension(final String name) {
            super(name);
        }

        @Override
        public void run() {
            super.run();
            while (true) {
                try {
                    // An interrupt during the sleep falls into the generic catch below and is only
                    // logged, so the loop never ends; as a daemon thread it stops with the JVM.
                    TimeUnit.SECONDS.sleep(10L);
                    synchronized (pool) {
                        final Iterator<WeakReference<Object>> iterator = pool
                                .keySet().iterator();
                        while (iterator.hasNext()) {
                            final WeakReference<Object> item = iterator
                                    .next();
                            if (item.get() == null) {
                                iterator.remove();
                            }
                        }
                    }
                } catch (final Exception e) {
                    DataObjectNotificationProcessor.logger.log(
                            Level.SEVERE,
                            "Error in Thread " + this.getName(), e); //$NON-NLS-1$
                }
            }
        }

    }

    private class DataObjectNotificationHandlerImpl implements DataObjectNotificationHandler {
        @Override
        public void handle(final DataObjectUpdatedNotification notification) {
            final IDataObject object = notification.getObject();
            if (object == null) {
                return;
            }

            final Object clone;
            // The clone is added to the group rather than the notified object; for minimal
            // editable objects the original's tag is copied onto the clone explicitly.
            if (object instanceof IMinimalEditableDataObject) {
                final Integer tag = ((IMinimalEditableDataObject) object).getTag();
                clone = object.clone();
                ((IMinimalEditableDataObject) clone).setTag(tag);
            } else {
                clone = object.clone();
            }

            DataObjectNotificationProcessor.this.addToGroup(clone);
        }
    }

    /**
     * Shared dummy value, because the map is used only as a set of weak keys.
     */
    private static final Object PRESENT = new Object();
    private final IListenerManager<DataObjectNotificationProcessorListener> manager = new GenListenerManager(
            DataObjectNotificationProcessorListener.class);
    private final DataObjectNotificationProcessorListener proxy = (DataObjectNotificationProcessorListener) manager
            .getProxy();
    /**
     * ConcurrentHashMap iterators are weakly consistent, so addToGroup and replaceInGroup can
     * remove and put entries while walking the key set without ConcurrentModificationException.
     */
    private final ConcurrentHashMap<WeakReference<Object>, Object> pool = new ConcurrentHashMap<>();
    private ThreadExtension cleanupThread;

    /**
     * Entry point for update notifications; notifications without an object are ignored, and each
     * other one is cloned and passed to addToGroup.
     */
    public final DataObjectNotificationHandler handler = new DataObjectNotificationHandlerImpl();

    public DataObjectNotificationProcessor() {
        // Each instance starts its own cleanup thread, and that thread's loop has no exit.
        createAndStartCleanupThread();
    }

    private void createAndStartCleanupThread() {
        this.cleanupThread = new ThreadExtension("DONOPCleanupThread"
                + hashCode());
        this.cleanupThread.setPriority(Thread.NORM_PRIORITY);
        this.cleanupThread.setDaemon(true);
        this.cleanupThread.start();
    }

    public void addListener(final DataObjectNotificationProcessorListener listener) {
        this.manager.addListener(listener);
    }

    public void removeListener(
            final DataObjectNotificationProcessorListener listener) {
        this.manager.removeListener(listener);
    }

    public void put(final Object object) {
        if (object != null) {
            // Each call wraps the object in a new reference, so whether an equal object already in
            // the pool is overwritten or added twice depends on WeakEqualReference equality.
            this.pool.put(new WeakEqualReference(object), DataObjectNotificationProcessor.PRESENT);
        }
    }

    public void remove(final Object object) {
        if (object != null) {
            // The lookup uses a newly built reference, so an entry is found only if
            // WeakEqualReference equality matches the stored key.
            this.pool.remove(new WeakEqualReference(object));
        }
    }

    /**
     * Empties the pool and unregisters every listener; the cleanup thread keeps running.
     */
    public synchronized void reset() {
        this.pool.clear();
        final Object[] listeners = this.manager.getListeners();
        for (final Object object : listeners) {
            if (object != null) {
                this.manager
                        .removeListener((DataObjectNotificationProcessorListener) object);
            }
        }
    }

    public synchronized void addToGroup(final Object object) {
        Log.log(logger,
                Level.FINE,
                "DataObjectNotificationProcessor.addToGroup", new String[] { "group", "object" }, //$NON-NLS-1$ //$NON-NLS-2$
                new Object[] { Integer.valueOf(hashCode()), object });

        if (object == null) {
            throw new IllegalArgumentException("oldObject cant be null");
        }

        if (object instanceof IEditableDataObject) {
            ((IEditableDataObject) object).setListenerEnabled(true);
        }

        boolean replaced = false;
        try {
            final Iterator<WeakReference<Object>> iterator = this.pool.keySet()
                    .iterator();
            while (iterator.hasNext()) {
                final Object item = iterator.next().get();
                // Dead references met during the walk are purged here, as well as by the cleanup
                // thread.
                if (item == null) {
                    iterator.remove();
                    continue;
                }

                // Each live item that equals object, or for minimal editable objects matches by
                // tag, is replaced by object, with beforeReplace and afterReplace fired for each
                // match.
                if (this.doProcess(item, null, object)) {
                    logger.fine(String.format(
                            "replaced for group %s in item=%s, object=%s",
                            hashCode(), item.getClass(), object.getClass()));
                    replaced = true;
                }
            }
            // object is put even when it already replaced matches, so it ends up in the pool
            // either way; when nothing matched, afterReplace with a null old value announces it as
            // a new member.
            this.put(object);
            if (!replaced) {
                this.afterReplace(null, object);
                logger.fine(String.format(
                        "oject wasnt replaced for group %s object=%s",
                        hashCode(), object.getClass()));
            }
        } catch (final Exception e) {
            // Any failure, including one rethrown from doProcess, surfaces as an unchecked
            // RuntimeException, while finally still fires processed with the flag as it stood.
            throw new RuntimeException(e);
        } finally {
            this.processed(object, replaced);
        }
    }

    public synchronized <A> void replaceInGroup(final A oldObject,
            final A newObject) {
        if (oldObject == null) {
            throw new IllegalArgumentException("oldObject cant be null");
        }

        // Replacing an object with itself changes nothing and only fires processed with false.
        if (oldObject == newObject) {
            this.processed(oldObject, false);
            return;
        }

        // This beforeReplace carries the requested pair; each matching pool item later gets its
        // own beforeReplace and afterReplace from process.
        this.beforeReplace(oldObject, newObject);

        if (newObject instanceof IEditableDataObject) {
            ((IEditableDataObject) newObject).setListenerEnabled(true);
        }

        if (oldObject instanceof IEditableDataObject) {
            ((IEditableDataObject) oldObject).setListenerEnabled(true);
        }

        boolean updated = false;
        try {
            final Iterator<WeakReference<Object>> iterator = this.pool.keySet().iterator();
            while (iterator.hasNext()) {
                final Object item = iterator.next().get();
                if (item == null) {
                    iterator.remove();
                    continue;
                }

                // doProcess sits on the left of the || so it runs for every pool item; with
                // updated first, the walk would stop replacing after the first match.
                updated = this.doProcess(item, oldObject, newObject)
                        || updated;
            }
            // When no item matched oldObject, newObject is added as a fresh member.
            if (!updated) {
                this.put(newObject);
                this.afterReplace(null, newObject);
            }
        } catch (final Exception e) {
            throw new RuntimeException(e);
        } finally {
            // processed fires for both objects even if the walk threw.
            this.processed(oldObject, updated);
            this.processed(newObject, updated);
        }
    }

    // Dispatches to the most specific process overload via reflection, falling back to the generic one
    @SuppressWarnings("rawtypes")
    private <A> boolean doProcess(final Object target, final A oldObject,
            final A newObject) {

        Boolean updated = false;

        final Class<? extends Object> targetClass = target
                .getClass();
        // The class comes from oldObject when one is given, else from newObject; addToGroup always
        // passes a null old object.
        final Class<? extends Object> objectClass = oldObject == null ? newObject
                .getClass() : oldObject.getClass();

        // getDeclaredMethod needs an exact match of the runtime classes, so subclasses fall back
        // to the generic process. Example: a target of class XPreferencesContainer with an
        // XUserPreferences object selects the user-preferences overload.
        try {
            final Method method = DataObjectNotificationProcessor.class
                    .getDeclaredMethod("process", targetClass, objectClass,
                            objectClass, boolean.class);
            updated = (Boolean) method.invoke(this, target, oldObject,
                    newObject, true);
        } catch (final NoSuchMethodException e) {
            updated = this.process(target, oldObject, newObject, true);
        } catch (final InvocationTargetException e) {
            // An exception thrown inside process is unwrapped from the reflection wrapper before
            // being rethrown unchecked.
            throw new RuntimeException(e.getCause());
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
        return updated;
    }

    /**
     * Returns whether target matches. With doit set, the pool entry for target is swapped for
     * newObject, and a null newObject only removes it; doProcess always passes true.
     */
    private <A> boolean process(
            final Object target, final A oldObject, final A newObject,
            final boolean doit) {
        final Object object = oldObject == null ? newObject : oldObject;
        // Minimal editable pairs match through objectsAreEquals2; any other pair matches by plain
        // equals.
        if (target instanceof IMinimalEditableDataObject
                && object instanceof IMinimalEditableDataObject) {
            if (objectsAreEquals2((IMinimalEditableDataObject) target,
                    (IMinimalEditableDataObject) object)) {
                if (doit) {
                    this.beforeReplace(target, newObject);
                    this.remove(target);
                    if (newObject != null) {
                        this.put(newObject);
                    }
                    this.afterReplace(target, newObject);
                }
                return true;
            }
        } else {
            if (objectsAreEquals(target, object)) {
                if (doit) {
                    this.beforeReplace(target, newObject);
                    this.remove(target);
                    if (newObject != null) {
                        this.put(newObject);
                    }
                    this.afterReplace(target, newObject);
                }
                return true;
            }
        }
        return false;
    }

    private static boolean objectsAreEquals(final Object o1, final Object o2) {
        if (o1 == o2) {
            return true;
        }
        if (o1 == null || o2 == null) {
            return false;
        }
        return o1.equals(o2);
    }

    private static boolean objectsAreEquals2(
            final IMinimalEditableDataObject o1,
            final IMinimalEditableDataObject o2) {
        if (o1 == o2) {
            return true;
        }
        if (o1 == null || o2 == null) {
            return false;
        }
        // A match on either equals or equalsByTag is enough.
        if (!o1.equals(o2) && !o1.equalsByTag(o2)) {
            return false;
        }
        return true;
    }

    /**
     * For a preferences container the container stays in the pool and only its client preferences
     * field is replaced, bracketed by beforeUpdate and afterUpdate with majorUpdate true.
     */
    private boolean process(final XPreferencesContainer container, final XClientPreferences oldClient,
            final XClientPreferences newClient, final boolean doit) {
        final XClientPreferences pref = oldClient == null ? newClient : oldClient;
        if (objectsAreEquals2(container.getClientPreferences(), pref)) {
            if (doit) {
                this.beforeUpdate(container, true);
                container.clientPreferences = newClient;
                this.afterUpdate(container, true);
            }
            return true;
        }
        return false;
    }

    /**
     * Same as the client overload, applied to the user preferences field.
     */
    private boolean process(final XPreferencesContainer container, final XUserPreferences oldUser,
            final XUserPreferences newUser, final boolean doit) {
        final XUserPreferences pref = oldUser == null ? newUser : oldUser;
        if (objectsAreEquals2(container.getUserPreferences(), pref)) {
            if (doit) {
                this.beforeUpdate(container, true);
                container.userPreferences = newUser;
                this.afterUpdate(container, true);
            }
            return true;
        }
        return false;
    }

    /**
     * Each fire method catches and logs listener failures, so a failing listener does not abort
     * the pool walk that fired the event.
     */
    public void afterReplace(final Object oldObj, final Object newObj) {
        try {
            this.proxy.afterReplace(oldObj, newObj);
        } catch (final Exception e) {
            logger.log(Level.WARNING,
                    "Failed to process afterReplace event. [old=" + oldObj
                            + " , new=" + newObj + "]", e);
        }
    }

    public void processed(final Object obj, final boolean replacedOrUpdated) {
        try {
            this.proxy.processed(obj, replacedOrUpdated);
        } catch (final Exception e) {
            logger.log(Level.WARNING,
                    "Failed to process processed event. [obj=" + obj
                            + " , replaced=" + replacedOrUpdated + "]", e);
        }
    }

    public void afterUpdate(final Object object, final boolean majorUpdate) {
        try {
            this.proxy.afterUpdate(object, majorUpdate);
        } catch (final Exception e) {
            logger.log(Level.WARNING,
                    "Failed to process afterUpdate event. [object=" + object
                            + " , majorUpdate=" + majorUpdate + "]", e);

        }
    }

    public void beforeReplace(final Object oldObj, final Object newObj) {
        try {
            this.proxy.beforeReplace(oldObj, newObj);
        } catch (final Exception e) {
            logger.log(Level.WARNING,
                    "Failed to process beforeReplace event. [old=" + oldObj
                            + " , new=" + newObj + "]", e);
        }
    }

    public void beforeUpdate(final Object object, final boolean majorUpdate) {
        try {
            this.proxy.beforeUpdate(object, majorUpdate);
        } catch (final Exception e) {
            logger.log(Level.WARNING,
                    "Failed to process beforeUpdate event. [object=" + object
                            + " , majorUpdate=" + majorUpdate + "]", e);
        }
    }

    /**
     * For each change, listeners get beforeReplace and afterReplace around a pool entry swap,
     * beforeUpdate and afterUpdate around a field change in a preferences container, and processed
     * once per object when addToGroup or replaceInGroup ends; an afterReplace with a null old
     * object marks a newly added object.
     */
    public static interface DataObjectNotificationProcessorListener {

        void afterUpdate(Object object, boolean majorUpdate);

        void beforeUpdate(Object object, boolean majorUpdate);

        void beforeReplace(Object oldObj, Object newObj);

        void afterReplace(Object oldObj, Object newObj);

        void processed(Object obj, boolean replacedOrUpdated);
    }

}
