/*
 * Holds XPersonGroup objects in an ObjectCache keyed by the "person-group" type and the group id.
 * The constructor registers a listener with the application's notification system, so updated
 * groups received later overwrite their cached entries. Loading goes through
 * PreferencesAccessorClient.findPersonGroups, which is called with true from load and false from
 * loadSync. A lookup by id goes through get; the key-based loadSync reloads the whole set and then
 * reads the key again.
 */
package ca.ralvivio.ofys.ui.person;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.ICallback;
import ca.ralvivio.ofys.data.dataaccess.PreferencesAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.util.ObjectCache;
import ca.ralvivio.ofys.data.dataaccess.util.notification.IConsumerListener;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.Notification;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

public class PersonGroupCache extends ObjectCache<XPersonGroup> {

        private static final Logger logger = Logger.getLogger(PersonGroupCache.class.getName());

    private static final String PERSON_GROUP = "person-group"; //$NON-NLS-1$

    /**
     * Created with the field and registered in the constructor, so the cache receives updates as
     * soon as it exists.
     */
    private IConsumerListener listener = new IConsumerListenerImplementation();

    private final class IConsumerListenerImplementation implements
            IConsumerListener {
        @Override
        public void handle(final DataObjectUpdatedNotification notification) {
            try {
                // Only notifications that carry an XPersonGroup change the cache; exceptions are
                // logged and not thrown back into the notification system.
                if (notification != null) {
                    final IDataObject object = notification.getObject();
                    if (object instanceof XPersonGroup) {
                        // Because add uses put, an update replaces any cached group with the same
                        // id.
                        PersonGroupCache.this.add(PersonGroupCache.this.getMap(), (XPersonGroup) object);
                    }
                }
            } catch (final Exception e) {
                logger.log(Level.SEVERE, "Error in IConsumerListenerImplementation.handle", e); //$NON-NLS-1$
            }
        }

        @Override
        public void handleOther(final Notification notification) {
        }

        /**
         * Reloads the whole cache with argument true and logs any failure.
         */
        public void forceRefresh() {
            try {
                PersonGroupCache.this.reload(true);
            } catch (final Exception e) {
                logger.log(Level.SEVERE, "Error in PersonGroupCache.forceRefresh", e); //$NON-NLS-1$
            }
        }

    };

    public PersonGroupCache() {
        super(PersonGroupCache.PERSON_GROUP);
        Application.get().getGlobalInstances().getNotificationSystem().addListener(this.listener);
    }

    @Override
    protected void load(final int uniqueKey, final XSession session, final ICallback callback) throws Exception {
        // The only difference from loadSync below is the third argument: true here, false there.
        PreferencesAccessorClient.getInstance().findPersonGroups(session, callback, true);
    }

    @Override
    protected void loadSync(final int uniqueKey, final XSession session, final ICallback callback) throws Exception {
        PreferencesAccessorClient.getInstance().findPersonGroups(session, callback, false);
    }

    @Override
    protected void add(final Map<Key, XPersonGroup> map, final XPersonGroup e) {
        if (e != null) {
            // The key has the same form that getById builds, so updated groups can be found by id;
            // null groups are skipped.
            map.put(new Key(PersonGroupCache.PERSON_GROUP, e.getId()), e);
        }
    }

    public XPersonGroup getById(final Integer id, final boolean logIfNotFound) {
        // Delegates with mustTryToFindServer set to true.
        return this.getById(id, logIfNotFound, true);
    }

    public XPersonGroup getById(final Integer id, final boolean logIfNotFound, final boolean mustTryToFindServer) {
        // A null id returns null without touching the map.
        if (id == null) {
            return null;
        }
        return this.get(new Key(PersonGroupCache.PERSON_GROUP, id), logIfNotFound, mustTryToFindServer);
    }

    @Override
    protected XPersonGroup loadSync(final XSession session, final Key key) throws Exception {
        if (key == null) {
            return null;
        }

        // Only keys of this cache's type are handled; after the reload the key is read again with
        // both flags false, and any other type gives null.
        if (PersonGroupCache.PERSON_GROUP.equals(key.type)) {
            this.reload(true);
            return this.get(key, false, false);
        }
        return null;
    }

    public Stream<XPersonGroup> getAll() {
        // sorted() uses natural ordering, so XPersonGroup must be Comparable, or the stream fails
        // with ClassCastException when it is consumed.
        return this.getMap().values().stream().sorted();
    }

    public Stream<XPersonGroup> getAllActive() {
        // A null deleted flag counts as active; only TRUE filters a group out.
        return this.getAll().filter(e -> !Boolean.TRUE.equals(e.getIsDeleted()));
    }
}
