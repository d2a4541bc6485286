/*
 * Forwards every appointment-editor operation to one inner Controller, so callers work with this
 * object while the controller holds all the state. The constructors do the real setup, in a fixed
 * order. First they pick a current date, using today when none is given. They then take the week
 * bounds from day-of-week 1 and 7 of that date and initialise the Model block for those bounds and
 * the professional. Only then do they build the Controller on that model and set its calendar
 * dates. Several methods cast IAppointment to XAppointment before forwarding.
 */
package ca.ralvivio.ofys.ui.appointment.editor.controller;

import ca.ralvivio.ofys.data.dataaccess.callback.IStatusHandler;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IVisualAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriod;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriodType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentWeekTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XBaseAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecall;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XReservedAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.ui.appointment.editor.model2.Model;
import ca.ralvivio.ofys.ui.controls.IUserInteractionHelper;
import ca.ralvivio.util1.date.LocalDate;

import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Declared final and holds no state other than the delegate, so any behaviour change belongs in
 * Controller rather than in a subclass here.
 */
public final class AppointmentMainController {

    /**
     * Used only by finalize, at FINE level.
     */
    private static final Logger logger = Logger.getLogger(AppointmentMainController.class.getName());

    /**
     * Assigned exactly once by each constructor, which otherwise throws, so every other method can
     * dereference it without a null check.
     */
    private final Controller controller;

    /**
     * Uses the caller's model and resolver as given, unlike the other two constructors, which use
     * Model.getInstance() and a new ControllerObjectResolverImpl. A null id throws
     * IllegalArgumentException, while a null professional throws NullPointerException.
     */
    public AppointmentMainController(final String id, final LocalDate initialCurrentDate,
            final Integer initialCurrentProfessional, final IUserInteractionHelper helper,
            final IControllerObjectResolver objectResolver, Model model) {
        if (id == null) {
            throw new IllegalArgumentException("id");
        }
        if (initialCurrentProfessional == null) {
            throw new NullPointerException("initialCurrentProfessional");
        }
        // A null date is allowed and falls back to LocalDate.today(), so the editor opens on the
        // current week.
        LocalDate initialCurrentDate2;
        if (initialCurrentDate == null) {
            initialCurrentDate2 = LocalDate.today();
        } else {
            initialCurrentDate2 = initialCurrentDate;
        }

        // Both bounds come from the same date, so start and end enclose the week that contains the
        // current date, and the model and controller receive identical values.
        final LocalDate startTemplateDate = initialCurrentDate2.withDayOfWeek(1);
        final LocalDate endTemplateDate = initialCurrentDate2.withDayOfWeek(7);

        // The model must be scoped to this block before the Controller is constructed on it;
        // building the controller first would hand it a model not yet set to this week and
        // professional.
        model.initBlock(startTemplateDate, endTemplateDate, initialCurrentProfessional);

        this.controller = new Controller(id, model, startTemplateDate,
                endTemplateDate, initialCurrentProfessional, helper, objectResolver);

        // Runs last because it needs the finished controller; the single-date overload lets the
        // controller work out the calendar dates from one day.
        this.controller.setCurrentCalendarDates(initialCurrentDate2);

    }

    /**
     * Same checks and steps as the first constructor, but it takes the shared model from
     * Model.getInstance() and resolves objects through a new ControllerObjectResolverImpl backed
     * by the plugins.
     */
    public AppointmentMainController(final String id, final LocalDate initialCurrentDate,
            final Integer initialCurrentProfessional, final IUserInteractionHelper helper) {
        if (id == null) {
            throw new IllegalArgumentException("id");
        }
        if (initialCurrentProfessional == null) {
            throw new NullPointerException("initialCurrentProfessional");
        }
        LocalDate initialCurrentDate2;
        if (initialCurrentDate == null) {
            initialCurrentDate2 = LocalDate.today();
        } else {
            initialCurrentDate2 = initialCurrentDate;
        }

        final LocalDate startTemplateDate = initialCurrentDate2.withDayOfWeek(1);
        final LocalDate endTemplateDate = initialCurrentDate2.withDayOfWeek(7);

        // Shared model instance: initBlock below re-scopes it for this week and professional.
        Model model = Model.getInstance();

        model.initBlock(startTemplateDate, endTemplateDate, initialCurrentProfessional);

        IControllerObjectResolver objectResolver = new ControllerObjectResolverImpl();

        this.controller = new Controller(id, model, startTemplateDate,
                endTemplateDate, initialCurrentProfessional, helper, objectResolver);

        this.controller.setCurrentCalendarDates(initialCurrentDate2);

    }

