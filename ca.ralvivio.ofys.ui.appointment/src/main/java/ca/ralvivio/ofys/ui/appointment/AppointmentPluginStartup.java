/*
 * Early-startup hook whose only action is printing a line to standard output.
 */
package ca.ralvivio.ofys.ui.appointment;

import org.eclipse.ui.IStartup;

public class AppointmentPluginStartup implements IStartup {

	public AppointmentPluginStartup() {
		super();
	}

	@Override
	public void earlyStartup() {

		System.out.println("AppointmentPluginStartup.earlyStartup()");
	}

}
