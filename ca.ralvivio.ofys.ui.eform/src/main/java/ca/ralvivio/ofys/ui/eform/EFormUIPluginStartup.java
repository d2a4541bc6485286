/*
 * Early-startup hook that prints a trace line and calls EFormPlugin.getDefault().
 */
package ca.ralvivio.ofys.ui.eform;

import org.eclipse.ui.IStartup;

public class EFormUIPluginStartup implements IStartup {

	@Override
	public void earlyStartup() {
		System.out.println("EFormUIPluginStartup.earlyStartup()");
		EFormPlugin.getDefault();
	}

}