    /**
     * Opens the editor positioned on an existing appointment, taking the date, professional and
     * times from it. If either argument is null it throws an IllegalArgumentException with no
     * message, so a null id and a null appointment cannot be told apart here.
     */
    public AppointmentMainController(final String id, final IAppointment initialCurrentAppointment,
            final IUserInteractionHelper helper) {
        if ((id != null) && (initialCurrentAppointment != null)) {

            LocalDate initialAppointmentDate = initialCurrentAppointment.getDate();

            final LocalDate startTemplateDate = initialAppointmentDate.withDayOfWeek(1);
            // The end bound is taken from startTemplateDate, not from the appointment date as in
            // the other constructors.
            final LocalDate endTemplateDate = startTemplateDate.withDayOfWeek(7);

            // The professional comes from the appointment, so no null check is done here, unlike
            // the other constructors.
            Integer initialCurrentProfessional = initialCurrentAppointment.getIdProfessional();

            Model model = Model.getInstance();

            model.initBlock(startTemplateDate, endTemplateDate, initialCurrentProfessional);

            IControllerObjectResolver objectResolver = new ControllerObjectResolverImpl();

            this.controller = new Controller(id, model, startTemplateDate,
                    endTemplateDate, initialCurrentProfessional, helper, objectResolver);

            // Start and end times are set before the calendar dates, and the appointment's Number
            // times are narrowed with intValue.
            this.controller.setCurrentStartTime(initialCurrentAppointment.getStartTime().intValue());
            this.controller.setCurrentEndTime(initialCurrentAppointment.getEndTime().intValue());
            this.controller.setCurrentCalendarDates(initialAppointmentDate);

            // Looks up the controller's own XAppointmentDate for the appointment's day; this needs
            // the calendar dates set on the line above.
            final XAppointmentDate initialAppointmentDateObject = this.controller
                    .getAppointmentDate(initialCurrentAppointment.getDate());

            // Finds the controller's XAppointment with the same start and end times, passed as
            // short values. It is this instance, not the caller's object, that becomes current, so
            // later edits act on the controller's copy.
            final XAppointment initialAppointment = this.controller.getAppointment(
                    initialAppointmentDateObject, initialCurrentAppointment.getStartTime().shortValue(),
                    initialCurrentAppointment.getEndTime().shortValue());

            this.controller.setCurrentAppointment(initialAppointment);
        } else {
            throw new IllegalArgumentException();
        }

    }

    /**
     * Listeners are kept by the controller; remove them with removeListener when done.
     */
    public void addListener(final AppointmentControllerListener listener) {
        this.controller.addListener(listener);
    }

    /**
     * Applies a day template to one date; assignWeek below does the same for the whole week that
     * contains the given date.
     */
    public void assignDay(final XAppointmentDateTemplate dateTemplate, final LocalDate date) {
        this.controller.assignDay(dateTemplate, date);
    }

    public void assignWeek(final XAppointmentWeekTemplate weekTemplate, final LocalDate dateInTheWeek) {
        this.controller.assignWeek(weekTemplate, dateInTheWeek);

    }

    public void baseAppointmentDatesChanged() {
        this.controller.baseAppointmentDatesChanged();
    }

    /**
     * dayOfWeek chooses the slot in the week template that receives the copy of the day template.
     */
    public void copyDateTemplateToWeekTemplate(final XAppointmentDateTemplate dateTemplate,
            final XAppointmentWeekTemplate weekTemplate, final int dayOfWeek) {
        this.controller.copyDateTemplateToWeekTemplate(dateTemplate, weekTemplate, dayOfWeek);
    }

