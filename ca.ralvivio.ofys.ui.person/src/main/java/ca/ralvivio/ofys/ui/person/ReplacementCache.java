/*
 * Keeps client-side copies of person replacements in the shared ObjectCache map. The map is filled
 * by a bulk fetch through ProfessionnalAccessorClient, in an asynchronous form (load) or a
 * synchronous one (loadSync). A listener registered with the application's notification system in
 * the constructor writes each updated replacement into the same map and reloads everything on a
 * forced refresh. Callers read entries one at a time through the inherited get via getById, or all
 * at once as a stream.
 */
package ca.ralvivio.ofys.ui.person;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.ICallback;
import ca.ralvivio.ofys.data.dataaccess.ProfessionnalAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.util.ObjectCache;
import ca.ralvivio.ofys.data.dataaccess.util.notification.IConsumerListener;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonReplacement;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.Notification;

import java.util.Map;
import java.util.logging.Level;
import java.util.stream.Stream;

public class ReplacementCache extends ObjectCache<XPersonReplacement> {
	private static final String TYPE = "replacement";
	/**
	 * Keeps a reference to the listener instance that the constructor registers with the
	 * notification system.
	 */
	private IConsumerListenerImplementation listener;

	private final class IConsumerListenerImplementation implements IConsumerListener {
		@Override
		public void handle(DataObjectUpdatedNotification notification) {
			try {
				// Null notifications and notifications carrying other object types are ignored, so
				// only replacements reach the map.
				if ( notification != null ) {
					final IDataObject object = notification.getObject();
					if ( object instanceof XPersonReplacement ) {
						add(ReplacementCache.this.getMap(), (XPersonReplacement) object );
					}
				}
			} catch ( final Exception e ) {
				// The error is logged and not rethrown, so one bad notification does not propagate
				// back into the notification system.
				logger.log(Level.SEVERE, "Error in IConsumerListenerImplementation.handle", e );	
			}			
		}

		@Override
		public void handleOther(Notification notification) {
		}

		@Override
		public void forceRefresh() {
			try {
				// reload(true) refetches every replacement; a failure is only logged.
				reload(true);
			} catch (final Exception e) {
				logger.log(Level.SEVERE, "Error in ReplacementCache.forceRefresh", e);
			}
		}

	}
	
	public ReplacementCache() {
		super(TYPE);
		this.listener = new IConsumerListenerImplementation();
		// Registration happens in the constructor, so each new ReplacementCache adds one more
		// listener.
		Application.get().getGlobalInstances().getNotificationSystem().addListener( listener );
	}

	@Override
	protected void load(int uniqueKey, XSession session, ICallback callback) throws Exception {
		ProfessionnalAccessorClient.getInstance().findAllPersonReplacements(uniqueKey, session, callback);
	}

	@Override
	protected void add(Map<ObjectCache.Key, XPersonReplacement> map , XPersonReplacement e) {
		// Null entries are dropped; the key pairs the "replacement" type with the object's
		// hashCode.
		if ( e != null ) {
			map.put(new ObjectCache.Key(TYPE, e.hashCode()), e);
		}
	}
	
	public XPersonReplacement getById(Integer id, boolean logIfNotFound) {
		return getById(id, logIfNotFound, true);
	}

	public XPersonReplacement getById(Integer id, boolean logIfNotFound, boolean mustTryToFindServer) {
		// A null id returns null without touching the cache.
		if ( id == null ) {
			return null;
		}
		final ObjectCache.Key key = new ObjectCache.Key(TYPE, id);
		return get(key, logIfNotFound, mustTryToFindServer);		
	}

	@Override
	protected XPersonReplacement loadSync(XSession session, Key key) throws Exception {
		if ( key == null ) {
			return null;
		}
		
		// Every non-null key is logged at SEVERE and answered with null, so a single-item load by
		// key never yields an object.
		logger.log(Level.SEVERE, new StringBuilder("unsupported for now ").append(key).toString());
		return null;
	}
	
	public Stream<XPersonReplacement> getAll() {
		// Streams whatever values the map holds at the moment of the call.
		return getMap().values().stream();
	}

	@Override
	protected void loadSync(int uniqueKey, XSession session, ICallback callback) throws Exception {
		ProfessionnalAccessorClient.getInstance().findAllPersonReplacementsSync(uniqueKey, session, callback);
	}
}
