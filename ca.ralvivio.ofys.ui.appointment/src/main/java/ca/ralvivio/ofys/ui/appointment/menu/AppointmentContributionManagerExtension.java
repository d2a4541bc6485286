/*
 * Adds a button for opening appointments to a toolbar, but only while a session is open and its
 * user holds the APPOINTMENT right. The button is an OpenAppointmentAction built from the
 * professionals the appointment plugin knows about. Any other kind of contribution manager gets
 * nothing.
 */
package ca.ralvivio.ofys.ui.appointment.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.ui.appointment.AppointmentPlugin;
import ca.ralvivio.ofys.ui.controls.IContributionManagerExtension;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;

public class AppointmentContributionManagerExtension implements
		IContributionManagerExtension {

	@Override
	public void contribute(final IContributionManager manager) {
		XSession session = Application.get().getGlobalInstances().getSession();
		if (session != null && Application.get().getGlobalInstances().hasRight(XRight.APPOINTMENT)) {
			// Only toolbar managers take the action; for a menu or other manager, contribute
			// returns without adding anything.
			if (manager instanceof IToolBarManager && Application.get().getGlobalInstances().getSession() != null) {
				final OpenAppointmentAction openAppointmentAction = new OpenAppointmentAction(
						AppointmentPlugin.getDefault().getProfessionnals());
				((IToolBarManager) manager).add(openAppointmentAction);
			} 
		}
		
	}

}
