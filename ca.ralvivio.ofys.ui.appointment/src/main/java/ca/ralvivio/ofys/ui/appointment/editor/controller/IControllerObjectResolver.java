/*
 * Declares the lookups an implementation must supply: a professional by id, and who replaces a
 * professional over a date range or on one date; sites by id or from context; a patient built from
 * an editable object; and period and appointment types by id, as collections, or as defaults. It
 * also declares the default template start hour, end hour and scale, a check on whether an
 * appointment can be seen and modified, and a default status handler. Only signatures are given,
 * so behaviour for null or unknown ids is left to each implementation.
 */
package ca.ralvivio.ofys.ui.appointment.editor.controller;

import ca.ralvivio.ofys.data.dataaccess.callback.IStatusHandler;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriodType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentType;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateRange;

import java.util.Collection;
import java.util.stream.Stream;

public interface IControllerObjectResolver {

	Stream<XBaseProfessionnal> getWhoProfReplace(Integer professionalId, LocalDateRange range);
	Stream<XBaseProfessionnal> getWhoProfReplace(Integer professionalId, LocalDate appDate);
	XBaseProfessionnal getProfessionnal(Integer professionnalId);
	XSite getSite(Integer businessId);
	XSite getContextSite();
	XPatient getSimplePatient(EditableDataObject simplePatient);
	Collection<XAppointmentPeriodType> getPeriodTypes();
	Collection<XAppointmentType> getAppointmentTypes();
	int getDefaultTemplateScale();
	int getDefaultTemplateEndHour();
	int getDefaultTemplateStartHour();
	XAppointmentType getDefaultAppointmentType();
	XAppointmentPeriodType getDefaultAppointmentPeriodType();
	boolean canSeeAndModifyAppointment(IAppointment date);
	XAppointmentPeriodType getPeriodType(Integer periodTypeId);
	XAppointmentType getAppointmentType(Integer appTypeId);
	IStatusHandler getDefaultStatusHandler();

		
}
