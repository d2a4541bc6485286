/*
 * Caches base users on the client, loaded in bulk through CompletionComboAccessorClient under the
 * "user" tag and singly through UserAccessorClient. Each user is indexed twice in the one map,
 * once by user id and once by person id, so getById and getByIdPerson both resolve through the
 * inherited get, only with different key types. A listener registered with the notification system
 * in the constructor merges updated users into the map and reloads everything on a forced refresh.
 */
package ca.ralvivio.ofys.ui.person;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CompletionComboAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.ICallback;
import ca.ralvivio.ofys.data.dataaccess.UserAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.util.ObjectCache;
import ca.ralvivio.ofys.data.dataaccess.util.notification.IConsumerListener;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseUser;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.Notification;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public class UserCache extends ObjectCache<XBaseUser> {
	/**
	 * Key type of the second index, keyed by the user's person id.
	 */
	private static final String TAG_PERSON = "user-person";
	/**
	 * Key type of the user-id index, and also the tag sent to both bulk loaders.
	 */
	private static final String TAG = "user";
	private IConsumerListenerImplementation listener;

	private final class IConsumerListenerImplementation implements IConsumerListener {
		@Override
		public void handle(DataObjectUpdatedNotification notification) {
			try {
				if ( notification != null ) {
					final IDataObject object = notification.getObject();
					// Only XBaseUser objects are merged; anything else is ignored.
					if ( object instanceof XBaseUser ) {
						add(UserCache.this.getMap(), (XBaseUser) object );
					}
				}
			} catch ( final Exception e ) {
				// Logged rather than rethrown, so a failing update does not escape to the
				// notifier.
				logger.log(Level.SEVERE, "Error in IConsumerListenerImplementation.handle", e );	
			}			
		}

		@Override
		public void handleOther(Notification notification) {
		}

		@Override
		public void forceRefresh() {
			try {
				reload(true);
			} catch (final Exception e) {
				logger.log(Level.SEVERE, "Error in UserCache.forceRefresh", e);
			}
		}
	}
	
	public UserCache() {
		super(TAG);
		this.listener = new IConsumerListenerImplementation();
		Application.get().getGlobalInstances().getNotificationSystem().addListener( listener );
	}

	@Override
	protected void load(int uniqueKey, XSession session, ICallback callback) throws Exception {
		CompletionComboAccessorClient.getInstance().findAllAsync(session, callback, TAG);
	}

	@Override
	protected void add(Map<ObjectCache.Key, XBaseUser> map , XBaseUser e) {
		if ( e != null ) {
			map.put(new ObjectCache.Key(TAG, e.getId()), e);
			// A user without a person id is reachable only by user id; for example, id 7 with
			// person 12 gets the keys (user,7) and (user-person,12), while id 8 with no person
			// gets only (user,8).
			if ( e.getIdPerson() != null ) {
				map.put(new ObjectCache.Key(TAG_PERSON, e.getIdPerson()), e);
			}
		}
	}
	
	public XBaseUser getById(Integer id, boolean logIfNotFound) {
		return getById(id, logIfNotFound, true);
	}

	public XBaseUser getById(Integer id, boolean logIfNotFound, boolean mustTryToFindServer) {
		// A null id returns null without a lookup.
		if ( id == null ) {
			return null;
		}
		final ObjectCache.Key key = new ObjectCache.Key(TAG, id);
		return get(key, logIfNotFound, mustTryToFindServer);		
	}
	
	public XBaseUser getByIdPerson(Integer id, boolean logIfNotFound) {
		return getByIdPerson(id, logIfNotFound, true);
	}

	public XBaseUser getByIdPerson(Integer id, boolean logIfNotFound, boolean mustTryToFindServer) {
		// Same null guard as getById, but the key is built with the person-id type.
		if ( id == null ) {
			return null;
		}
		final ObjectCache.Key key = new ObjectCache.Key(TAG_PERSON, id);
		return get(key, logIfNotFound, mustTryToFindServer);		
	}

	@Override
	protected XBaseUser loadSync(XSession session, Key key) throws Exception {
		if ( key == null ) {
			return null;
		}
		
		// The key type picks the server call: "user" fetches by user id and "user-person" by
		// person id; any other type returns null.
		if ( TAG.equals(key.type) ) {
			return UserAccessorClient.getInstance().getBaseUserSync(session, key.id);			
		} else if ( TAG_PERSON.equals(key.type) ) {
			return UserAccessorClient.getInstance().getBaseUserByIdPersonSync(session,key.id);			
		}
		
		return null;
	}

	public Set<XBaseUser> getAll() {
		// Copies the values into a set because a user stored under both keys appears twice in the
		// map; the set keeps that instance once.
		return new HashSet<>(getMap().values());
	}

	@Override
	protected void loadSync(int uniqueKey, XSession session, ICallback callback) throws Exception {
		// Synchronous counterpart of load, sending the same tag.
		CompletionComboAccessorClient.getInstance().findAll(session, callback, TAG);
	}
}
