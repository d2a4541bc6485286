/*
 * Caches professionals, storing each one under two keys, its own id and its person id, so either
 * lookup hits the same object. A listener registered with the global notification system at
 * construction keeps entries current from update notifications and reloads the cache on a forced
 * refresh. Misses can fall back to a synchronous server call whose accessor depends on the key
 * type. getAll walks only the id-keyed entries and returns them in natural sort order, and the
 * other list queries filter that stream.
 */
package ca.ralvivio.ofys.ui.person;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CompletionComboAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.ICallback;
import ca.ralvivio.ofys.data.dataaccess.ProfessionnalAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.util.ObjectCache;
import ca.ralvivio.ofys.data.dataaccess.util.notification.IConsumerListener;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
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

public class BaseProfCache extends ObjectCache<XBaseProfessionnal> {

	private final static Logger logger = Logger.getLogger(BaseProfCache.class.getName());

	private static final String PROF_PERSON = "baseprps";
	private static final String PROF = "baseprof";
	
	private final class IConsumerListenerImplementation
			implements IConsumerListener {
		/**
		 * Failures are logged rather than thrown, so one bad notification does not break the
		 * notification system's dispatch.
		 */
		@Override
		public void handle(DataObjectUpdatedNotification notification) {
			try {
				if (notification != null) {
					IDataObject object = notification.getObject();
					
					if (object instanceof XBaseProfessionnal) {
						add(getMap(), (XBaseProfessionnal) object);
					} else if (object instanceof XProfessionnal) {
						// A full professional is converted to the base form before it is stored,
						// so the map holds only XBaseProfessionnal values.
						add(getMap(), new XBaseProfessionnal((XProfessionnal) object));
					}
				}
			} catch (Exception e) {
				BaseProfCache.logger.log(Level.SEVERE, "Error in IConsumerListenerImplementation.handle", e);
			}
		}

		@Override
		public void handleOther(Notification notification) {
		}

		@Override
		public void forceRefresh() {
			try {
				BaseProfCache.this.reload(true);
			} catch (Exception e) {
				BaseProfCache.logger.log(Level.SEVERE, "Error in ProfCache.forceRefresh", e);
			}
		}
	}
	
	/**
	 * Registered in the constructor, so every cache instance listens from creation.
	 */
	private IConsumerListenerImplementation listener = new IConsumerListenerImplementation();
	
	public BaseProfCache() {
		super(PROF);

		Application.get().getGlobalInstances().getNotificationSystem().addListener(listener);
	}

	@Override
	protected void load(int uniqueKey, XSession session, ICallback callback) throws Exception {
		CompletionComboAccessorClient.getInstance().findAllAsync(session, callback, XBaseProfessionnal.class.getName());
	}

	@Override
	protected void add(Map<ObjectCache.Key, XBaseProfessionnal> map, XBaseProfessionnal e) {
		if (e != null) {
			map.put(new ObjectCache.Key(PROF, e.getId()), e);
			map.put(new ObjectCache.Key(PROF_PERSON, e.getIdPerson()), e);
		}
	}

	public XBaseProfessionnal getById(Integer id, boolean logIfNotFound){
		// Defaults mustTryToFindServer to true, so a cache miss may trigger a synchronous server
		// lookup.
		return this.getById(id, logIfNotFound, true);
	}
	
	public XBaseProfessionnal getById(Integer id, boolean logIfNotFound, boolean mustTryToFindServer) {
		if (id == null) {
			return null;
		}
		return get(new Key(PROF, id), logIfNotFound, mustTryToFindServer);
	}
	
	public XBaseProfessionnal getByNoProf(String noprof) {
		if (noprof == null) {
			return null;
		}
		
		// Exact match on code, taking the first in sorted order.
		Optional<XBaseProfessionnal> first = getAll().filter(prof -> noprof.equals(prof.code)).findFirst();
		
		return (first.orElse(null));
	}

	public XBaseProfessionnal getByIdPerson(Integer id, boolean logIfNotFound){
		return this.getByIdPerson(id, logIfNotFound, true);
	}

	/**
	 * A null id returns null before any key is built or the server is contacted.
	 */
	public XBaseProfessionnal getByIdPerson(Integer id, boolean logIfNotFound, boolean mustTryToFindServer) {
		if (id == null) {
			return null;
		}

		return get(new Key(PROF_PERSON, id), logIfNotFound, mustTryToFindServer);
	}

	@Override
	protected XBaseProfessionnal loadSync(XSession session, Key key) throws Exception {
		if (key == null) {
			return null;
		}
		
		// The key type selects the accessor; a key of any other type yields null.
		if (PROF.equals(key.type)) {
			return (XBaseProfessionnal) ProfessionnalAccessorClient.getInstance().getProfessionnalSync(session, key.id, true);
		} else if (PROF_PERSON.equals(key.type)) {
			return (XBaseProfessionnal) ProfessionnalAccessorClient.getInstance().getProfessionnalByIdPersonSync(session, key.id, true);
		}
		
		return null;
	}

	public Stream<XBaseProfessionnal> getAll() {
		List<XBaseProfessionnal> all = new ArrayList<>();
		for (Map.Entry<Key, XBaseProfessionnal> es : getMap().entrySet()) {
			// Person-id keys start with a different prefix, so each professional is collected once
			// even though it is stored twice.
			if (es.getKey().type.startsWith(PROF)) {
				all.add(es.getValue());
			}
		}
		return all.stream().sorted();
	}

	public Stream<XBaseProfessionnal> getAllTreatingPhysicians() {
		// Keeps only professionals whose isProfTx flag is set, in the same sorted order as getAll.
		return getAll().filter(prof -> prof.isProfTx);
	}

	@Override
	protected void loadSync(int uniqueKey, XSession session, ICallback callback) throws Exception {
		CompletionComboAccessorClient.getInstance().findAll(session, callback, XBaseProfessionnal.class.getName());
	}

}
