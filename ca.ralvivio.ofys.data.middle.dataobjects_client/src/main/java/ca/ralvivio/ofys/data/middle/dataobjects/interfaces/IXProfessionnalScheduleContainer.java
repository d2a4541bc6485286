/*
 * Holds a professional's schedule templates: editable lists of per-date and per-week appointment
 * templates, alongside an XBaseProfessionnal.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentWeekTemplate;

public interface IXProfessionnalScheduleContainer {
	IEditableDataObjectList<XAppointmentDateTemplate> getStatusAppointmentDateTemplate();
	IEditableDataObjectList<XAppointmentWeekTemplate> getStatusAppointmentWeekTemplate();
	XBaseProfessionnal getProfessionnal();
}
