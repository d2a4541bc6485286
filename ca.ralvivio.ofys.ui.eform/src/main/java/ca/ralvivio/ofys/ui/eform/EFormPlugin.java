/*
 * start builds both caches and requests a first load of each. stop clears the shared instance and
 * disposes the caches. Callers reach the caches through getDefault and the two getters, which
 * return null before start.
 */
package ca.ralvivio.ofys.ui.eform;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle. It owns the caches of the client's e-forms
 * and of the user's favourite e-forms; both reload by themselves on each session change, and a
 * first load starts here when a session already exists.
 */
public class EFormPlugin extends AbstractUIPlugin {

	private static final Logger logger = Logger.getLogger(EFormPlugin.class.getName());

	// The plug-in ID
	public static final String PLUGIN_ID = "ca.ralvivio.ofys.ui.eform"; //$NON-NLS-1$

	// The shared instance
	private static EFormPlugin plugin;

	private EFormCache formCache;

	private EFormFavCache formFavCache;

	/**
	 * The constructor
	 */
	public EFormPlugin() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set before the caches are created, so getDefault already returns this plugin if their
		// construction or first load asks for it.
		plugin = this;
		formCache = new EFormCache();
		formFavCache = new EFormFavCache();
		// A failed first load is logged and swallowed so the bundle still starts. The caches are
		// already assigned, so the getters return them either way.
		try {
			formCache.reload(false);
			formFavCache.reload(false);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to start loading the eform caches", e);
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared first, so getDefault returns null while the caches are disposed.
		plugin = null;
		// A start that threw before the caches were built leaves them null.
		if (formCache != null) {
			formCache.dispose();
		}
		if (formFavCache != null) {
			formFavCache.dispose();
		}
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static EFormPlugin getDefault() {
		return plugin;
	}

	public EFormCache getFormCache() {
		return formCache;
	}

	public EFormFavCache getFormFavCache() {
		return formFavCache;
	}
}
