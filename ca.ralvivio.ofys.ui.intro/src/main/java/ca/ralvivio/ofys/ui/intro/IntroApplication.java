package ca.ralvivio.ofys.ui.intro;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.SWT;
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
		dropKeysHandedBack(display);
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

	/**
	 * A key that the page of a browser (WebKit) leaves unhandled is handed back once the page has
	 * answered and reaches SWT a second time as the same event (same time): a workbench key such as
	 * Ctrl+S would run twice. Added before the workbench's key filter, this one stops the second.
	 */
	static void dropKeysHandedBack(final Display display) {
		final int[] lastKey = new int[3];
		display.addFilter(SWT.KeyDown, e -> {
			if (e.time != 0 && e.time == lastKey[0] && e.keyCode == lastKey[1] && e.stateMask == lastKey[2]) {
				e.type = SWT.None;
			}
			lastKey[0] = e.time;
			lastKey[1] = e.keyCode;
			lastKey[2] = e.stateMask;
		});
	}

	@Override
	public void stop() {
	}
}
