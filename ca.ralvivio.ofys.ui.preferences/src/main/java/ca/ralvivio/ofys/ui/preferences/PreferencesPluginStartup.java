/*
 * Early-startup hook that only prints a trace line to standard output.
 */
package ca.ralvivio.ofys.ui.preferences;

import org.eclipse.ui.IStartup;

public class PreferencesPluginStartup implements IStartup {

	@Override
	public void earlyStartup() {
		System.out.println("PreferencesPluginStartup.earlyStartup()") ;	
	}

}
