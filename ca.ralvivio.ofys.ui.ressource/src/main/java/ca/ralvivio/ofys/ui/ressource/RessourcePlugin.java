/*
 * Caches the current client's sector and tax-definition lists for the UI plug-in, each held both
 * as a sorted list and as an id-keyed map. start registers a session listener and completion-combo
 * listeners for both types, and stop removes them. A session change that alters the client code,
 * or any shouldRefresh notification, starts one asynchronous findAllAsync fetch per type. Each
 * fetch callback hands its result to loadClientSecteurs or loadClientTaxeDefs, which clear and
 * refill both structures of that type. A missing session or a failed fetch empties them, and the
 * getters read the structures by id or through read-only views.
 */
package ca.ralvivio.ofys.ui.ressource;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CompletionComboAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.IStatusHandler;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.GlobalInstancesAdapter;
import ca.ralvivio.ofys.data.dataaccess.util.GlobalInstancesListener;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.service.IEditableDataObjectDeleted;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XSecteur;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XTaxeDef;
import ca.ralvivio.ofys.ui.controls.ControlsPlugin;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.JoinList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plug-in activator that also acts as a completion-combo listener, so a change reported for
 * XSecteur or XTaxeDef reloads both caches.
 */
public class RessourcePlugin extends AbstractUIPlugin implements CompletionComboAccessorClient.CompletionComboListener {
	private static final Logger logger = Logger.getLogger(RessourcePlugin.class.getName());
	
	public static final String PLUGIN_ID = "ca.ralvivio.ofys.ui.ressource"; //$NON-NLS-1$

	/**
	 * Set by the constructor and returned by getDefault, so it is null until the bundle's
	 * activator has been built.
	 */
	private static RessourcePlugin plugin;
	
	private final GlobalInstancesListener globalInstancesListener;
	
	/**
	 * Kept in comparatorDeleted order and always refilled together with idMapSecteur, so the list
	 * and the map hold the same elements.
	 */
	private final List<XSecteur> secteurs;
	private final Map<Integer, XSecteur> idMapSecteur;

	private final List<XTaxeDef> taxeDefs;
	private final Map<Integer, XTaxeDef> idMapTaxeDef;
	
	/**
	 * Client code of the last session seen; it starts null, so the first session with a non-null
	 * client code triggers a load.
	 */
	private String codeClient;

	/**
	 * Orders non-deleted objects before deleted ones; a null getIsDeleted counts as not deleted,
	 * like FALSE.
	 */
	private final Comparator<IEditableDataObjectDeleted> comparatorDeleted;
	
