/*
 * Plug-in activator that keeps one shared instance and wires the DSQ controller into the
 * application when the plug-in starts. On start it creates a DSQPluginController, registers it
 * with the application and begins listening for session changes. When the session is new, missing
 * or has a different id from the last one seen, it clears the DSQ session state and re-enables DSQ
 * for the session. The per-session flag lives here, and every change to it is pushed to
 * DsqSourceProvider. isDsqEnabled combines that flag with the client preference read from the
 * current session.
 */
package ca.ralvivio.ofys.ui.dsq;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.util.GlobalInstancesAdapter;
import ca.ralvivio.ofys.data.dataaccess.util.GlobalInstancesListener;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.util.MiscUtil;

import java.lang.ref.WeakReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.services.ISourceProviderService;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class DSQPlugin extends AbstractUIPlugin {

	private static final Logger logger = Logger.getLogger(DSQPlugin.class.getPackage().getName());

	// The plug-in ID
	public static final String PLUGIN_ID = "ca.ralvivio.ofys.ui.dsq"; //$NON-NLS-1$

	// The shared instance
	private static DSQPlugin plugin;

	/**
	 * Session-level switch; it starts on and is set back to true whenever the session changes.
	 */
	private boolean dsqSessionEnabled = true;

	private GlobalInstancesListener sessionListener;
	/**
	 * Weak reference to the last session seen, used only to compare ids on the next change without
	 * keeping that session alive.
	 */
	private WeakReference<XSession> sessionRef;
	private DSQPluginController dsqPluginController;

	/**
	 * The constructor
	 */
	public DSQPlugin() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		System.out.println("DSQPlugin.start()");
		super.start(context);
		plugin = this;

		this.sessionListener = new GlobalInstancesAdapter() {

			@Override
			public void sessionChanged() {
				XSession session = Application.get().getGlobalInstances().getSession();
				boolean doit = false;
				// A reset happens when there is no earlier session to compare with, when the new
				// session is null, or when the ids differ; short-circuiting means the id
				// comparison runs only when both sessions exist.
				doit = doit || (DSQPlugin.this.sessionRef == null) || (DSQPlugin.this.sessionRef.get() == null);
				doit = doit || (session == null);
				doit = doit || !MiscUtil.areObjectsEquals(session.getId(), DSQPlugin.this.sessionRef.get().getId());
				if (doit) {
					Application.get().getDsqPluginController().clearDSQSession();
					Application.get().getDsqPluginController().setDsqEnabledForSession(true);
				}
				// The current session, even a null one, is remembered for the next comparison.
				DSQPlugin.this.sessionRef = new WeakReference<XSession>(session);
			}
		};

		// The controller must be registered before the listener is added, because sessionChanged
		// reaches it through Application.
		this.dsqPluginController = new DSQPluginController(this);
		Application.get().setDsqPluginController(this.dsqPluginController);

		Application.get().getGlobalInstances().addGlobalInstancesListener(this.sessionListener);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		plugin = null;

		// Removing the listener stops session changes from reaching a stopped plug-in.
		Application.get().getGlobalInstances().removeGlobalInstancesListener(this.sessionListener);
	}

	public BaseDSQAction getBaseDSQAction() {
		return this.dsqPluginController.getDsq();
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static DSQPlugin getDefault() {
		return plugin;
	}

	/**
	 * Retourne true si DSQ est actif pour la session
	 *
	 * @return
	 */
	public boolean isDsqEnabledForSession() {
		return this.dsqSessionEnabled;
	}

	public void setDsqEnabledForSession(boolean enabled) {
		this.dsqSessionEnabled = enabled;

		// The source provider is looked up through the workbench service and refreshed later on
		// the UI thread, so anything bound to DSQ_STATE is re-evaluated after this method returns.
		ISourceProviderService service = getWorkbench().getService(ISourceProviderService.class);
		final DsqSourceProvider dsqSourceProvider = (DsqSourceProvider)service.getSourceProvider(DsqSourceProvider.DSQ_STATE);
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				dsqSourceProvider.refresh();
			}
		});

	}

	/**
	 * Retourne true si DSQ est actif pour la session et le client
	 *
	 * @return
	 */
	public boolean isDsqEnabled() {
		return isDsqEnabledForSession() && isDsqEnabledForClient();
	}

	/**
	 * Retourne true si DSQ est actif pour le client
	 *
	 * @return
	 */
	public boolean isDsqEnabledForClient() {
		// Stays false when there is no session or when reading the client preference throws; a
		// throw is logged as a warning.
		boolean enabled = false;
		try {
			XSession session = Application.get().getGlobalInstances().getSession();
			if (session != null) {
				enabled = session.getClientPreferences().getIsDsqEnabled();
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Failed to get isDsqActive value. default to false.", e);
		}
		return enabled;
	}

}
