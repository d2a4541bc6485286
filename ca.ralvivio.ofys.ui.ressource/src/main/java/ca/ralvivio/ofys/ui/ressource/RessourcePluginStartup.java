/*
 * Eclipse early-startup hook whose only action is printing one line to standard output.
 */
package ca.ralvivio.ofys.ui.ressource;

import org.eclipse.ui.IStartup;

public class RessourcePluginStartup implements IStartup {

	public RessourcePluginStartup() {
	}

	@Override
	public void earlyStartup() {
		System.out.println("RessourcePlugin.earlyStartup()");
	}

}