    public XAppointmentDateTemplate createNewAppointmentDateTemplate() {
        return this.controller.createNewAppointmentDateTemplate();
    }

    public XAppointmentDateTemplate createNewAppointmentDateTemplateInWeekTemplate(final int dayOfWeek,
            final XAppointmentWeekTemplate weekTemplate) {
        return this.controller.createNewAppointmentDateTemplateInWeekTemplate(dayOfWeek, weekTemplate);
    }

    /**
     * length is forwarded unchanged; how it becomes start and end times is decided by the
     * controller.
     */
    public XAppointment createNewAppointment(final int length) {
        return this.controller.createNewAppointment(length);
    }

    public XAppointmentWeekTemplate createNewAppointmentWeekTemplate() {
        return this.controller.createNewAppointmentWeekTemplate();
    }

    /**
     * Single-date and collection overloads both delegate; the collection form lets the controller
     * handle several dates in one call.
     */
    public void deleteAppointmentDate(final LocalDate date) {
        this.controller.deleteAppointmentDate(date);
    }

    public void deleteAppointmentDate(final Collection<LocalDate> dates) {
        this.controller.deleteAppointmentDate(dates);
    }

    /**
     * Unlike deleteAppointmentDate, this takes a List and closes the dates instead of deleting
     * them.
     */
    public void closeAppointmentDate(List<LocalDate> selectedDates) {
        this.controller.closeAppointmentDate(selectedDates);
    }

    public void deleteDateTemplate(final XAppointmentDateTemplate dateTemplate) {
        this.controller.deleteDateTemplate(dateTemplate);
    }

    /**
     * This overload also names the week template and day slot the day template belongs to.
     */
    public void deleteDateTemplate(final XAppointmentDateTemplate dateTemplate,
            final XAppointmentWeekTemplate baseWeek, final int dayOfWeek) {
        this.controller.deleteDateTemplate(dateTemplate, baseWeek, dayOfWeek);
    }

    public void deleteWeekTemplate(final XAppointmentWeekTemplate weekTemplate) {
        this.controller.deleteWeekTemplate(weekTemplate);
    }

    /**
     * After this, isDisposed reports the controller's disposed state.
     */
    public void dispose() {
        this.controller.dispose();
    }

    public IAppointment getAppointment(final XAppointmentDate date, final int startTime, final int endTime) {
        return this.controller.getAppointment(date, startTime, endTime);
    }

    public XAppointmentDate getAppointmentDate(final LocalDate date) {
        return this.controller.getAppointmentDate(date);
    }

    public List<XAppointmentDateTemplate> getAppointmentDateTemplateList() {
        return this.controller.getAppointmentDateTemplateList();
    }

    public List<XAppointmentWeekTemplate> getAppointmentWeekTemplateList() {
        return this.controller.getAppointmentWeekTemplateList();
    }

    public XBaseAppointmentDate getBaseAppointmentDate(final LocalDate date) {
        return this.controller.getBaseAppointmentDate(date);
    }

    /**
     * The two cache checks let callers tell whether a date is already loaded before asking for it
     * with getAppointmentDate or getBaseAppointmentDate.
     */
    public boolean isAppointmentDateInCache(final LocalDate date) {
        return this.controller.isAppointmentDateInCache(date);
    }

    public boolean isBaseAppointmentDateInCache(final LocalDate date) {
        return this.controller.isBaseAppointmentDateInCache(date);
    }

    public IAppointment getCurrentAppointment() {
        return this.controller.getCurrentAppointment();
    }

    public XReservedAppointment getCurrentReservedAppointment() {
        return this.controller.getCurrentReservedAppointment();
    }

    public LocalDate getCurrentCalendarDate() {
        return this.controller.getCurrentCalendarDate();
    }

    /**
     * Combines two wrapper calls: it resolves the current calendar date to its XAppointmentDate
     * through getAppointmentDate.
     */
    public XAppointmentDate getCurrentAppointmentDate() {
        return this.getAppointmentDate(this.getCurrentCalendarDate());
    }

    public List<LocalDate> getCurrentCalendarDates() {
        return this.controller.getCurrentCalendarDates();
    }

