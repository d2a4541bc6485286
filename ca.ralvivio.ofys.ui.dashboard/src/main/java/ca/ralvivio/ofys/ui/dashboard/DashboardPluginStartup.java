package ca.ralvivio.ofys.ui.dashboard;

import org.eclipse.ui.IStartup;

public class DashboardPluginStartup implements IStartup {

	public DashboardPluginStartup() {
		
	}

	@Override
	public void earlyStartup() {
		System.out.println("DashboardPluginStartup.earlyStartup()");
		// The result is ignored and may be null here; only the side effect matters.
		DashboardPlugin.getDefault(); //we need this to start the class...
	}


}
