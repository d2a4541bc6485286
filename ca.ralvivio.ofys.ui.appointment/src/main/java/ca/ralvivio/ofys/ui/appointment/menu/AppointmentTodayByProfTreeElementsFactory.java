/*
 * Creates the tree elements for today's appointments of the professional tied to the session. The
 * configuration element's "class" attribute must name ListTodayAppointments, in which case a list
 * holding that one element is returned; any other name throws a RuntimeException. With no session
 * or no session professional, the method returns null instead of a list.
 */
package ca.ralvivio.ofys.ui.appointment.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElementsFactory;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class AppointmentTodayByProfTreeElementsFactory implements
		ITreeElementsFactory {

	@Override
	public List<? extends ITreeElements> newITreeElements(
			final ITreeElements parent, final IConfigurationElement element) {

		XSession session = Application.get().getGlobalInstances().getSession();
		if (session != null) {
			XBaseProfessionnal baseProfessionnal = PersonUiPlugin.getDefault().getSessionProfessionnal();
			if (baseProfessionnal != null) {
				String className = element.getAttribute("class");
				// The comparison is with the fully qualified class name, so a short or differently
				// packaged name in the configuration is rejected.
				if (className.equals(ListTodayAppointments.class.getName())) {
					return Arrays.asList(new ListTodayAppointments[] { new ListTodayAppointments(parent, baseProfessionnal) });
				} else {
					throw new RuntimeException("unsuppored class tag " + className);
				}
			}
		}
		return null;
	}

}
