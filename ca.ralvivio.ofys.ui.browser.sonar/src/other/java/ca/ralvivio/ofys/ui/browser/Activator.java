/*
 * Bundle activator that starts the embedded Jetty server through HtmlBrowserTools when the bundle
 * starts and stops it when the bundle stops. It keeps itself as the shared instance in between, so
 * getDefault returns null before start and after stop.
 */
package ca.ralvivio.ofys.ui.browser;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {
    public static final String PLUGIN_ID = "ca.ralvivio.ofys.ui.browser";

    // The shared instance
    private static Activator plugin;

    public Activator() {
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;

        HtmlBrowserTools.startJetty(context);
    }

    public void restartJetty() {
        HtmlBrowserTools.stopJetty();
        HtmlBrowserTools.startJetty(getBundle().getBundleContext());
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Jetty is stopped first, while the bundle is still fully active.
        HtmlBrowserTools.stopJetty();
        super.stop(context);
        plugin = null;
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static Activator getDefault() {
        return plugin;
    }
}
