/*
 * Callback interface whose one method receives each XAppointmentChangedEvent.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.listeners;

import java.util.EventListener;

public interface XAppointmentListener extends EventListener {
	void xAppointmentChanged( XAppointmentChangedEvent event);
}