	public RessourcePlugin() {
		super();
		
		plugin = this;
		
		this.secteurs = new ArrayList<XSecteur>();
		this.idMapSecteur = new ConcurrentHashMap<Integer, XSecteur>();
		
		this.taxeDefs = new ArrayList<XTaxeDef>();
		this.idMapTaxeDef = new ConcurrentHashMap<Integer, XTaxeDef>();

		comparatorDeleted = new Comparator<IEditableDataObjectDeleted>()  {
			@Override
			public int compare(IEditableDataObjectDeleted arg0, IEditableDataObjectDeleted arg1) {
				// Example: arg0 deleted (TRUE) and arg1 with null status gives true != false, so
				// the branch returns 1 and arg0 sorts after arg1.
				if (Boolean.TRUE.equals(arg0.getIsDeleted()) != Boolean.TRUE.equals(arg1.getIsDeleted())) {
					if (Boolean.TRUE.equals(arg0.getIsDeleted())) {
						return 1;
					}
					return -1;
				}
				
				// Both have the same deleted status, so they are ordered by their toString text.
				return arg0.toString().compareTo(arg1.toString());
			}
		};

		this.globalInstancesListener = new GlobalInstancesAdapter() {
			public void sessionChanged() {
				String newCodeClient = getNewCodeClient();
				Log.logOperation("RessourcePlugin.sessionChanged", "actualCodeClient", codeClient, "newCodeClient", newCodeClient);
				// Reloads only when the client code differs, so repeated notifications for the
				// same client do not refetch.
				if (!MiscUtil.areObjectsEquals(codeClient, newCodeClient)) {
					codeClient = newCodeClient;
					loadClientSecteur();
					loadClientTaxeDef();
				}
			}
			
			// Returns null when there is no session or when reading the code throws, for example a
			// NullPointerException if getClient returns null.
			private String getNewCodeClient() {
				try {
					XSession session = Application.get().getGlobalInstances().getSession();
					if (session == null) {
						return null;
					}
										
					return session.getClient().getClientCode();
				} catch (Exception e) {
					logger.log(Level.WARNING, "Failed to get codeClient from xsession bug", e); //$NON-NLS-1$
				}

				return null;
			}
		};
	}
	
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Registers the session listener and the completion-combo listeners for both types; stop
		// removes the same three registrations.
		Application.get().getGlobalInstances().addGlobalInstancesListener(globalInstancesListener);
		CompletionComboAccessorClient.addListener(XSecteur.type, this);
		CompletionComboAccessorClient.addListener(XTaxeDef.type, this);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		Application.get().getGlobalInstances().removeGlobalInstancesListener(globalInstancesListener);
		CompletionComboAccessorClient.removeListener(XSecteur.type, this);
		CompletionComboAccessorClient.removeListener(XTaxeDef.type, this);
		super.stop(context);
	}
	
	public static RessourcePlugin getDefault() {
		return plugin;
	}
	
	@Override
	public void shouldRefresh(ICompletionComboItem item) {
		loadClientSecteur();
		loadClientTaxeDef();
	}
	
	/**
	 * With no session the sector cache is emptied at once; otherwise the list arrives later
	 * through the callback.
	 */
	private void loadClientSecteur() {
		XSession session = Application.get().getGlobalInstances().getSession();
		if (session == null) {
			loadClientSecteurs(null);
		} else {
			JobCallback callback = new JobCallback(Messages.getString("CHARGEMENT_DES_SECTEURS"), DefaultStatusHandler.getInstance()) { //$NON-NLS-1$
				public void responseReceived(ReturnObject response) {
					@SuppressWarnings("unchecked")
					List<XSecteur> list = (List<XSecteur>) response.getObj();
					loadClientSecteurs(list);
				}
				
				@Override
				public void exception(Exception e) {
					logger.log(Level.WARNING, "Failed to load areas list", e); //$NON-NLS-1$
						
					loadClientSecteurs(null);
				}
			};
			
			try {

				// If the request itself throws, the callback is killed and the cached sectors stay
				// as they were, because loadClientSecteurs is not called.
				CompletionComboAccessorClient.getInstance().findAllAsync(session, callback, XSecteur.type);
			} catch (Exception e) {
				logger.log(Level.WARNING, "Failed to load areas list", e); //$NON-NLS-1$
				
				callback.kill();
			}
		}
	}
	
	/**
	 * Logs the full list at INFO and the comma-joined ids, then replaces both cache structures;
	 * null leaves them empty.
	 */
	private void loadClientSecteurs(List<XSecteur> list) {
		if (logger.isLoggable(Level.INFO)) {
			logger.info(new StringBuilder("loading areas list \n").append(list).toString());
		}

		if (list != null) {
			JoinList joinList = new JoinList(","); //$NON-NLS-1$
			for (XSecteur s : list) {
				joinList.add(s.id);
			}
			Log.logOperation("RessourcePlugin.loadClientSecteurs", "list", joinList);
		} else {
			Log.logOperation("RessourcePlugin.loadClientSecteurs", "list", null);
		}

		secteurs.clear();
		idMapSecteur.clear();

		if (list != null) {
			// Sorts the received list in place, so the caller's list is reordered too.
			Collections.sort(list , comparatorDeleted);

			secteurs.addAll(list);
			for(XSecteur site : list) {
				// For duplicate ids the element later in sorted order wins in the map, while the
				// list keeps both.
				idMapSecteur.put(site.getId(), site);
			}
		}
	}
	
	public List<XSecteur> getSecteurs() {
		// Read-only view of the live list, so it reflects later reloads.
		return Collections.unmodifiableList(this.secteurs);
	}
	
	/**
	 * Null id returns null; a miss is logged with a stack trace only while a session exists.
	 */
	public XSecteur getSecteur(Integer idSecteur) {
		if (idSecteur == null) {
			return null;
		}
		
		XSecteur site = null;
		if (idSecteur != null) {
			site = idMapSecteur.get(idSecteur);
		}
		
		if (idSecteur != null && site == null && Application.get().getGlobalInstances().getSession() != null) {
			logger.log(Level.WARNING, new StringBuilder("Failed to get XSecteur for id ").append(idSecteur).append(". \n").append(Log.getPrintedStackTrace()).toString()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return site;
	}
	
	/**
	 * Keeps positions: ids [3, 99] with only 3 cached give [sector 3, null]; a null id in the list
	 * throws NullPointerException from the concurrent map.
	 */
	public List<XSecteur> getSecteurs(List<Integer> ids) {
		if (ids == null) {
			return null;
		}
		
		ArrayList<XSecteur> list = new ArrayList<XSecteur>(ids.size());
		for (Integer id : ids) {
			list.add(idMapSecteur.get(id));
		}
		
		return list;
	}
	
	/**
	 * Same flow as loadClientSecteur for tax definitions; the job label is two message strings
	 * joined by a space.
	 */
	private void loadClientTaxeDef() {
		XSession session = Application.get().getGlobalInstances().getSession();
		if (session == null) {
			loadClientTaxeDefs(null);
		} else {
			JobCallback callback = new JobCallback(new StringBuilder(String.valueOf(Messages.getString("CHARGEMENT"))).append(" ").append(Messages.getString("TAXE")).toString(), DefaultStatusHandler.getInstance()) { //$NON-NLS-1$
				public void responseReceived(ReturnObject response) {
					@SuppressWarnings("unchecked")
					List<XTaxeDef> list = (List<XTaxeDef>) response.getObj();
					loadClientTaxeDefs(list);
				}
				
				@Override
				public void exception(Exception e) {
					logger.log(Level.WARNING, "Failed to load taxeDef list", e); //$NON-NLS-1$
						
					loadClientTaxeDefs(null);
				}
			};
			
			try {

				// A failed request kills the callback and leaves the cached tax definitions
				// unchanged.
				CompletionComboAccessorClient.getInstance().findAllAsync(session, callback, XTaxeDef.type);
			} catch (Exception e) {
				logger.log(Level.WARNING, "Failed to load taxeDef list", e); //$NON-NLS-1$
				
				callback.kill();
			}
		}
	}
	
	/**
	 * Same replacement as loadClientSecteurs: in-place sort, then clear and refill both
	 * structures.
	 */
	private void loadClientTaxeDefs(List<XTaxeDef> list) {
		if (logger.isLoggable(Level.INFO)) {
			logger.info(new StringBuilder("loading taxeDef list \n").append(list).toString());
		}

		if (list != null) {
			JoinList joinList = new JoinList(","); //$NON-NLS-1$
			for (XTaxeDef s : list) {
				joinList.add(s.id);
			}
			Log.logOperation("RessourcePlugin.loadClientTaxeDefs", "list", joinList);
		} else {
			Log.logOperation("RessourcePlugin.loadClientTaxeDefs", "list", null);
		}
		
		taxeDefs.clear();
		idMapTaxeDef.clear();

		if (list != null) {
			Collections.sort(list , comparatorDeleted);

			taxeDefs.addAll(list);
			for(XTaxeDef site : list) {
				idMapTaxeDef.put(site.getId(), site);
			}
		}
	}
	
	public List<XTaxeDef> getTaxeDefs() {
		return Collections.unmodifiableList(this.taxeDefs);
	}
	
	/**
	 * Null id returns null; a miss is logged with a stack trace only while a session exists.
	 */
	public XTaxeDef getTaxeDef(Integer idTaxeDef) {
		if (idTaxeDef == null) {
			return null;
		}
		
		XTaxeDef site = null;
		if (idTaxeDef != null) {
			site = idMapTaxeDef.get(idTaxeDef);
		}
		
		if (idTaxeDef != null && site == null && Application.get().getGlobalInstances().getSession() != null) {
			logger.log(Level.WARNING, new StringBuilder("Failed to get XTaxeDef for id ").append(idTaxeDef).append(". \n").append(Log.getPrintedStackTrace()).toString()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return site;
	}
	
	/**
	 * Unknown ids give null entries at their positions, and a null ids list returns null.
	 */
	public List<XTaxeDef> getTaxeDefs(List<Integer> ids) {
		if (ids == null) {
			return null;
		}
		
		ArrayList<XTaxeDef> list = new ArrayList<XTaxeDef>(ids.size());
		for (Integer id : ids) {
			list.add(idMapTaxeDef.get(id));
		}
		
		return list;
	}

	/**
	 * Taken from ControlsPlugin when the class is initialized, until setDefaultStatusHandler
	 * replaces it.
	 */
	private static IStatusHandler statusHandler = ControlsPlugin.getDefaultStatusHandler();
	
	public static void setDefaultStatusHandler(IStatusHandler statusHandler) {
		// A null handler is rejected, so getDefaultStatusHandler returns null only if
		// ControlsPlugin supplied null.
		if (statusHandler == null) {
			throw new NullPointerException("statusHandler"); //$NON-NLS-1$
		}
		
		RessourcePlugin.statusHandler = statusHandler;
	}
	
	public static IStatusHandler getDefaultStatusHandler() {
		return statusHandler;
	}
}
