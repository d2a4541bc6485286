/*
 * Bundle activator that owns the current client's site list and the context site. Sites are kept
 * in a concurrent map keyed by id and filled asynchronously from the server by loadClientSites.
 * The list is reloaded when the session's client code changes or when the server signals a site
 * change through shouldRefresh. After each load it refreshes SitesLoadedProvider and the open
 * SiteCombo instances, and sets the context site again from the session's site id. Changes to the
 * context site are announced as PROP_CONTEXT_SITE on the display thread, and setContextSite also
 * writes the choice back to the session.
 */
package ca.ralvivio.ofys.ui.site;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.site.ISitePluginController;
import ca.ralvivio.ofys.data.dataaccess.CompletionComboAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.LoginAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.Callback;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.GlobalInstancesAdapter;
import ca.ralvivio.ofys.data.dataaccess.util.GlobalInstancesListener;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.mb.listener.property.PropertyListenerManager;
import ca.ralvivio.ofys.ui.controls.util.MyDialogSettings;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.ofys.ui.library.log.LogContextProvider;
import ca.ralvivio.ofys.util.LZMAClientSerialiser;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.JoinList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.services.ISourceProviderService;
import org.osgi.framework.BundleContext;

public class SitePlugin extends AbstractUIPlugin implements CompletionComboAccessorClient.CompletionComboListener, ContextSiteProvider, ISitePluginController {
	private static final Logger logger = Logger.getLogger(SitePlugin.class.getName());

	private final static String AUCUN_SITE_DE_TRAVAIL_NEST_SELECTIONNE = Messages.getString("AUCUN_SITE_DE_TRAVAIL_NEST_SELECTIONNE");

	// The shared instance
	private static SitePlugin plugin;

	/**
	 * Cache of the current client's sites; cleared only when the client code changes, and
	 * otherwise entries are added or replaced but never removed.
	 */
	private final Map<Integer, XSite> idMapSite;

	/**
	 * Either null or the instance held in idMapSite; internalSetContextSite ensures this.
	 */
	private XSite contextSite;

	private final GlobalInstancesListener globalInstancesListener;

	/**
	 * Client code of the session the cache was loaded for; null when there is no session or it
	 * could not be read.
	 */
	private String codeClient;

	/**
	 * The constructor
	 */
	public SitePlugin() {
		plugin = this;
		idMapSite = new ConcurrentHashMap<>();
		globalInstancesListener = new GlobalInstancesAdapter() {
			@Override
			public void sessionChanged() {
				String newCodeClient = getNewCodeClient();
				Log.logOperation("SitePlugin.sessionChanged", "actualCodeClient", codeClient, "newCodeClient", newCodeClient);
				// A change of client, including to or from null (for example "A" to "B"), clears
				// and reloads the cache; the same code only sets the context site again from the
				// session's site id.
				if (!MiscUtil.areObjectsEquals(codeClient, newCodeClient)) {
					codeClient = newCodeClient;
					// The context site is cleared before the map is emptied so that it never keeps
					// a site of the previous client.
					internalSetContextSite(null);
					idMapSite.clear();
					loadClientSites();
				} else {
					XSession session = Application.get().getGlobalInstances().getSession();
					// A session site id that is not in the cache gives null.
					XSite site = session == null || session.getSite() == null ? null : idMapSite.get(session.getSite());
					System.out.println("SitePlugin. sessionChanged called ds le else: " + (site == null ? "site null" : site.nameCommon));
					internalSetContextSite(site);
				}
			}

			private String getNewCodeClient() {
				try {
					XSession session = Application.get().getGlobalInstances().getSession();
					if (session == null) {
						return null;
					}
					return session.getClient().getClientCode();
				} catch (Exception e) {
					logger.log(Level.WARNING, "Failed to get codeClient from xsession bug", e);
					return null;
				}
			}
		};

		Log.registerLogContextProvider(new LogContextProvider() {
			@Override
			public String getContextElement() throws Exception {
				return "Sites \n" + new JoinList(",", idMapSite.keySet());
			}
		});

		MyDialogSettings.tryDeleteSettingFile(".facility");
	}

