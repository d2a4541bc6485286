/*
 * Caches eforms by id under the "form" tag of ObjectCache and keeps a lazily built, name-sorted
 * list of them. put and removeById clear the list, and both list-loading methods clear it under
 * lstSortedLock, so the next getAll rebuilds it from the map. Loading only runs when the session
 * has a user with an id, and it then sets formsLoaded. The asynchronous load leaves the results to
 * the callback, while loadSync fetches the list itself and hands it to the callback.
 */
package ca.ralvivio.ofys.ui.eform;

import ca.ralvivio.ofys.data.dataaccess.ICallback;
import ca.ralvivio.ofys.data.dataaccess.NoSessionException;
import ca.ralvivio.ofys.data.dataaccess.service.eform.EFormAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.util.ObjectCache;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XBaseEform;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EFormCache extends ObjectCache<XBaseEform> {

	private static final Logger logger = Logger.getLogger(EFormCache.class.getName());

	private static final String TAG = "form";
	
	private boolean formsLoaded = false;
	
	protected EFormCache() {
		super(TAG);
	}
	
	public boolean isFormsLoaded() {
		return formsLoaded;
	}
	
	public void setFormsLoaded(boolean formsLoaded) {
		this.formsLoaded = formsLoaded;
	}

	public List<XBaseEform> getAll() {
		// The list is built once under the lock, and the same instance is returned until a change
		// clears it, so all callers share it.
		synchronized(lstSortedLock){
			if(lstSorted==null){
				ArrayList<XBaseEform> list = new ArrayList<XBaseEform>();
				list.addAll(getMap().values());
				// Forms are ordered by compareAscii on their names, e.g. Alpha before Beta.
				MiscUtil.trySort(list, eformSortByName);
				lstSorted = list;
			}
			return lstSorted;
		}
	}
	
	public void removeById(Integer id) {
		remove(new ObjectCache.Key(TAG, id));
		this.lstSorted = null;
	}
	
	public void put(Integer id, XBaseEform eform) {
		ObjectCache.Key key = new ObjectCache.Key(TAG, id);
		getMap().put(key, eform);
		this.lstSorted = null;
	}
	
	public XBaseEform getById(Integer id) {
		return getById(id, false);
	}
	
	private XBaseEform getById(Integer id, boolean logIfNotFound) {
		return getById(id, logIfNotFound, false);
	}
	
	private XBaseEform getById(Integer id, boolean logIfNotFound, boolean mustTryToFindServer) {
		// A null id returns null without touching the cache.
		if(id == null ) {
			return null;
		}
		return get(new ObjectCache.Key(TAG, id), logIfNotFound, mustTryToFindServer);
	}
	
	protected void load(int uniqueKey, XSession session, ICallback callback)
			throws Exception {
		logger.info("EformCache.loadEforms()");
		try {
			// Without a user id nothing is requested and formsLoaded keeps its value; a
			// NoSessionException is ignored the same way, without logging.
			if(session != null && session.getUser() != null && session.getUser().getId() != null) {
				EFormAccessorClient.getInstance().list(callback, true);
				synchronized(lstSortedLock){
					lstSorted = null;
				}
				formsLoaded = true;
			}
		} catch(NoSessionException e) {
			
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error loading eform list", e);
		}
	}
	
	protected void loadSync(int uniqueKey, XSession session, ICallback callback)
			throws Exception {
		logger.info("EformCache.loadSync()");
		try {
			if(session != null && session.getUser() != null && session.getUser().getId() != null) {
				// The result is cast to ArrayList so it can be wrapped as Serializable in the
				// ReturnObject given to the callback.
				ArrayList<XBaseEform> list = (ArrayList<XBaseEform>) EFormAccessorClient.getInstance().list(true);
				synchronized(lstSortedLock){
					lstSorted = null;
				}
				formsLoaded = true;
				callback.response(new ReturnObject((Serializable)list));
			}
		} catch(NoSessionException e) {
			
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error loading eform list", e);
		}
	}
	
	private final Object lstSortedLock=new Object();
	private ArrayList<XBaseEform> lstSorted = null;


	@Override
	protected void add(Map<Key, XBaseEform> map, XBaseEform e) {
		// Null entries are skipped. Each stored form is keyed by its own id, so a repeated id
		// replaces the earlier form.
		if(e != null) {
			map.put(new Key(TAG, e.getId()), e);
		}
	}
	
	private static final Comparator<XBaseEform> eformSortByName = new Comparator<XBaseEform>(){
		@Override
		public int compare(XBaseEform o1, XBaseEform o2) {
			return StringUtils.compareAscii(o1.getName(), o2.getName());
		}
	};


	@Override
	protected XBaseEform loadSync(XSession session, Key key) throws Exception {
		//not implemented
		return null;
	}

}
