package ca.ralvivio.ofys.ui.intro;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public class IntroApplication implements IApplication {
	 private static final Logger logger = Logger.getLogger(IntroApplication.class.getName());
	 
	@Override
	public Object start(IApplicationContext context) throws Exception {
		// The classes load from the core bundle, so loading this one does not activate IntroPlugin:
		// start it here, on the main thread, before the workbench.
		Platform.getBundle(IntroPlugin.PLUGIN_ID).start(Bundle.START_TRANSIENT);
		// The default must be set before the workbench reads the preference.
		PlatformUI.getPreferenceStore().setDefault("KEY_CONFIGURATION_ID", "ca.ralvivio.dossier.dossierConfiguration");
	    Display display = PlatformUI.createDisplay();
		try {
			// Only RETURN_RESTART maps to a restart. Any other code, and any exception, exits
			// normally.
			int code = PlatformUI.createAndRunWorkbench(display, new IntroAdvisor());
			return (code == PlatformUI.RETURN_RESTART) ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error", e);
			return IApplication.EXIT_OK;
		} finally {
			// The display is disposed on every path.
			if (display != null) {
				display.dispose();
			}
		}
	}

	@Override
	public void stop() {
	}
}