	private void loadClientSites() {
		XSession session = Application.get().getGlobalInstances().getSession();
		// Without a session the empty-load path runs: the cache is left as it is, the context site
		// is cleared, and the provider and combos are refreshed.
		if (session == null) {
			loadClientSites(null);
		} else {
			JobCallback callback = new JobCallback(Messages.getString("CHARGEMENT_DES_SITES"), DefaultStatusHandler.getInstance()) {
				@Override
				public void responseReceived(ReturnObject response) {
					Object o = response.getObj();
					List<XSite> list;
					// The response payload may be a byte array that is deserialised with LZMA, or
					// the list itself.
					if (o instanceof byte[]) {
						list = (List<XSite>) LZMAClientSerialiser.deserialize((byte[]) o, true);
					} else {
						list = (List<XSite>) response.getObj();
					}
					loadClientSites(list);
				}

				@Override
				public void exception(Exception e) {
					logger.log(Level.WARNING, "Failed to load sites list", e);
					// A failed load is handled as if no sites arrived.
					loadClientSites(null);
				}
			};
			try {
				CompletionComboAccessorClient.getInstance().findAllAsync(session, callback, XSite.type);
			} catch (Exception e) {
				logger.log(Level.WARNING, "Failed to load sites list", e);
				// If the request cannot be sent, the callback is killed and no load runs, so the
				// cache keeps its old contents.
				callback.kill();
			}
		}
	}

