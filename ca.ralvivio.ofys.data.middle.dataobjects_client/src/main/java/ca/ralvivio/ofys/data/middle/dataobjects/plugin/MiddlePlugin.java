/*
 * Eclipse plug-in activator that keeps a static reference to its own instance and the OSGi bundle
 * context it was started with. Other code reaches that context through
 * getInstance().getBundleContext().
 */
package ca.ralvivio.ofys.data.middle.dataobjects.plugin;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class MiddlePlugin extends Plugin
{
    
    // The shared instance
    private static MiddlePlugin      _instance;

    // The Context
    private BundleContext            context;

    /**
     * Create the plugin and register it as the shared instance
     */
    public MiddlePlugin() {
        super();
        // The instance is published from the constructor, before start runs, so getInstance can
        // already return it while getBundleContext still returns null.
        _instance = this;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        System.out.println("MiddlePlugin.start()");
        this.context = context;
        super.start(context);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        System.out.println("MiddlePlugin.stop()");
        super.stop(context);
        // After stop, getInstance returns null, but the context field still holds the context
        // passed to start.
        _instance = null;
    }

    public BundleContext getBundleContext() {
        return context;
    }

    /**
     * Returns the shared instance.
     */

    public static MiddlePlugin getInstance() {
        return _instance;
    }

}