    public XAppointmentDateTemplate getCurrentDateTemplate() {
        return this.controller.getCurrentDateTemplate();
    }

    public Integer getCurrentEndTime() {
        return this.controller.getCurrentEndTime();
    }

    public XAppointmentPeriod getCurrentPeriod() {
        return this.controller.getCurrentPeriod();
    }

    public XBaseProfessionnal getCurrentProfessional() {
        return this.controller.getCurrentProfessional();
    }

    public Integer getCurrentStartTime() {
        return this.controller.getCurrentStartTime();
    }

    public boolean isUsable() {
        return this.controller.isUsable();
    }

    public XAppointmentWeekTemplate getCurrentWeekTemplate() {
        return this.controller.getCurrentWeekTemplate();
    }

    /**
     * Getter names mirror the controller's constant-style names and are kept as they stand.
     */
    public XAppointmentPeriodType getDEFAULT_APPOINTMENT_PERIOD_TYPE() {
        return this.controller.getDEFAULT_APPOINTMENT_PERIOD_TYPE();
    }

    public XAppointmentType getDEFAULT_APPOINTMENT_TYPE() {
        return this.controller.getDEFAULT_APPOINTMENT_TYPE();
    }

    public boolean isAppointmentWithinPeriod(final XAppointment appointment, final XAppointmentPeriod period) {
        return this.controller.isAppointmentWithinPeriod(appointment, period);
    }

    public boolean canPaste() {
        return this.controller.canPaste();
    }

    public void cancelCopyOrCut() {
        this.controller.cancelCopyOrCut();
    }

    /**
     * cut and copy record the appointment in the controller; canPaste, paste and cancelCopyOrCut
     * then act on that recorded state.
     */
    public void cut(IAppointment object) {
        this.controller.cut(object);
    }

    public void copy(IAppointment object) {
        this.controller.copy(object);
    }

    /**
     * @param helper the helper used if we need information about the client
     */
    public void paste(IUserInteractionHelper helper) {
        this.controller.paste(helper);
    }

    /**
     * Forwards to the controller's pasteRecall and returns its boolean array unchanged.
     */
    public boolean[] pasteFromRecall(final XPatientRecall recall) {
        return this.controller.pasteRecall(recall);
    }

    public void moveDateTemplateWithinWeekTemplate(XAppointmentWeekTemplate weekTemplate, int fromDayOfWeek,
            int toDayOfWeek) {
        this.controller.moveDateTemplateWithinWeekTemplate(weekTemplate, fromDayOfWeek,
                toDayOfWeek);
    }

    public void removeListener(final AppointmentControllerListener listener) {
        this.controller.removeListener(listener);
    }

    /**
     * Returns the controller's IStatus so callers can inspect the outcome of extending the
     * reservation.
     */
    public IStatus extendsReservation(XObjectContainer2 reservation) {
        return this.controller.extendsReservation(reservation);
    }

    public IStatus saveAll() {
        return this.controller.saveAll();
    }

    /**
     * forceWarning and the status handler go straight to the controller; the no-argument saveAll
     * leaves those choices to it.
     */
    public IStatus saveAll(boolean forceWarning, IStatusHandler helper) {
        return this.controller.saveAll(forceWarning, helper);
    }

    /**
     * The cast means only XAppointment instances are accepted; any other IAppointment
     * implementation raises ClassCastException here.
     */
    public void setCurrentAppointment(IAppointment appointment) {
        this.controller.setCurrentAppointment((XAppointment) appointment);
    }

    public void setCurrentReservedAppointment(final XReservedAppointment appointment) {
        this.controller.setCurrentReservedAppointment(appointment);
    }

    /**
     * A list sets the dates directly, while the single-date overload lets the controller derive
     * them from one day.
     */
    public void setCurrentCalendarDates(final List<LocalDate> dates) {
        this.controller.setCurrentCalendarDates(dates);
    }

    public void setCurrentCalendarDates(final LocalDate dateInTheWeek) {
        this.controller.setCurrentCalendarDates(dateInTheWeek);
    }

