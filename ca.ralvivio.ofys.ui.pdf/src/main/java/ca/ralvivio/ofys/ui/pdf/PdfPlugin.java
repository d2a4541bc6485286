/*
 * Activator that records itself as the shared instance between start and stop; getDefault gives
 * null before start and after stop.
 */
package ca.ralvivio.ofys.ui.pdf;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle. SumatraPrintPdf finds SumatraPDF.exe at
 * the root of this bundle.
 */
public class PdfPlugin extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "ca.ralvivio.ofys.ui.pdf"; //$NON-NLS-1$

	// The shared instance
	private static PdfPlugin plugin;

	/**
	 * The constructor
	 */
	public PdfPlugin() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set after super.start returns, so getDefault never hands out a plugin whose start is
		// still in progress.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault already returns null while the bundle shuts
		// down.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static PdfPlugin getDefault() {
		return plugin;
	}
}
