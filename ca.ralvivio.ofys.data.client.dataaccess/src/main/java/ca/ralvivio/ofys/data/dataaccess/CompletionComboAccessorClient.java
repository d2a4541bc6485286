/*
 * Client for completion-combo proposals that caches them at two levels. Static maps hold a list
 * per type and a flag per type saying that list is current. A short-lived Caffeine cache holds
 * server responses keyed by type plus client code. findAll reads through both and goes to the
 * server only when the type's flag is unset and no cached response exists. Item-update
 * notifications, a change of client code and logout clear flags or entries, and listeners
 * registered per type are told to refresh. The edit calls clear a type before contacting the
 * server.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.util.GlobalInstancesAdapter;
import ca.ralvivio.ofys.data.dataaccess.util.GlobalInstancesListener;
import ca.ralvivio.ofys.data.dataaccess.util.notification.DataObjectNotificationHandler;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.ofys.util.LZMAClientSerialiser;
import ca.ralvivio.ofys.util.MiscUtil;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.mb.listeners.GenListenerManager;
import org.mb.listeners.IListenerManager;

public class CompletionComboAccessorClient extends BaseAccessorClient {
	
	/**
	 * Called when an item of the registered type is updated on the server, after that type's
	 * caches have been cleared.
	 */
	public interface CompletionComboListener {
		void shouldRefresh(ICompletionComboItem value);
	}
	
	/**
	 * Per-connection singleton. The static maps below outlive it, so listeners and cached lists
	 * survive a replacement.
	 */
	private static CompletionComboAccessorClient instance;
	private static final ConcurrentMap<String, IListenerManager<CompletionComboListener>> typeMapListeners = new ConcurrentHashMap<String, IListenerManager<CompletionComboListener>>();
	/**
	 * Last proposal list per type. getCache hands out copies, while fillCache stores the lists as
	 * given.
	 */
	private static final ConcurrentMap<String, List<? extends ICompletionComboItem>> typeMapCache = new ConcurrentHashMap<String, List<? extends ICompletionComboItem>>();
	/**
	 * TRUE means the type's list is current. A missing or FALSE entry makes shouldRefresh return
	 * true, so clearing the map forces every type to reload.
	 */
	private static final ConcurrentMap<String, Boolean> typeMapHasCache = new ConcurrentHashMap<String, Boolean>();
	
	/**
	 * Synchronized so two first registrations for one type cannot each put their own manager and
	 * lose one of them.
	 */
	public static synchronized void addListener(final String type, final CompletionComboListener listener) {
		if (listener == null) {
			throw new NullPointerException("listener");
		}
		if (type == null) {
			throw new NullPointerException("type");
		}
		IListenerManager<CompletionComboListener> manager = typeMapListeners.get(type);
		if (manager == null) {
			manager = new GenListenerManager<CompletionComboListener>(CompletionComboListener.class);
			typeMapListeners.put(type, manager);
		}
		manager.addListener(listener);
	}
	
	public static void removeListener(final String type, final CompletionComboListener listener) {
		if (listener == null) {
			throw new NullPointerException("listener");
		}
		if (type == null) {
			throw new NullPointerException("type");
		}
		final IListenerManager<CompletionComboListener> manager = typeMapListeners.get(type);
		if (manager != null)
			manager.removeListener(listener);
	}
	
	/**
	 * Server responses keyed by type plus client code, holding at most 30 entries. Each entry is
	 * dropped 20 seconds after it is written.
	 */
	protected Cache<String, ReturnObject> cache;
	
	public static CompletionComboAccessorClient getInstance() throws CannotConnectToServerException {
		return getInstance(Application.get().getGlobalInstances().getConnectionInfo());
	}
	
	/**
	 * Rebuilds when the instance is missing or the connection info differs, and otherwise throws
	 * if the connection is inaccessible. Synchronized so concurrent callers cannot build two
	 * instances.
	 */
	public static synchronized CompletionComboAccessorClient getInstance(final IConnectionInfo serverConnectionInfo) throws CannotConnectToServerException {
		if ((CompletionComboAccessorClient.instance == null) || !CompletionComboAccessorClient.instance.getConnectionInfo().equals(serverConnectionInfo)) {
			CompletionComboAccessorClient.instance = new CompletionComboAccessorClient(serverConnectionInfo);
		} else if (!serverConnectionInfo.isAccessible()) {
			final CannotConnectToServerException connectionException = new CannotConnectToServerException(serverConnectionInfo);
			CompletionComboAccessorClient.logger.throwing(CompletionComboAccessorClient.instance.getClass().getName(), "getInstance", connectionException);
			throw connectionException;
		}
		return CompletionComboAccessorClient.instance;
	}
	
	private final ICompletionComboAccessor accessor;
	private final DataObjectNotificationHandler handler;
	private final GlobalInstancesListener listener;
	
	/**
	 * Besides the accessor, each construction registers a notification handler and a
	 * global-instances listener with the application.
	 */
	private CompletionComboAccessorClient(final IConnectionInfo connectionInfo) throws CannotConnectToServerException {
		super(connectionInfo);
		try {
			accessor = Application.get().getDataAccessors().getCompletionComboAccessor();
		} catch (final Exception e) {
			final CannotConnectToServerException connectionException = new CannotConnectToServerException(connectionInfo, e);
			CompletionComboAccessorClient.logger.throwing(getClass().getName(), "cinit", connectionException);
			throw connectionException;
		}
		// Only updates whose object is an ICompletionComboItem count. They clear that item's type
		// and notify its listeners.
		handler = new DataObjectNotificationHandler() {
			@Override
			public void handle(final DataObjectUpdatedNotification notification) {
				final IDataObject object = notification.getObject();
				if (object instanceof ICompletionComboItem) {
					final ICompletionComboItem item = (ICompletionComboItem) object;
					fireShouldRefresh(item);
				}
			}
		};
		Application.get().getGlobalInstances().getNotificationSystem().addDataObjectNotificationHandler(handler);
		cache = Caffeine.newBuilder().maximumSize(30).expireAfterWrite(20, TimeUnit.SECONDS).build();
		// Tracks the current session's client code. codeClient starts null, so the first session
		// that has a client code triggers a full refresh.
		listener = new GlobalInstancesAdapter() {
			private String codeClient;
			
			@Override
			public void sessionChanged() {
				final String newCodeClient = getNewCodeClient();
				// Flags are cleared only when the code actually changes; a session change for the
				// same client leaves them alone.
				if (!MiscUtil.areObjectsEquals(codeClient, newCodeClient)) {
					codeClient = newCodeClient;
					setShouldRefreshForAllTypes();
				}
			}
			
			@Override
			public void logout() {
				// Empties the singleton's response cache, forgets the client code and marks every
				// type for refresh, so the next findAll after a login goes to the server.
				CompletionComboAccessorClient.instance.cache.invalidateAll();
				codeClient = null;
				setShouldRefreshForAllTypes();
				super.logout();
			}
			
			// Returns null when there is no session or reading the client code throws; the
			// exception is logged as a warning.
			private String getNewCodeClient() {
				try {
					final XSession session = Application.get().getGlobalInstances().getSession();
					if (session == null) {
						return null;
					}
					return session.getClient().getClientCode();
				} catch (final Exception e) {
					logger.log(Level.WARNING, "Failed to get codeClient from xsession bug", e);
					return null;
				}
			}
		};
		Application.get().getGlobalInstances().addGlobalInstancesListener(listener);
	}
	
	/**
	 * Delegates to findAll, which works on the calling thread and answers the callback before
	 * returning.
	 */
	public void findAllAsync(final XSession session, final ICallback callback, final String type) throws Exception {
		findAll(session, callback, type);
	}
	
	/**
	 * Always ends by calling callback.response with a copy of the type's current list, or null if
	 * none is stored. This happens even after an exception went to callback.exception. When the
	 * type's flag is set, the server is skipped. Otherwise a cached response for type plus client
	 * code is reused, or the server is asked. The payload may be a List or LZMA-compressed bytes
	 * that deserialize to one.
	 */
	public void findAll(final XSession session, final ICallback callback, final String type) throws Exception {
		if (type == null) {
			throw new NullPointerException("type");
		}
		if (callback == null) {
			throw new NullPointerException("callback");
		}
		if (session == null) {
			throw new NullPointerException("session");
		}
		final String function = "CompletionComboAccessorClient.findAll" + type;
		// Its result is not consulted: the steps below run either way, and functionCallEnded
		// releases the key at the end.
		isOkToCallFunction(function, callback);
		try {
			if (shouldRefresh(type)) {
				logger.fine("refreshing combo proposals from server for type " + type);
				// The client code comes from the session argument, while clearCache builds its key
				// from the application's current session.
				final String key = type + session.client.getClientCode();
				// A hit within 20 seconds skips the server and refills the per-type list from the
				// cached response.
				ReturnObject response = cache.getIfPresent(key);
				if (response == null) {
					response = findAllCompletionComboType(session, type);
					if (response != null) {
						if (response.getObj() instanceof List) {
							// clearCache drops the old list and response and marks the type for
							// refresh before the new list is stored; the flag is set again at the
							// end.
							clearCache(type);
							fillCache(type, (List<?>) response.getObj());
							cache.put(key, response);
						} else if (response.getObj() instanceof byte[]) {
							clearCache(type);
							final List<?> list = (List<?>) LZMAClientSerialiser.deserialize((byte[]) response.getObj());
							fillCache(type, list);
							cache.put(key, response);
						}
					}
				} else if (response.getObj() instanceof List) {
					// On a cache hit the list replaces the type's entry without clearing first.
					fillCache(type, (List<?>) response.getObj());
				} else if (response.getObj() instanceof byte[]) {
					fillCache(type, (List<?>) LZMAClientSerialiser.deserialize((byte[]) response.getObj()));
				}
				// The type is marked current only when a response exists and its status allows
				// proceeding. For example, a null response or a failed status leaves it marked for
				// refresh, so the next findAll tries again.
				setShouldRefresh(type, (response == null) || !response.getStatus().isOkToProceed());
			} else {
				logger.fine("using combo proposals cache for type " + type);
			}
		} catch (final Exception e) {
			callback.exception(e);
			Log.severe("Erreur", e);
		}
		callback.response(new ReturnObject(getCache(type)));
		functionCallEnded(function, callback);
	}
	
	public ReturnObject findAllCompletionComboType(final XSession session, final String type) throws Exception {
		return accessor.findAllCompletionComboType(type);
	}
	
	@SuppressWarnings("unchecked")
	private ArrayList<?> getCache(final String type) {
		final List<?> list = typeMapCache.get(type);
		return list == null ? null : new ArrayList<Object>(list);
	}
	
	private void fillCache(final String type, final List list) {
		typeMapCache.put(type, list);
	}
	
	/**
	 * Removes the current client's cached response for the type and the type's list, then marks
	 * the type for refresh. Exceptions are swallowed. Because the key is computed first, a missing
	 * session or client means none of the three steps happen.
	 */
	private void clearCache(final String type) {
		try {
			final String key = type + Application.get().getGlobalInstances().getSession().getClient().getClientCode();
			cache.invalidate(key);
			typeMapCache.remove(type);
			setShouldRefresh(type, true);
		} catch (final Exception e) {}
	}
	
	/**
	 * Items without a type are ignored. Otherwise the type is cleared before listeners are told,
	 * so a listener that reloads at once goes to the server.
	 */
	private void fireShouldRefresh(final ICompletionComboItem item) {
		logger.info("CompletionComboAccessorClient.fireShouldRefresh() " + item);
		if ((item != null) && (item.getType() != null)) {
			clearCache(item.getType());
			final IListenerManager<CompletionComboListener> manager = typeMapListeners.get(item.getType());
			if (manager != null)
				manager.getProxy().shouldRefresh(item);
		}
	}
	
	private boolean shouldRefresh(final String type) {
		final Boolean b = typeMapHasCache.get(type);
		if (b != null && b == true)
			return false;
		else
			return true;
	}
	
	/**
	 * Stores the inverse: setShouldRefresh(type, true) writes FALSE into typeMapHasCache.
	 */
	private void setShouldRefresh(final String type, final boolean b) {
		typeMapHasCache.put(type, !b);
	}
	
	/**
	 * Clears only the flags. Lists and cached responses remain, so a later findAll can refill from
	 * a response cached under the same key within 20 seconds.
	 */
	public void setShouldRefreshForAllTypes() {
		typeMapHasCache.clear();
	}
	
	public void cleanType(final int uniqueKey, final XSession session, final ICallback callback, final String type) {
		if (isOkToCallFunction("CompletionComboAccessorClient.cleanType" + uniqueKey, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						// Cleared before the server call (the type's list and its response in the
						// cache) so the reload that follows goes to the server.
						clearCache(type);
						callback.response(accessor.cleanType(type));
					} catch (final Exception e) {
						callback.exception(e);
						Log.severe("Erreur", e);
					} finally {
						functionCallEnded("CompletionComboAccessorClient.cleanType" + uniqueKey, callback);
					}
					return callback;
				}
			};
		}
	}
	
	public void desactiveComboItem(final int uniqueKey, final XSession session, final ICallback callback, final String type,
			final ArrayList<ICompletionComboItem> items) {
		if (isOkToCallFunction("CompletionComboAccessorClient.desactiveComboItem" + uniqueKey, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						// As in cleanType, the type is cleared before the server call so the next
						// findAll does not reuse the old list or response.
						clearCache(type);
						callback.response(accessor.desactiveComboItem(type, items));
					} catch (final Exception e) {
						callback.exception(e);
						Log.severe("Erreur", e);
					} finally {
						functionCallEnded("CompletionComboAccessorClient.desactiveComboItem" + uniqueKey, callback);
					}
					return callback;
				}
			};
		}
	}
	
	public void replaceComboItem(final int uniqueKey, final XSession session, final ICallback callback, final String type,
			final ArrayList<ICompletionComboItem> items, final ICompletionComboItem item) {
		if (isOkToCallFunction("CompletionComboAccessorClient.replaceComboItem" + uniqueKey, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						clearCache(type);
						callback.response(accessor.replaceComboItem(type, items, item));
					} catch (final Exception e) {
						callback.exception(e);
						Log.severe("Erreur", e);
					} finally {
						functionCallEnded("CompletionComboAccessorClient.replaceComboItem" + uniqueKey, callback);
					}
					return callback;
				}
			};
		}
	}
	
	public void getCompletionComboTypes(final XSession session, final ICallback callback) {
		// getNextUniqueKey gives every call its own function key.
		final String function = "CompletionComboAccessorClient.getCompletionComboTypes" + getNextUniqueKey();
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						callback.response(accessor.getCompletionComboTypes());
					} catch (final Exception e) {
						callback.exception(e);
						Log.severe("Erreur", e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}
	
	@Override
	protected ICompletionComboAccessor getAccessor() {
		return accessor;
	}
}