    /**
     * The clone flag is passed through, so whether the template is copied before it becomes
     * current is decided by the controller.
     */
    public void setCurrentDateTemplate(final XAppointmentDateTemplate dateTemplate, final boolean clone) {
        this.controller.setCurrentDateTemplate(dateTemplate, clone);
    }

    public void setCurrentEndTime(final Integer time) {
        this.controller.setCurrentEndTime(time);
    }

    public void setCurrentPeriod(final XAppointmentPeriod period) {
        this.controller.setCurrentPeriod(period);
    }

    /**
     * Overloads take either an id or an XBaseProfessionnal; both forward to the matching
     * controller method.
     */
    public void setCurrentProfessional(final Integer professionnal) {
        this.controller.setCurrentProfessional(professionnal);
    }

    public void setCurrentProfessional(final XBaseProfessionnal professionnal) {
        this.controller.setCurrentProfessional(professionnal);
    }

    public void clearCurrents() {
        this.controller.clearCurrents();
    }

    /**
     * Sets the week template, day template and period in a single call.
     */
    public void setCurrents(final XAppointmentWeekTemplate weekTemplate, final XAppointmentDateTemplate dateTemplate,
            final XAppointmentPeriod period) {
        this.controller.setCurrents(weekTemplate, dateTemplate, period);
    }

    public void setCurrentStartTime(final Integer time) {
        this.controller.setCurrentStartTime(time);
    }

    /**
     * Returns the same list as getAppointmentDateTemplateList, typed as the EditableDataObjectList
     * the controller returns.
     */
    public EditableDataObjectList<XAppointmentDateTemplate> getLstAppointmentDateTemplate() {
        return this.controller.getAppointmentDateTemplateList();
    }

    public Collection<XAppointmentPeriodType> getLstAppointmentPeriodType() {
        return this.controller.getLstAppointmentPeriodType();
    }

    public Collection<XAppointmentType> getLstAppointmentType() {
        return this.controller.getLstAppointmentType();
    }

    /**
     * Same list as getAppointmentWeekTemplateList, with the editable type.
     */
    public EditableDataObjectList<XAppointmentWeekTemplate> getLstAppointmentWeekTemplate() {
        return this.controller.getAppointmentWeekTemplateList();
    }

    public Collection<XBaseProfessionnal> getLstProfessional() {
        return this.controller.getLstProfessional();
    }

    public Collection<XPersonGroup> getLstPersonGroup() {
        return this.controller.getLstPersonGroup();
    }

    /**
     * Passes the controller's current calendar dates as the starting position, so callers supply
     * only the new dates.
     */
    public void moveAppointmentDateCursor(final List<LocalDate> dates) {
        this.controller.moveAppointmentDateCursor(this.controller.getCurrentCalendarDates(), dates);
    }

    /**
     * Base dates move by an explicit start and end range rather than by a list of days.
     */
    public void moveBaseAppointmentDateCursor(final LocalDate currentStart, final LocalDate currentEnd) {
        this.controller.moveBaseAppointmentDateCursor(currentStart, currentEnd);
    }

    public void deletePeriod(final XAppointmentPeriod period) {
        this.controller.deletePeriod(period);
    }

    public void closePeriod(final XAppointmentPeriod period) {
        this.controller.closePeriod(period);
    }

    /**
     * These two flags set how far the controller moves the base-date and date cursors: by month
     * and by week.
     */
    public void setMoveBaseAppointmentDateMonth(final boolean moveBaseAppointmentDateMonth) {
        this.controller.setMoveBaseAppointmentDateMonth(moveBaseAppointmentDateMonth);
    }

    public void setMoveAppointmentDateWeek(final boolean moveAppointmentDateWeek) {
        this.controller.setMoveAppointmentDateWeek(moveAppointmentDateWeek);
    }

    /**
     * The same XAppointment cast applies here and in undeleteAppointment, the status and note
     * setters, setEndTime, setTimes and moveApppointmentToApppointmentDate.
     */
    public void deleteAppointment(final IAppointment appointment) {
        this.controller.deleteAppointment((XAppointment) appointment);
    }

    public void undeleteAppointment(IAppointment appointment) {
        this.controller.undeleteAppointment((XAppointment) appointment);
    }

