/*
 * Provides one shared drag-and-drop transfer whose payload is typed as XAppointmentWeekTemplate,
 * registered under the suffix "xappointmentweektemplate"; the instance is created lazily on the
 * first getInstance call.
 */
package ca.ralvivio.ofys.ui.controls.dnd;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentWeekTemplate;

public final class WeekTransfert extends StringTransfer<XAppointmentWeekTemplate> {
	private static WeekTransfert instance;
	
	public static WeekTransfert getInstance() {
		if(instance == null) {
			instance = new WeekTransfert();
		}
		return instance;
	}
	
	private WeekTransfert() {
		super("xappointmentweektemplate");
	}
}
