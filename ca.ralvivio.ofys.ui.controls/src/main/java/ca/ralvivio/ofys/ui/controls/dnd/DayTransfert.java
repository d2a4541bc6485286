/*
 * Provides one shared drag-and-drop transfer whose payload is typed as XAppointmentDateTemplate,
 * registered under the suffix "xappointmentdatetemplate"; the instance is created lazily on the
 * first getInstance call.
 */
package ca.ralvivio.ofys.ui.controls.dnd;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;

public final class DayTransfert extends StringTransfer<XAppointmentDateTemplate> {
	private static DayTransfert instance;
	
	public static DayTransfert getInstance() {
		if(instance == null) {
			instance = new DayTransfert();
		}
		return instance;
	}
	
	private DayTransfert() {
		super("xappointmentdatetemplate");
	}
}