	private void loadClientSites(List<XSite> list) {
		if (logger.isLoggable(Level.INFO)) {
			logger.info("loading sites list");
		}

		if (list != null) {
			JoinList joinList = new JoinList(",");
			for (XSite s : list) {
				joinList.add(s.id);
			}
			Log.logOperation("SitePlugin.loadClientSites", "list", joinList);
		} else {
			Log.logOperation("SitePlugin.loadClientSites", "list", null);
		}
		if (list != null) {
			for (XSite site : list) {
				XSite x = idMapSite.get(site.getId());
				// An entry is replaced only when it is new or its version differs: with id 5
				// cached at version 2, an incoming version 2 keeps the old object and version 3
				// replaces it.
				if (x == null || x.getVersion().intValue() != site.getVersion().intValue()) {
					idMapSite.put(site.getId(), site);
				}
			}
		}

		ISourceProviderService service = PlatformUI.getWorkbench().getService(ISourceProviderService.class);
		final SitesLoadedProvider provider = (SitesLoadedProvider) service.getSourceProvider(SitesLoadedProvider.NAME);
		// Blocks the loading thread until the sitesLoaded state has been evaluated again on the
		// display thread.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				provider.refresh();
			}
		});
		// The open site combos take the reloaded sites.
		SiteCombo.listener.shouldRefresh(null);
		// A missing or empty list clears the context site; otherwise it is taken from the session
		// again, and left unchanged when there is no session.
		if (list == null || list.isEmpty()) {
			logger.info("sites is empty.");
			internalSetContextSite(null);
		} else {
			XSession session = Application.get().getGlobalInstances().getSession();
			if (session != null) {
				internalSetContextSite(session.getSite() == null ? null : idMapSite.get(session.getSite()));
			}
		}

		logger.info("context site is " + contextSite);
	}

	@Override
	public void start(BundleContext context) throws Exception {
		System.out.println("SitePlugin.start()");
		super.start(context);
		// Listeners are registered here and removed in stop, so session changes and site signals
		// are only seen while the bundle is started.
		Application.get().getGlobalInstances().addGlobalInstancesListener(globalInstancesListener);
		Application.get().setSitePluginController(this);
		CompletionComboAccessorClient.addListener(XSite.type, this);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		Application.get().getGlobalInstances().removeGlobalInstancesListener(globalInstancesListener);
		CompletionComboAccessorClient.removeListener(XSite.type, this);
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static SitePlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns a snapshot sorted case-insensitively by common name; later changes to the cache do
	 * not affect it.
	 */
	public Stream<XSite> getSites() {
		ArrayList<XSite> list = new ArrayList<>();
		list.addAll(idMapSite.values());
		list.sort(new Comparator<XSite>() {

			@Override
			public int compare(XSite o1, XSite o2) {
				return o1.getNameCommon().compareToIgnoreCase(o2.getNameCommon());
			}
		});
		return list.stream();
	}

	public List<XSite> getWorkSites() {
		ArrayList<XSite> list = new ArrayList<>();
		for (XSite s : idMapSite.values()) {
			// Only sites whose work-site flag is exactly TRUE are kept; a null flag excludes the
			// site.
			if (Boolean.TRUE.equals(s.getIsWorkSite())) {
				list.add(s);
			}
		}
		list.sort(new Comparator<XSite>() {
			@Override
			public int compare(XSite o1, XSite o2) {
				return o1.getNameCommon().compareToIgnoreCase(o2.getNameCommon());
			}
		});
		return list;
	}

	public List<XSite> getDrugStoreSites() {
		ArrayList<XSite> list = new ArrayList<>();
		for (XSite s : idMapSite.values()) {
			// The same rule applies as for work sites, using the drug-store flag.
			if (Boolean.TRUE.equals(s.getIsDrugStore())) {
				list.add(s);
			}
		}
		list.sort(new Comparator<XSite>() {
			@Override
			public int compare(XSite o1, XSite o2) {
				return o1.getNameCommon().compareToIgnoreCase(o2.getNameCommon());
			}
		});
		return list;
	}

	@Override
	public XSite getContextSite() {
		return contextSite;
	}

	public XSite getContextSiteChecked() {
		if (contextSite == null) {
			// Warns the user in a dialog on the active window's shell and still returns null, so
			// callers must check the result.
			MessageUtil.warningMsg(getWorkbench().getActiveWorkbenchWindow().getShell(), AUCUN_SITE_DE_TRAVAIL_NEST_SELECTIONNE);
			return null;
		}
		return contextSite;
	}

	public void setContextSite(XSite site) {
		// Null is rejected here; the context site is cleared only through the internal path.
		if (site == null) {
			throw new IllegalArgumentException("invalid site. site is null");
		}
		internalSetContextSite(site);
		// The site is written to the session only after the in-memory value has been set.
		saveContextSiteToSession();
	}

	private void internalSetContextSite(XSite site) {
		// The site must be cached under its id; the stored value is the cached instance, so a
		// caller's copy with the same id is replaced by the cached object.
		if (site != null && !idMapSite.containsKey(site.getId())) {
			throw new IllegalArgumentException("invalid site. site is not in list " + site);
		}
		if (logger.isLoggable(Level.INFO)) {
			logger.info("setting context site to " + site);
		}
		contextSite = site == null ? null : idMapSite.get(site.getId());
		if (site != null) // repasser tt a null ne doit pas etre notifie
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (logger.isLoggable(Level.INFO)) {
						logger.info("PropertyListenerManager.firePropertyChanged 1");
					}
					PropertyListenerManager.firePropertyChanged(SitePlugin.this, PROP_CONTEXT_SITE);
				}
			});
	}

	private void saveContextSiteToSession() {
		try {
			XSession session = Application.get().getGlobalInstances().getSession();
			if (session == null) {
				// on est dans le login
			} else {
				if (contextSite != null) {
					logger.info("storing context site " + contextSite + " to session");
					Callback callback = new Callback(DefaultStatusHandler.getInstance());
					try {
						CompletionComboAccessorClient.getInstance().findAllAsync(session, callback, XSite.type);
					} catch (Exception e) {
						logger.log(Level.WARNING, "", e);
						callback.kill();
					}
					// The session's site id is updated locally before the server call is made.
					session.setSite(contextSite == null ? null : contextSite.getId());
					LoginAccessorClient.getInstance().setSessionSite(contextSite, session, callback);
				}
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Failed to store context site in session " + contextSite, e);
		}
	}

	@Override
	public void shouldRefresh(ICompletionComboItem item) {
		loadClientSites();
	}

	@Override
	public XSite getSite(Integer idSite) {
		if (idSite == null) {
			return null;
		}
		XSite site = null;
		if (idSite != null) {
			site = idMapSite.get(idSite);
		}
		// Looks in the cache first; on a miss, and only while a session exists, the site is
		// fetched synchronously through the facility accessor without being cached, and a failure
		// is logged and returns null.
		if (idSite != null && site == null && Application.get().getGlobalInstances().getSession() != null) {
			try {
				site = (XSite) Application.get().getDataAccessors().getFacilityAccessor().getSite(idSite).getObj();
			} catch (Exception e) {
				logger.log(Level.WARNING, "Failed to get XSite for idSite " + idSite, e);
			}
		}
		return site;
	}

	public List<XSite> getSites(List<Integer> ids) {
		if (ids == null) {
			return null;
		}
		ArrayList<XSite> list = new ArrayList<>(ids.size());
		// Ids missing from the cache are dropped without notice; the result is sorted by common
		// name.
		for (Integer id : ids) {
			XSite site = idMapSite.get(id);
			if (site != null) {
				list.add(site);
			}
		}
		list.sort(new Comparator<XSite>() {
			@Override
			public int compare(XSite o1, XSite o2) {
				return o1.getNameCommon().compareToIgnoreCase(o2.getNameCommon());
			}
		});
		return list;
	}

	@Override
	public void dispose() {
	}
}
