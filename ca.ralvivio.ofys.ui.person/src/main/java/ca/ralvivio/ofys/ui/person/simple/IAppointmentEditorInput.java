/*
 * Gives access to the appointment being edited and receives the patient after it changes.
 */
package ca.ralvivio.ofys.ui.person.simple;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ISimplePatient;

public interface IAppointmentEditorInput {
	XAppointment getAppointment();
	void patientModified(ISimplePatient pt);
	
}