    /**
     * Package-private so code in this package can reach the delegate directly.
     */
    Controller getController() {
        return this.controller;
    }

    /**
     * Only logs at FINE level and then calls the superclass; it does not dispose the controller,
     * so callers must call dispose themselves.
     */
    @Override
    protected void finalize() throws Throwable {
        // String concatenation calls toString, which here prints the controller's text.
        logger.log(Level.FINE, this + " was finalized by gc");
        super.finalize();
    }

    public boolean isDisposed() {
        return this.controller.isDisposed();
    }

    public boolean isDirty() {
        return this.controller.isDirty();
    }

    public void setPatientStatus(IAppointment appointment, XPatientStatus status) {
        this.controller.setPatientStatus((XAppointment) appointment, status);
    }

    public void setAppointmentStatus(IAppointment appointment, XAppointmentStatus state) {
        this.controller.setAppointmentStatus((XAppointment) appointment, state);
    }

    /**
     * addAppointmentNote and replaceAppointmentNote differ only in which controller method
     * receives the note.
     */
    public void addAppointmentNote(IAppointment appointment, String note) {
        this.controller.addAppointmentNote((XAppointment) appointment, note);
    }

    public void replaceAppointmentNote(IAppointment appointment, String note) {
        this.controller.replaceAppointmentNote((XAppointment) appointment, note);
    }

    /**
     * The times are passed as given; the controller builds the period inside the given day
     * template.
     */
    public XAppointmentPeriod createNewPeriod(XAppointmentDateTemplate dateTemplate, int startTime, int endTime) {
        return this.controller.createNewPeriod(dateTemplate, startTime, endTime);
    }

    public boolean isSaving() {
        return this.controller.isSaving();
    }

    @Override
    public String toString() {
        return this.controller.toString();
    }

    public IEditableDataObjectList<? extends IAppointment> getAppointments(XAppointmentDate date) {
        return this.controller.getAppointments(date);
    }

    public IEditableDataObjectList<XReservedAppointment> getReservedAppointment(XAppointmentDate date) {
        return this.controller.getReservedAppointments(date);
    }

    public void cancelAll() {
        this.controller.cancelAll();
    }

    /**
     * Only XAppointment instances are resolved to the controller's matching appointment; any other
     * IVisualAppointment is returned as it is.
     */
    public IVisualAppointment getAppointment(IVisualAppointment visualAppointment) {
        if (visualAppointment instanceof XAppointment) {
            return this.controller.getAppointment((XAppointment) visualAppointment);
        }
        return visualAppointment;
    }

    /**
     * Forwards a template object to the controller, which returns the XAppointmentDateTemplate it
     * hands back for it; getAppointmentWeekTemplate below does the same for week templates.
     */
    public XAppointmentDateTemplate getAppointmentDateTemplate(XAppointmentDateTemplate dateTemplate) {
        return this.controller.getAppointmentDateTemplate(dateTemplate);
    }

    public XAppointmentWeekTemplate getAppointmentWeekTemplate(XAppointmentWeekTemplate weekTemplate) {
        return this.controller.getAppointmentWeekTemplate(weekTemplate);
    }

    public void setEndTime(IAppointment visualAppointment, int newEndTime) {
        this.controller.setEndTime((XAppointment) visualAppointment, newEndTime);
    }

    /**
     * Sets both times in one controller call, where setEndTime changes only the end.
     */
    public void setTimes(IAppointment visualAppointment, int newStartTime, int newEndTime) {
        this.controller.setTimes((XAppointment) visualAppointment, newStartTime, newEndTime);
    }

    public boolean canSeeAndModifyAppointment(IAppointment currentSelectedAppointment) {
        return this.controller.canSeeAndModifyAppointment(currentSelectedAppointment);
    }

    public IUserInteractionHelper getHelper() {
        return this.controller.getHelper();
    }

    public IControllerObjectResolver getObjectResolver() {
        return this.controller.getObjectResolver();
    }

    public void moveApppointmentToApppointmentDate(IAppointment object, XAppointmentDate date) {
        this.controller.moveApppointmentToApppointmentDate((XAppointment) object, date);
    }

}
