/*
 * Early-startup hook that only prints a trace line to standard output.
 */
package ca.ralvivio.ofys.ui.site;

import org.eclipse.ui.IStartup;

public class SitePluginStartup implements IStartup {

	@Override
	public void earlyStartup() {
		System.out.println("SitePluginStartup.earlyStartup()");
	}

}
