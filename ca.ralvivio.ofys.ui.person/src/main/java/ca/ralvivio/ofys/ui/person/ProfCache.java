/*
 * Caches professionals under two kinds of key, their own id and the id of their person, with both
 * keys pointing to the same object. A notification listener, registered by the constructor,
 * re-adds any updated professional and reloads the cache on a forced refresh. loadSync resolves a
 * single key by choosing the server call that matches the key's type, while the bulk loaders go
 * through the combo accessor's findAll calls. getAll and its filter read only the id-keyed
 * entries, sorted.
 */
package ca.ralvivio.ofys.ui.person;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CompletionComboAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.ICallback;
import ca.ralvivio.ofys.data.dataaccess.ProfessionnalAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.util.ObjectCache;
import ca.ralvivio.ofys.data.dataaccess.util.notification.IConsumerListener;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.Notification;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

public class ProfCache extends ObjectCache<XProfessionnal> {

	private final static Logger logger = Logger.getLogger(ProfCache.class.getName());

	/**
	 * The two key types; getAll relies on "prps" not starting with "prof", so each professional is
	 * listed only once.
	 */
	private final static String PROF_PERSON = "prps";
	private final static String PROF = "prof";

	private IConsumerListenerImplementation listener;

	private final class IConsumerListenerImplementation implements
			IConsumerListener {
		public void handle(final DataObjectUpdatedNotification notification) {
			try {
				if (notification != null) {
					IDataObject object = notification.getObject();
					if (object instanceof XProfessionnal) {
						// Overwrites both map entries for this professional with the updated
						// object.
						add(getMap(), (XProfessionnal) object);
					}
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error in IConsumerListenerImplementation.handle", e);
			}
		}

		public void handleOther(final Notification notification) {
		}

		public void forceRefresh() {
			try {
				// Exceptions are logged and caught here, so a failed refresh does not propagate
				// into the notification system.
				reload(true);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error in ProfCache.forceRefresh", e);
			}
		}
	}

	public ProfCache() {
		super(PROF);
		listener = new IConsumerListenerImplementation();
		Application.get().getGlobalInstances().getNotificationSystem().addListener(listener);
	}

	protected void load(final int uniqueKey, final XSession session, final ICallback callback) throws Exception {
		CompletionComboAccessorClient.getInstance().findAllAsync(session, callback, XProfessionnal.class.getName());
	}

	@Override
	protected void add(final Map <Key, XProfessionnal> map, final XProfessionnal e) {
		// Entries without an id are dropped. For id 7 with person id 42, the map gets Key("prof",
		// 7) and Key("prps", 42), both holding the same object.
		if (e != null && e.getId() != null) {
			map.put(new Key(PROF, e.getId()), e);
			map.put(new Key(PROF_PERSON, e.getIdPerson()), e);
		}
	}

	public XProfessionnal getById(final Integer id, final boolean logIfNotFound) {
		// mustTryToFindServer defaults to true.
		return getById(id, logIfNotFound, true);
	}

	public XProfessionnal getById(final Integer id, final boolean logIfNotFound,
			final boolean mustTryToFindServer) {
		// A null id returns null without touching the map or the server.
		if (id == null) {
			return null;
		}
		return get(new Key(PROF, id), logIfNotFound, mustTryToFindServer);
	}

	public XProfessionnal getByNoProf(final String noprof) {
		if (noprof == null) {
			return null;
		}

		// Exact match on code, taking the first in sorted order.
		final Optional <XProfessionnal> first = getAll()
				.filter(prof -> noprof.equals(prof.code))
				.findFirst();

		return first
				.orElse(null);
	}

	public XProfessionnal getByIdPerson(final Integer id, final boolean logIfNotFound) {
		return getByIdPerson(id, logIfNotFound, true);
	}

	public XProfessionnal getByIdPerson(final Integer id, final boolean logIfNotFound,
			final boolean mustTryToFindServer) {
		if (id == null) {
			return null;
		}
		return get(new Key(PROF_PERSON, id), logIfNotFound, mustTryToFindServer);
	}

	@Override
	protected XProfessionnal loadSync(final XSession session, final Key key) throws Exception {
		// A null key, or any key type other than the two constants, yields null instead of a
		// server call.
		if (key == null) {
			return null;
		}
    	if (PROF.equals(key.type)) {
    		return (XProfessionnal) ProfessionnalAccessorClient.getInstance().getProfessionnalSync (session, key.id, false);
    	} else if (PROF_PERSON.equals(key.type)) {
    		return (XProfessionnal) ProfessionnalAccessorClient.getInstance().getProfessionnalByIdPersonSync (session, key.id, false);
    	} else {
    		return null;
    	}
	}

	public Stream <XProfessionnal> getAll () {
		final List <XProfessionnal> all = new ArrayList <XProfessionnal> ();

		for (final Map.Entry <Key, XProfessionnal> entry : getMap ().entrySet ()) {
			// startsWith on "prof" keeps only the id-keyed entries, so a professional stored under
			// both keys appears once; sorted() uses XProfessionnal's natural ordering.
			if (entry.getKey ().type.startsWith (PROF)) {
				all.add (entry.getValue ());
			}
		}
		return all.stream ().sorted ();
	}

	public Stream <XProfessionnal> getAllTreatingPhysicians () {
		// Keeps only professionals whose isProfTx flag is set, in the same sorted order.
		return getAll ().filter (prof -> prof.isProfTx);
	}

	protected void loadSync(final int requestId, final XSession session, final ICallback callback) throws Exception {
		// Unlike load, this uses the blocking findAll, with the same callback argument.
		CompletionComboAccessorClient.getInstance().findAll(session, callback, XProfessionnal.class.getName());
	}
}
