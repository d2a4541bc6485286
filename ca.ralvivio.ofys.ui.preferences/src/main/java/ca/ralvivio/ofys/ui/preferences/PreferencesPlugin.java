/*
 * OSGi bundle activator for the preferences module. The constructor records the shared instance.
 * start creates a PreferencesPluginController and registers it, together with a new
 * LocalUserPreferences, with the Application. The label lookups delegate to that controller, and
 * stop disposes it before the bundle stops.
 */
package ca.ralvivio.ofys.ui.preferences;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelResType;

import java.util.List;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class PreferencesPlugin extends AbstractUIPlugin {
	
	// The shared instance
	private static PreferencesPlugin plugin;
	
	private PreferencesPluginController preferencesPluginController ;
	
	/**
	 * The constructor
	 */
	public PreferencesPlugin() {
		// getDefault returns the most recently constructed instance, or null before any
		// construction.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		this.preferencesPluginController = new PreferencesPluginController(context) ;
		// The controller is registered only after super.start has completed.
		Application.get().setPreferencesPluginController(this.preferencesPluginController) ;
		Application.get().setLocalUserPreferences(new LocalUserPreferences()) ;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Disposing the controller removes its listeners before the base plugin stops.
		this.preferencesPluginController.dispose();
				
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static PreferencesPlugin getDefault() {
		return plugin;
	}

	
	
	public List<XLabelDef> findLabel(XLabelResType type){
		// Each label lookup delegates to the controller created in start, so start must have run
		// first.
		return preferencesPluginController.findLabel(type) ;
	}
	
	public XLabelDef getLabel(Integer id){
		return preferencesPluginController.getLabel(id) ;
	}
	
	public XLabelDef getLabelOrItsReplacement(Integer id){
		return preferencesPluginController.getLabelOrItsReplacement(id) ;
	}
	
	public XLabelDef getLabelReplacement(XLabelDef src){
		return preferencesPluginController.getLabelReplacement(src) ;
	}
	
	
}
