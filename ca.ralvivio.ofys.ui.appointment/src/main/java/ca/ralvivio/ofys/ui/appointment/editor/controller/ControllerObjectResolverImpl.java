/*
 * Provides the appointment controller's lookups by reading them on each call from plugin
 * singletons. Professionals and their replacements come from PersonUiPlugin, and sites from
 * SitePlugin. Simplified patients come from PatientUtil, while appointment and period types,
 * template defaults, access checks and the default status handler come from AppointmentPlugin. The
 * class keeps no state, so every call returns whatever the plugins hold at that moment. The
 * convenience constructors of AppointmentMainController create one of these for their Controller.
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
import ca.ralvivio.ofys.ui.appointment.AppointmentPlugin;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.patient.PatientUtil;
import ca.ralvivio.ofys.ui.site.SitePlugin;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateRange;

import java.util.Collection;
import java.util.stream.Stream;

/**
 * Stateless, so separate instances behave the same and one can be shared.
 */
public class ControllerObjectResolverImpl implements IControllerObjectResolver {

    /**
     * Overloads look up replacing professionals for either a date range or a single date; the
     * stream comes straight from PersonUiPlugin.
     */
    @Override
    public Stream<XBaseProfessionnal> getWhoProfReplace(Integer professional, LocalDateRange range) {
        return PersonUiPlugin.getDefault().getWhoProfReplace(professional, range);
    }

    @Override
    public Stream<XBaseProfessionnal> getWhoProfReplace(Integer professionnal, LocalDate date) {
        return PersonUiPlugin.getDefault().getWhoProfReplace(professionnal, date);
    }

    @Override
    public XBaseProfessionnal getProfessionnal(Integer professional) {
        return PersonUiPlugin.getDefault().getBaseProfessionnal(professional);
    }

    @Override
    public XSite getSite(Integer idSite) {
        return SitePlugin.getDefault().getSite(idSite);
    }

    @Override
    public XSite getContextSite() {
        return SitePlugin.getDefault().getContextSite();
    }

    /**
     * Turns any EditableDataObject into an XPatient through PatientUtil, with no lookup through a
     * plugin.
     */
    @Override
    public XPatient getSimplePatient(EditableDataObject patient) {
        return PatientUtil.getSimplePatient(patient);
    }

    @Override
    public Collection<XAppointmentPeriodType> getPeriodTypes() {
        return AppointmentPlugin.getDefault().getPeriodTypes();
    }

    @Override
    public Collection<XAppointmentType> getAppointmentTypes() {
        return AppointmentPlugin.getDefault().getAppointmentTypes();
    }

    /**
     * The template scale and the start and end hours are read from AppointmentPlugin on every call
     * rather than cached, so later plugin changes show up at once.
     */
    @Override
    public int getDefaultTemplateScale() {
        return AppointmentPlugin.getDefault().getDefaultTemplateScale();
    }

    @Override
    public int getDefaultTemplateEndHour() {
        return AppointmentPlugin.getDefault().getDefaultTemplateEndHour();
    }

    @Override
    public int getDefaultTemplateStartHour() {
        return AppointmentPlugin.getDefault().getDefaultTemplateStartHour();
    }

    @Override
    public XAppointmentType getDefaultAppointmentType() {
        return AppointmentPlugin.getDefault().getDefaultAppointmentType();
    }

    @Override
    public XAppointmentPeriodType getDefaultAppointmentPeriodType() {
        return AppointmentPlugin.getDefault().getDefaultAppointmentPeriodType();
    }

    /**
     * The access decision belongs wholly to AppointmentPlugin;
     * AppointmentMainController.canSeeAndModifyAppointment reaches it through the controller.
     */
    @Override
    public boolean canSeeAndModifyAppointment(IAppointment appointment) {
        return AppointmentPlugin.getDefault().canSeeAndModifyAppointment(appointment);
    }

    @Override
    public XAppointmentPeriodType getPeriodType(Integer appointmentPeriodType) {
        return AppointmentPlugin.getDefault().getPeriodType(appointmentPeriodType);
    }

    /**
     * Calls a static method on AppointmentPlugin, unlike the other lookups, which go through
     * getDefault().
     */
    @Override
    public IStatusHandler getDefaultStatusHandler() {
        return AppointmentPlugin.getDefaultStatusHandler();
    }

    @Override
    public XAppointmentType getAppointmentType(Integer id) {
        return AppointmentPlugin.getDefault().getAppointmentType(id);
    }

}
