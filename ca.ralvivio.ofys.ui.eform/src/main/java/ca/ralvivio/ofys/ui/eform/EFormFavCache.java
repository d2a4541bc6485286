/*
 * Caches the user's favourite eforms in an ObjectCache under the "fav" tag, keyed by form id, and
 * builds a name-sorted list of them on demand. The public put, add and remove methods, and a
 * successful load, clear that sorted list so that the next getAll rebuilds it. Both loaders ask
 * EFormAccessorClient for favourites only when the session has a user with an id, and then set
 * formsLoaded. The asynchronous one hands the callback to the client, and the synchronous one
 * passes the fetched list to the callback itself.
 */
package ca.ralvivio.ofys.ui.eform;

import ca.ralvivio.ofys.data.dataaccess.ICallback;
import ca.ralvivio.ofys.data.dataaccess.NoSessionException;
import ca.ralvivio.ofys.data.dataaccess.service.eform.EFormAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.util.ObjectCache;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XBaseEform;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.util1.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EFormFavCache extends ObjectCache<XBaseEform> {
	private static final Logger logger = Logger.getLogger(EFormFavCache.class
			.getName());

	private final static String TAG = "fav";
	private boolean formsLoaded = false;

	private List<XBaseEform> lstSorted = null;

	private final static Comparator<XBaseEform> eformSortByName = new Comparator<XBaseEform>() {
		public int compare(XBaseEform o1, XBaseEform o2) {
			return StringUtils.compareAscii(o1.getName(), o2.getName());
		}
	};

	protected EFormFavCache() {
		super(TAG);
	}

	public boolean isFormsLoaded() {
		return formsLoaded;
	}

	public void setFormsLoaded(boolean favoritesLoaded) {
		this.formsLoaded = favoritesLoaded;
	}

	public boolean contains(Integer id) {
		// Checks the map directly with the same tag-and-id key and does not trigger a load.
		return (getMap().containsKey(new Key(TAG, id)));
	}

	public XBaseEform getById(Integer id) {
		return getById(id, false);
	}

	private XBaseEform getById(Integer id, boolean logIfNotFound) {
		return getById(id, logIfNotFound, false);
	}

	private XBaseEform getById(Integer id, boolean logIfNotFound,
			boolean mustTryToFindServer) {
		// A null id returns null without consulting the map.
		if (id == null)
			return null;
		return get(new Key(TAG, id), logIfNotFound, mustTryToFindServer);
	}

	synchronized public List<XBaseEform> getAll() {
		// Built once from the map's values; the same list instance is returned until a change sets
		// lstSorted back to null.
		if (this.lstSorted == null) {
			this.lstSorted = new ArrayList<XBaseEform>();
			this.lstSorted.addAll(getMap().values());
			Collections.sort(this.lstSorted, eformSortByName);
		}
		return lstSorted;
	}

	public void put(Integer id, XBaseEform eform) {
		Key key = new Key(TAG, id);
		getMap().put(key, eform);
		lstSorted = null;
	}

	protected void load(int uniqueKey, XSession session, ICallback callback)
			throws Exception {
		logger.info("EformController.loadFavorites()");
		// A NoSessionException is ignored and any other exception is logged; if listFavorites
		// throws, formsLoaded and lstSorted keep their previous values.
		try {
			// seulement si l'usager est logué et qu'il y a une session
			if (session != null && session.getUser() != null
					&& session.getUser().getId() != null) {
				EFormAccessorClient.getInstance().listFavorites(callback);
				lstSorted = null;
				formsLoaded = true;
			}
		} catch (NoSessionException nse) {
			// nothing to do
		} catch (Exception a) {
			logger.log(Level.SEVERE, "Error loading eform list", a);
		}
	}

	public void add(XBaseEform e) {
		this.add(getMap(), e);
		lstSorted = null;
	}

	public void remove(Integer idEform) {
		remove(new Key(TAG, idEform));
		lstSorted = null;
	}

    protected void loadSync(int uniqueKey, XSession session, ICallback callback) throws Exception {
	    logger.info("EformController.loadSync()");
        try {
            // seulement si l'usager est logué et qu'il y a une session
            if (session != null && session.getUser() != null
                    && session.getUser().getId() != null) {
                List<XBaseEform> list = EFormAccessorClient.getInstance().listFavorites();
                lstSorted = null;
                formsLoaded = true;
                // The list is wrapped in a ReturnObject; the callback is not called at all when
                // the session has no user id.
                callback.response(new ReturnObject((Serializable) list));
            }
        } catch (NoSessionException nse) {
            // nothing to do
        } catch (Exception a) {
            logger.log(Level.SEVERE, "Error loading eform list", a);
        }
    }

    protected void add(Map<Key, XBaseEform> map, XBaseEform e) {
        // Null forms are skipped; unlike the public add, this overload leaves lstSorted unchanged.
        if (e != null)
            map.put(new Key(TAG, e.getId()), e);
    }

    /**
     * Loading a single key yields null, so nothing is fetched for one id.
     */
    @Override
    protected XBaseEform loadSync(XSession session, Key key) throws Exception {
        // rien fait
        return null;
    }
    
}
