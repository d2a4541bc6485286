/*
 * Lays out one day of a scheduling view as a grid of time lines and columns: each line spans one
 * scale step of minutes, periods fill the lines they cover, and appointments that overlap in time
 * are packed side by side in columns. The content provider supplies the date, appointment date,
 * template and appointments. getAppointmentDate and getAppointmentDateTemplate compare what it
 * returns with the cached objects, move the model listener to the new ones, clear the scale and
 * time caches, switch the usable state and call reset. reset derives the line count and rebuilds
 * the grid through fill, which places periods first and then appointments, and it adjusts the
 * selection to match. Selection, keyboard navigation, move and resize read this grid and write
 * times back through the provider or the period, then fire events through the listener proxy. Most
 * public methods call checkUsable first and throw while no template is known, and reset must run
 * on the UI thread.
 */
package ca.ralvivio.ofys.ui.appointment.control;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IVisualAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriod;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriodType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XBaseAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XReservedAppointment;
import ca.ralvivio.ofys.mb.listener.object.IObjectListener;
import ca.ralvivio.ofys.mb.listener.object.ObjectListenerManager;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.ui.appointment.AppointmentPlugin;
import ca.ralvivio.ofys.ui.controls.util.IPreferenceListener;
import ca.ralvivio.ofys.ui.controls.util.PreferencesSettings;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.util1.IntegerRange;
import ca.ralvivio.util1.Range;
import ca.ralvivio.util1.RangeNotation;
import ca.ralvivio.util1.date.LocalDate;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.mb.listeners.GenListenerManager;

/**
 * Shared per-day layout model; one instance per view, told apart in log lines by the index passed
 * to the constructor.
 */
public final class AppointmentVisualStructure implements IAppointmentMode, IPreferenceListener {
    private static final Logger logger = Logger.getLogger(AppointmentVisualStructure.class.getName());

    /**
     * Sentinel for "nothing selected"; setSelection(null) stores this very instance, and reset
     * tests it by identity as well as through equals.
     */
    public static final VsPoint NULL_SELECTION = new VsPoint(-1, -1);
    /**
     * Passed as restrictToPeriodSpace by up, down and the keyboard moves; while it is false, the
     * searches never run the branch that skips lines without a period.
     */
    private static final boolean RESTRICT_APPOINTMENT_TO_PERIOD_SPACE = false;

    /**
     * Source of all day data; geometry methods first pass any IVisualAppointment through its
     * getAppointment before reading start and end times.
     */
    private final IAppointmentVisualStructureContentProvider contentProvider;
    private final GenListenerManager<IAppointmentVisualStructureListener> manager;
    /**
     * Events such as unusableStateChanged, mustRefresh and selectionChanged are fired by calling
     * this proxy, obtained from the manager that holds the registered listeners.
     */
    private final IAppointmentVisualStructureListener proxy;
    /**
     * Registered through ObjectListenerManager on the cached date and the cached template, and
     * moved whenever either object changes.
     */
    private final MyModelListener modelListener;

    /**
     * Last appointment date seen; compared by identity (!=) with the provider's current one to
     * detect a day switch.
     */
    private XAppointmentDate internal_date;
    /**
     * Last template seen; a change of identity toggles usability and triggers reset.
     */
    private XAppointmentDateTemplate internal_dateTemplate;
    /**
     * Starts true and changes only through setUnusable, which is called when the cached date or
     * template turns null or non-null.
     */
    private boolean unusable;
    private Mode mode;
    private boolean showDeletedAppointment;
    private boolean showCanceledAppointment;

    /**
     * One VsData per visible line; index = (minute - start minute) / scale. Rebuilt by fill and
     * null while no day is known.
     */
    private VsData[] lineArray;
    /**
     * Left-closed range [0, lineArray.length), used to clip periods and to test truncation.
     */
    private Range<Integer> lineArrayRange;

    private int nbLineByDay;
    /**
     * Line count before the last reset, kept so the selected line can be scaled to the new count.
     */
    private int oldNbLineByDay;

    private VsPoint selection;
    /**
     * Selection before the last change, exposed to listeners through getOldSelection.
     */
    private VsPoint oldSelection;

    /**
     * Re-entrancy guard: reset calls getAppointmentDate and getAppointmentDateTemplate, which can
     * call reset again; the nested call returns at once.
     */
    private boolean isReseting;

    /**
     * Just for debug to know who is who
     */
    private final int index;

    /**
     * Both managers compute values from this structure and cache them; every date or template
     * switch clears those caches before the next read.
     */
    private AppointmentVisualStructureScaleManager scaleManager;
    private AppointmentVisualStructureTimeManager timeManager;

    /**
     * Rebuilds the layout when the watched date or template reports a change. Since reset throws
     * off the UI thread, a change raised on another thread is posted to the default Display with
     * asyncExec instead.
     */
    private class MyModelListener implements IObjectListener {
        @Override
        public void objectModified(final Object object) {
            Log.log(logger, "AppointmentVisualStructure.objectModified", //$NON-NLS-1$
                    new String[] { "object" }, new Object[] { object }); //$NON-NLS-1$
            if (UI.isCurrentThreadIsUIThread()) {
                scaleManager.clearCache();
                timeManager.clearCache();
                reset();
            } else {
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        scaleManager.clearCache();
                        timeManager.clearCache();
                        reset();
                    }
                });
            }
        }
    }

    /**
     * Starts unusable in Mode.NONE with the two visibility flags read from preferences. Nothing is
     * loaded here; refresh or a call to one of the date getters must pick up the day before the
     * accessors can be used.
     */
    public AppointmentVisualStructure(final IAppointmentVisualStructureContentProvider contentProvider, final int index) {
        this.contentProvider = contentProvider;
        this.index = index;
        this.unusable = true;
        this.manager = new GenListenerManager<IAppointmentVisualStructureListener>(IAppointmentVisualStructureListener.class);
        this.proxy = (IAppointmentVisualStructureListener) this.manager.getProxy();
        this.modelListener = new MyModelListener();
        this.mode = Mode.NONE;
        this.showDeletedAppointment = PreferencesSettings.getInstance().getBoolean("appointment/show_deleted_appointment"); //$NON-NLS-1$
        this.showCanceledAppointment = PreferencesSettings.getInstance().getBoolean("appointment/show_canceled_appointment"); //$NON-NLS-1$
        this.scaleManager = new AppointmentVisualStructureScaleManager();
        this.timeManager = new AppointmentVisualStructureTimeManager();

        PreferencesSettings.getInstance().addListener(this);
    }

    /**
     * Guard called by most public accessors; they depend on lineArray and the managers, which are
     * valid only while a template is known.
     */
    void checkUsable() {
        if (this.unusable) {
            throw new IllegalStateException("The AppointmentVisualStructure is unusable");
        }
    }

    /**
     * getAppointmentDateTemplate syncs date and template with the provider and may reset; the
     * scale is read only when that left the structure usable, because getScale would otherwise
     * throw.
     */
    public void refresh() {
        this.getAppointmentDateTemplate();
        if (this.isUsable()) {
            this.getScale();
        }
    }

    /**
     * XOR gives true only on a real transition, so listeners hear unusableStateChanged once per
     * change and not on repeated calls with the same value.
     */
    private void setUnusable(final boolean b) {
        logger.log(Level.FINE, this.index + ".setUnusable " + b); //$NON-NLS-1$
        final boolean changed = this.unusable ^ b;
        this.unusable = b;
        if (changed) {
            this.proxy.unusableStateChanged(this.unusable);
        }
    }

    public boolean isUnusable() {
        return this.unusable;
    }

    public boolean isUsable() {
        return !this.unusable;
    }

    /**
     * Clearing the cached date makes the next getAppointmentDate inside reset see a difference, so
     * it registers the listener again, clears the caches and marks the structure usable before the
     * grid is rebuilt.
     */
    public void forceReset() {
        this.internal_date = null;
        this.scaleManager.clearCache();
        this.timeManager.clearCache();
        this.reset();
    }

    /**
     * Does nothing while unusable or already resetting. With no date, no appointment date and no
     * template, it empties the grid and goes unusable; otherwise it recomputes the line count,
     * refills the grid, scales the selection and fires mustRefresh.
     */
    public void reset() {
        if (!UI.isCurrentThreadIsUIThread()) {
            SWT.error(SWT.ERROR_THREAD_INVALID_ACCESS);
        }
        if (!this.unusable && !this.isReseting) {
            logger.log(Level.FINE, this.index + ".AppointmentVisualStructure.reset"); //$NON-NLS-1$
            this.isReseting = true;

            // && stops at the first false term, so the appointment date and template are fetched
            // here only when getDate is null.
            if (this.getDate() == null && this.getAppointmentDate() == null && this.getAppointmentDateTemplate() == null) {
                this.oldNbLineByDay = 0;
                this.nbLineByDay = 0;
                this.lineArray = null;
                this.internal_date = null;
                this.internal_dateTemplate = null;
                this.timeManager.clearCache();
                this.scaleManager.clearCache();
                // The selection is reset without firing selectionChanged; listeners learn of it
                // through unusableStateChanged in setUnusable.
                this.oldSelection = this.selection;
                this.selection = NULL_SELECTION;
                this.setUnusable(true);
                this.isReseting = false;
            } else {
                this.oldNbLineByDay = this.nbLineByDay;
                // Example: start 480 (8:00), end 1080 (18:00), scale 15 gives 600 / 15 = 40 lines;
                // integer division drops a trailing partial step. getScaleNoReset is used because
                // this code is already inside reset.
                this.nbLineByDay = (this.timeManager.getEndTimeMinute(this) - this.timeManager.getStartTimeMinute(this)) / this.scaleManager.getScaleNoReset(this);
                this.fill();
                if (this.selection != null && this.selection != NULL_SELECTION && this.oldNbLineByDay != this.nbLineByDay) {
                    final float ratio = this.selection.line * 100f / this.oldNbLineByDay;
                    final float line = ratio * this.nbLineByDay / 100;
                    this.oldSelection = this.selection;
                    this.selection = new VsPoint(this.selection.column, (int) line);
                }
                // A selection that is null or outside 0..nbLineByDay-1 after rescaling is replaced
                // by NULL_SELECTION.
                if (!this.isSelectionValid(this.selection)) {
                    this.oldSelection = this.selection;
                    this.selection = NULL_SELECTION;
                }
                this.proxy.mustRefresh();
                this.isReseting = false;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void fill() {
        logger.log(Level.FINE, this.index + ".AppointmentVisualStructure.fill"); //$NON-NLS-1$
        if (this.lineArray == null || this.lineArray.length != this.nbLineByDay) {
            this.lineArray = new VsData[this.nbLineByDay];
        }
        for (int i = 0; i < this.lineArray.length; i++) {
            if (this.lineArray[i] == null) {
                this.lineArray[i] = new VsData();
            } else {
                this.lineArray[i].reset();
            }
        }
        // The raw cast is needed because IntegerRange is assigned to a Range<Integer> here; the
        // unchecked warning is suppressed for it.
        this.lineArrayRange = (Range) new IntegerRange(0, this.lineArray.length, RangeNotation.LEFT_CLOSED);
        this.fillPeriods();
        this.fillAppointments(0, this.nbLineByDay - 1);
    }

    @SuppressWarnings("unchecked")
    private void fillPeriods() {
        for (final XAppointmentPeriod period : this.getPeriods()) {
            final int periodStartLine = this.getLine(period);
            final int periodEndLine = periodStartLine + this.getHeight(period);
            final boolean intersect = this.lineArrayRange.intersect((Range) new IntegerRange(periodStartLine, periodEndLine, RangeNotation.CLOSED));
            if (intersect) {
                final boolean truncatedStart = periodStartLine < 0;
                final boolean truncatedEnd = periodEndLine > this.lineArray.length;
                final boolean truncated = truncatedStart || truncatedEnd;
                if (truncated && logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, period + " has been truncated"); //$NON-NLS-1$
                }
                final int safePeriodStartLine = truncatedStart ? 0 : periodStartLine;
                final int safePeriodEndLine = truncatedEnd ? this.lineArray.length : periodEndLine;
                for (int line = safePeriodStartLine; line < safePeriodEndLine; line++) {
                    this.lineArray[line].period = period;
                    this.lineArray[line].truncated = truncated;
                }
            }
        }
    }

    /**
     * Orders appointments by id, with a null id counted as 0, so placement, and with it column
     * assignment, does not depend on the order the provider returns them in.
     */
    private static final Comparator<IAppointment> sortByIdAsc = new Comparator<IAppointment>() {
        public int compare(final IAppointment o1, final IAppointment o2) {
            final long id1 = o1.getId() == null ? 0 : o1.getId().intValue();
            final long id2 = o2.getId() == null ? 0 : o2.getId().intValue();
            return (int) (id1 - id2);
        }
    };

    @SuppressWarnings("unchecked")
    private void fillAppointments(final int pStartLine, final int pEndLine) {
        int startLine = this.getHighestLineOfReference(pStartLine);
        int endLine = this.getLowestLineOfReference(pEndLine);

        AppointmentBlock mainBlock = new AppointmentBlock(startLine, endLine);
        mainBlock.clear();

        List<? extends IAppointment> appointments = this.getAppointments();
        // Sorts the list returned by getAppointments in place.
        Collections.sort(appointments, sortByIdAsc);

        for (IAppointment appointment : appointments) {
            mainBlock.addAppointment(appointment);
        }

        List<XReservedAppointment> reservedAppt = this.getReserverdAppointments();

        for (XReservedAppointment x : reservedAppt) {
            mainBlock.addAppointment(x);
        }

    }

    private final int getHighestLineOfReference(int currentLine) {
        if (currentLine < 0) {
            return 0;
        } else if (currentLine > this.lineArray.length - 1) {
            return this.lineArray.length - 1;
        }

        int currentHighestLine = currentLine;
        for (IVisualAppointment appointment : this.lineArray[currentLine].appointments.values()) {
            if (appointment != null) {
                appointment = this.contentProvider.getAppointment(appointment);
                currentHighestLine = Math.min(currentHighestLine, this.getLine(appointment));
            }
        }

        if (currentHighestLine != currentLine) {
            currentHighestLine = getHighestLineOfReference(currentHighestLine);
        }

        return currentHighestLine;
    }

    private final int getLowestLineOfReference(int currentLine) {
        if (currentLine < 0) {
            return 0;
        } else if (currentLine > this.lineArray.length - 1) {
            return this.lineArray.length - 1;
        }

        int currentLowestLine = currentLine;
        for (IVisualAppointment appointment : this.lineArray[currentLine].appointments.values()) {
            if (appointment != null) {
                appointment = this.contentProvider.getAppointment(appointment);
                int endLine = this.getLine(appointment) + this.getHeight(appointment) - 1;
                currentLowestLine = Math.max(currentLowestLine, endLine);
            }
        }

        if (currentLowestLine != currentLine) {
            currentLowestLine = this.getLowestLineOfReference(currentLowestLine);
        }

        return currentLowestLine;
    }

    /**
     * Empty list when there is no appointment date for the current day; otherwise the provider's
     * list for it, returned as is.
     */
    public List<XReservedAppointment> getReserverdAppointments() {
        if (this.getAppointmentDate() == null) {
            return Collections.emptyList();
        } else {
            final List<XReservedAppointment> reservedAppointments = this.contentProvider.getReservedAppointments(this.getAppointmentDate());

            return reservedAppointments;
        }
    }

    /**
     * Removes deleted appointments unless showDeletedAppointment is set, and patients with CANCEL
     * or CANCEL_LESS_24H status unless showCanceledAppointment is set. The removal goes through
     * the iterator of the list the provider returned.
     */
    public List<? extends IAppointment> getAppointments() {
        if (this.getAppointmentDate() == null) {
            return Collections.emptyList();
        } else {
            final List<? extends IAppointment> appointments = this.contentProvider.getAppointments(this.getAppointmentDate());
            final Iterator<? extends IAppointment> iterator = appointments.iterator();
            while (iterator.hasNext()) {
                final IAppointment appointment = iterator.next();
                if (!this.showDeletedAppointment && Boolean.TRUE.equals(appointment.getIsDeleted())) {
                    iterator.remove();
                } else if (!this.showCanceledAppointment && (appointment.getPatientStatus() == XPatientStatus.CANCEL || appointment.getPatientStatus() == XPatientStatus.CANCEL_LESS_24H)) {
                    iterator.remove();
                }
            }
            return appointments;
        }
    }

    /**
     * Only the template's non-deleted periods are laid out.
     */
    private List<XAppointmentPeriod> getPeriods() {
        if (this.getAppointmentDateTemplate() == null) {
            return Collections.emptyList();
        } else {
            return this.getAppointmentDateTemplate().getPeriods().getNotDeleted();
        }
    }

    private boolean containsAppointment(final int line) {
        if (line > -1 && line < this.nbLineByDay - 1) {
            return !this.lineArray[line].appointments.isEmpty();
        } else {
            return false;
        }
    }

    /**
     * Looks up the column key on that line; the stored entry, which may be null, is passed through
     * contentProvider.getAppointment before it is returned. Lines outside the grid give null.
     */
    public IVisualAppointment getAppointment(final int column, final int line) {
        this.checkUsable();
        if (line > -1 && line < this.nbLineByDay) {
            IVisualAppointment appointment = this.lineArray[line].appointments.get(column);

            appointment = this.contentProvider.getAppointment(appointment);

            return appointment;
        } else {
            return null;
        }
    }

    /**
     * Null when the provider has no current date; otherwise the provider's base appointment date
     * for that day.
     */
    public XBaseAppointmentDate getBaseAppointmentDate() {
        LocalDate date = this.getDate();
        if (date != null) {
            return this.contentProvider.getBaseAppointmentDate(date);
        } else {
            return null;
        }
    }

    /**
     * Syncs the cached appointment date with the provider. On a change the listener moves to the
     * new object, both caches are cleared, usability follows whether a date exists, and reset
     * rebuilds the grid; the isReseting guard stops the nested call when this runs from inside
     * reset.
     */
    public XAppointmentDate getAppointmentDate() {
        final XAppointmentDate date = this.contentProvider.getAppointmentDate(this.getDate());
        if (this.internal_date != date) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, this.index + ".internal_date != date --> date : " + date); //$NON-NLS-1$
            }
            if (this.internal_date != null) {
                ObjectListenerManager.removeListener(this.internal_date, this.modelListener);
            }
            if (date != null) {
                ObjectListenerManager.addListener(date, this.modelListener);
            }
            this.internal_date = date;
            this.scaleManager.clearCache();
            this.timeManager.clearCache();
            this.setUnusable(this.internal_date == null);
            this.reset();
        }
        return this.internal_date;
    }

    /**
     * Syncs the date as getAppointmentDate does but without touching usability or resetting for
     * it. The template comes from the date, or from the provider's fallback when there is no date,
     * and only a change of template toggles usability and resets.
     */
    public XAppointmentDateTemplate getAppointmentDateTemplate() {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, this.index + ".internal_date=" + this.internal_date + ", date=" + this.getDate()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        final XAppointmentDate date = this.contentProvider.getAppointmentDate(this.getDate());
        if (this.internal_date != date) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, this.index + ".internal_date != date --> date : " + date); //$NON-NLS-1$
            }
            if (this.internal_date != null) {
                ObjectListenerManager.removeListener(this.internal_date, this.modelListener);
            }
            if (date != null) {
                ObjectListenerManager.addListener(date, this.modelListener);
            }
            this.internal_date = date;
            this.scaleManager.clearCache();
            this.timeManager.clearCache();
        }

        XAppointmentDateTemplate dateTemplate = null;
        if (date != null) {
            dateTemplate = date.getDateTemplate();
        } else {
            dateTemplate = this.contentProvider.getAppointmentDateTemplate();
        }
        if (this.internal_dateTemplate != dateTemplate) {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine(this.index + ".internal_dateTemplate != dateTemplate --> dateTemplate : " + dateTemplate); //$NON-NLS-1$
            }
            if (this.internal_dateTemplate != null) {
                ObjectListenerManager.removeListener(this.internal_dateTemplate, this.modelListener);
            }
            if (dateTemplate != null) {
                ObjectListenerManager.addListener(dateTemplate, this.modelListener);
            }
            this.internal_dateTemplate = dateTemplate;
            this.scaleManager.clearCache();
            this.timeManager.clearCache();
            this.setUnusable(this.internal_dateTemplate == null);
            this.reset();
        }

        return this.internal_dateTemplate;
    }

    /**
     * Searches only the appointment's start line and returns the column key that holds it. Without
     * a break, the last matching entry wins. Gives -1 when the start line is outside the grid or
     * the appointment is not found.
     */
    public int getColumn(IVisualAppointment appointment) {
        this.checkUsable();
        appointment = this.contentProvider.getAppointment(appointment);
        int column = -1;
        final int line = this.getLine(appointment);

        if ((line >= 0) && (line < this.lineArray.length)) {
            for (final Map.Entry<Integer, IVisualAppointment> entry : this.lineArray[line].appointments.entrySet()) {
                if ((appointment == entry.getValue() || appointment.equals(entry.getValue()))) {
                    column = entry.getKey();
                }
            }
        }
        return column;
    }

    public LocalDate getDate() {
        return this.contentProvider.getDate();
    }

    public int getEndHour() {
        this.checkUsable();
        return this.timeManager.getEndHour(this);
    }

    public int getEndTimeMinute() {
        this.checkUsable();
        return this.timeManager.getEndTimeMinute(this);
    }

    /**
     * Duration in whole lines: 45 minutes at scale 15 gives 3, and 20 minutes gives 1, because the
     * remainder is dropped.
     */
    public int getHeight(IVisualAppointment appointment) {
        this.checkUsable();
        appointment = this.contentProvider.getAppointment(appointment);
        return (appointment.getEndTime() - appointment.getStartTime()) / this.getScale();
    }

    public int getHeight(final XAppointmentPeriod period) {
        this.checkUsable();
        // Uses the same truncating division as the appointment version.
        return (period.getEndTime() - period.getStartTime()) / this.getScale();
    }

    public int getLastColumnIndex(final int line) {
        this.checkUsable();
        // -1 for a line outside the grid, and also for a line that holds no appointment.
        if (line < this.nbLineByDay && line > -1) {
            return this.lineArray[line].lastColumnIndex;
        } else {
            return -1;
        }
    }

    public int getLine(IVisualAppointment appointment) {
        this.checkUsable();
        appointment = this.contentProvider.getAppointment(appointment);
        return (appointment.getStartTime() - this.getStartTimeMinute()) / this.getScale();
    }

    /**
     * Returns (-1,-1) when the start line is outside the grid, and column -1 when the line does
     * not hold the appointment; unlike getColumn, it stops at the first match.
     */
    public VsPoint getPoint(IVisualAppointment appointment) {
        this.checkUsable();
        appointment = this.contentProvider.getAppointment(appointment);
        final int line = this.getLine(appointment);
        int column = -1;
        if (line >= 0 && line < this.lineArray.length) {
            for (final Map.Entry<Integer, IVisualAppointment> item : this.lineArray[line].appointments.entrySet()) {
                if ((appointment == item.getValue() || appointment.equals(item.getValue()))) {
                    column = item.getKey();
                    break;
                }
            }
        } else {
            return new VsPoint(-1, -1);
        }

        return new VsPoint(column, line);
    }

    /**
     * Periods span the full width, so their point always uses column 0.
     */
    public VsPoint getPoint(final XAppointmentPeriod period) {
        this.checkUsable();
        final int line = this.getLine(period);
        return new VsPoint(0, line);
    }

    /**
     * A null period gives -1, the same value a period starting one step before the visible start
     * gives.
     */
    public int getLine(final XAppointmentPeriod period) {
        this.checkUsable();
        if (period != null) {
            return (period.getStartTime() - this.getStartTimeMinute()) / this.getScale();
        } else {
            return -1;
        }
    }

    /**
     * Default period length in lines, at least 1: a 10 minute default at scale 15 gives 0, which
     * is raised to 1.
     */
    public int getLineByAppointment(final XAppointmentPeriod period) {
        this.checkUsable();
        return Math.max(1, period.getDefaultLength() / this.getScale());
    }

    @Override
    public Mode getMode() {
        return this.mode;
    }

    public int getNbLineByDay() {
        this.checkUsable();
        return this.nbLineByDay;
    }

    public XAppointmentPeriod getPeriod(final int line) {
        this.checkUsable();
        if (line > -1 && line < this.nbLineByDay) {
            return this.lineArray[line].period;
        } else {
            return null;
        }
    }

    /**
     * A null period throws. A line of -1 skips the checks and reports false. Otherwise the period
     * is truncated when its start line lies outside the grid or fillPeriods flagged that line.
     */
    public boolean isTruncated(final XAppointmentPeriod period) {
        if (period == null) {
            throw new NullPointerException("period"); //$NON-NLS-1$
        }
        final int line = this.getLine(period);
        if (line != -1) {
            if (!this.lineArrayRange.contains(line) || this.lineArray[line].truncated) {
                return true;
            }
        }

        return false;
    }

    public int getScale() {
        this.checkUsable();
        return this.scaleManager.getScale(this);
    }

    /**
     * Column -1 means a period row is selected, so no appointment is returned for it.
     */
    public IVisualAppointment getSelectedAppointment() {
        this.checkUsable();
        IVisualAppointment appointment = null;
        if (this.selection.line < this.nbLineByDay && this.selection.line > -1 && this.selection.column > -1) {
            appointment = this.getAppointment(this.selection.column, this.selection.line);
        }
        return appointment;
    }

    /**
     * Ignores the column, so it returns the period under the selected line whether a period row or
     * an appointment is selected.
     */
    public XAppointmentPeriod getSelectedPeriod() {
        this.checkUsable();
        XAppointmentPeriod period = null;
        if (this.selection.line < this.nbLineByDay && this.selection.line > -1) {
            period = this.getPeriod(this.selection.line);
        }
        return period;
    }

    public VsPoint getOldSelection() {
        this.checkUsable();
        return this.oldSelection;
    }

    public VsPoint getSelection() {
        this.checkUsable();
        return this.selection;
    }

    public int getSelectionStartTime() {
        this.checkUsable();
        if (!this.isSelectionValid(this.selection)) {
            return -1;
        }
        return this.selection.line * this.getScale() + this.getStartTimeMinute();
    }

    public int getSelectionEndTime() {
        this.checkUsable();
        if (!this.isSelectionValid(this.selection)) {
            return -1;
        }
        return this.getSelectionStartTime() + this.getScale();
    }

    public int getStartHour() {
        this.checkUsable();
        return this.timeManager.getStartHour(this);
    }

    public int getStartTimeMinute() {
        this.checkUsable();
        return this.timeManager.getStartTimeMinute(this);
    }

    /**
     * Expects an appointment already mapped by the provider, as resize passes it. New end = start
     * + height * scale, written through the provider.
     */
    private void setHeight(final IVisualAppointment appointment, final int height) {
        this.checkUsable();
        this.contentProvider.setEndTime(appointment, height * this.getScale() + appointment.getStartTime());
    }

    private void setLine(final IVisualAppointment appointment, final int line) {
        this.checkUsable();

        final IVisualAppointment rawAppointment = this.contentProvider.getAppointment(appointment);
        this.contentProvider.setTimes(rawAppointment, line * this.getScale() + this.getStartTimeMinute(), line * this.getScale() + this.getStartTimeMinute()
                + rawAppointment.getEndTime().shortValue() - rawAppointment.getStartTime().shortValue());
    }

    /**
     * Notifications for the period are disabled while it is edited. The end is set before the
     * start, because it is computed from the old start to keep the duration.
     */
    private void setLine(final XAppointmentPeriod period, final int line) {
        this.checkUsable();
        ObjectListenerManager.disable(period);
        period.setEndTime(line * this.getScale() + this.getStartTimeMinute() + period.getEndTime() - period.getStartTime());
        period.setStartTime(line * this.getScale() + this.getStartTimeMinute());
        ObjectListenerManager.enable(period, true);
    }

    @Override
    public void setMode(final Mode mode) {
        this.mode = mode;
    }

    public int getTime(final int line) {
        this.checkUsable();

        return this.getStartTimeMinute() + line * this.getScale();
    }

    // return -1 if the startTime is not within the visible area
    public int getLine(final int startTime) {
        // The end minute itself is accepted and maps to nbLineByDay: with 480 to 1080 at scale 15,
        // 1080 gives 40, one past the last line.
        this.checkUsable();

        if (startTime < this.getStartTimeMinute() || startTime > this.getEndTimeMinute()) {
            return -1;
        }

        return (startTime - this.getStartTimeMinute()) * 10000 / this.scaleManager.getScale(this) / 10000;
    }

    // ///////////////////////
    // SELECTION //
    // ///////////////////////

    public void setSelection(final VsPoint selection) {
        // Does nothing when the point equals the current one. In APPOINTMENT mode the point is
        // accepted only if it is null or NULL_SELECTION, lies on no period, lies on a period that
        // can take appointments, or targets a column on a line holding appointments; otherwise the
        // selection is cleared instead. The event carries the raw argument, which can be null,
        // while the stored value is NULL_SELECTION.
        this.checkUsable();

        if (!this.selection.equals(selection)) {
            boolean allowSelection = this.getMode() != Mode.APPOINTMENT || selection == null || NULL_SELECTION.equals(selection)
                    || this.getPeriod(selection.line) == null || AppointmentVisualStructure.canHaveAppointment(this.getPeriod(selection.line))
                    || (selection.column != -1 && this.containsAppointment(selection.line));

            if (allowSelection) {
                logger.fine("oldSelection " + this.selection + " newSelection " + (selection == null ? AppointmentVisualStructure.NULL_SELECTION : selection));
                this.oldSelection = this.selection;
                this.selection = selection == null ? NULL_SELECTION : selection;
                this.proxy.selectionChanged(selection);
            } else {
                this.setSelection(NULL_SELECTION);
            }
        }
    }

    /**
     * Selects the period's row with column -1. A null period gives the point (-1,-1), which equals
     * NULL_SELECTION.
     */
    public void setSelection(final XAppointmentPeriod period) {
        this.checkUsable();

        boolean allowSelection = this.getMode() != Mode.APPOINTMENT || period == null || AppointmentVisualStructure.canHaveAppointment(period);

        if (allowSelection) {
            this.setSelection(new VsPoint(-1, this.getLine(period)));
        } else {
            this.setSelection(NULL_SELECTION);
        }
    }

    /**
     * Skips the call when that appointment is already selected, so no redundant event is fired.
     */
    public void setSelection(IVisualAppointment appointment) {
        this.checkUsable();
        appointment = this.contentProvider.getAppointment(appointment);

        if (appointment == null) {
            this.setSelection(NULL_SELECTION);
        } else {
            IVisualAppointment selectedAppointment = this.getSelectedAppointment();
            if (selectedAppointment == null || !selectedAppointment.equals(appointment)) {
                this.setSelection(new VsPoint(this.getColumn(appointment), this.getLine(appointment)));
            }
        }
    }

    // ///////////////////////////
    // AppointmentVisualStructureListener //
    // ///////////////////////////

    public void addListener(final IAppointmentVisualStructureListener listener) {
        this.manager.addListener(listener);
    }

    public void removeListener(final IAppointmentVisualStructureListener listener) {
        this.manager.removeListener(listener);
    }

    // ///////////////////////
    // SOURIS / RESIZE //
    // ///////////////////////
    public void resize(IVisualAppointment appointment, final boolean shrink) {
        this.checkUsable();
        appointment = this.contentProvider.getAppointment(appointment);

        if (this.canSeeAndModifyAppointment(appointment)) {
            final int height = this.getHeight(appointment);
            if (shrink) {
                if (height > 1) {
                    this.setHeight(appointment, height - 1);
                }
            } else {
                final int line = this.getLine(appointment);
                final int newEndLine = line + height;
                if (newEndLine < this.nbLineByDay) {
                    this.setHeight(appointment, height + 1);
                }
            }
        }
    }

    // ///////////////////////
    // MOVE //
    // ///////////////////////
    public boolean move(final XAppointmentPeriod period, final int newStartLine) {
        if (period == null) {
            throw new IllegalArgumentException("period cant be null");
        }
        final int line = this.getLine(period);
        final int height = this.getHeight(period);

        // Check if we are out of bounds or we are already in the good spot
        if (newStartLine == line || newStartLine <= -1 || newStartLine + height > this.nbLineByDay) {
            return false;
        } else {
            // Check if we have enough space to move the period
            for (int i = newStartLine; i < newStartLine + height; i++) {
                if (this.lineArray[i].period != null && this.lineArray[i].period != period) {
                    return false;
                }
            }
        }

        this.setLine(period, newStartLine);
        this.setSelection(this.fixSelection(new VsPoint(this.selection.column, newStartLine)));

        return true;
    }

    /**
     * Refused when any target line lies on a period that cannot take appointments, or when the
     * move leaves the grid or the line does not change. The grid is not rebuilt here; the
     * selection uses the column found on the new line.
     */
    public boolean move(IVisualAppointment appointment, final int newStartLine) {
        if (appointment == null) {
            throw new IllegalArgumentException("appointment cant be null");
        }
        appointment = this.contentProvider.getAppointment(appointment);

        if (this.canSeeAndModifyAppointment(appointment)) {
            final int line = this.getLine(appointment);
            final int height = this.getHeight(appointment);

            boolean canMove = true;

            // Target lines outside the grid give a null period here and are then rejected by the
            // bounds check below.
            for (int i = newStartLine; i < newStartLine + height; i++) {
                XAppointmentPeriod period = this.getPeriod(i);
                if (period != null && !AppointmentVisualStructure.canHaveAppointment(period)) {
                    canMove = false;
                    break;
                }
            }

            if (canMove && newStartLine != line && newStartLine > -1 && newStartLine + height <= this.nbLineByDay) {
                this.setLine(appointment, newStartLine);
                this.setSelection(this.fixSelection(new VsPoint(this.getColumn(appointment), newStartLine)));
                return true;
            }
            return false;
        }
        return false;
    }

    // ///////////////////////
    // /RESIZE //
    // ///////////////////////
    public boolean resize(IVisualAppointment appointment, int newEndLine) {
        if (appointment == null) {
            throw new IllegalArgumentException("appointment cant be null");
        }
        appointment = this.contentProvider.getAppointment(appointment);

        if (this.canSeeAndModifyAppointment(appointment)) {
            final int line = this.getLine(appointment);

            if (newEndLine < line) {
                newEndLine = line + 1;
            }

            if (newEndLine == line || newEndLine < line || newEndLine <= -1 || newEndLine > this.nbLineByDay) {
                return false;
            }

            this.setHeight(appointment, newEndLine - line);
            this.setSelection(this.fixSelection(new VsPoint(this.getColumn(appointment), newEndLine - 1)));

            return true;
        }
        return false;
    }

    // ///////////////////////
    // /RESIZE //
    // ///////////////////////
    public int resize(final XAppointmentPeriod period, int newEndLine) {
        this.checkUsable();
        if (period == null) {
            throw new IllegalArgumentException("period cant be null");
        }
        final int line = this.getLine(period);

        if (newEndLine < line) {

            // Align the new period length for the minimum possible height
            final int add = Math.max(period.getDefaultLength() / this.getScale(), 1);
            newEndLine = line + add;
        }

        if (newEndLine == line || newEndLine < line || newEndLine <= -1 || newEndLine > this.nbLineByDay) {

            // Can't expand the period
            return -1;
        } else {
            // Only the lines added below the current end are checked; a shrink skips the loop.
            for (int i = (line + this.getHeight(period)); i < newEndLine; i++) {
                if (this.lineArray[i].period != null && this.lineArray[i].period != period) {

                    // The new period length intersected another one
                    return 1;
                }
            }
        }

        this.setHeight(period, newEndLine - line);
        this.setSelection(new VsPoint(this.selection.column, this.getLine(period)));

        return 0;
    }

    /**
     * Rounds the new length down to a multiple of the period's default length: height 5 at scale
     * 15 gives 75, and with a default of 30 the remainder 15 is removed, leaving 60. A result of 0
     * leaves the period unchanged.
     */
    private void setHeight(final XAppointmentPeriod period, final int height) {
        final int sectionLength = period.getDefaultLength();
        final int startTime = period.getStartTime();

        int length = height * this.getScale();

        // Fix the length (align with the section length)
        final int modulo = length % sectionLength;

        if (modulo != 0) {
            length -= modulo;
        }

        if (length != 0) {
            period.setEndTime(startTime + length);

            final Integer defaultLength = period.getDefaultLength();
            if (defaultLength == null || defaultLength > length) {
                period.setDefaultLength(length);
            }
        }
    }

    // ///////////////////////
    // SELECTION / APPOINTMENT //
    // ///////////////////////

    public void up(final IAppointment appointment) {
        this.checkUsable();
        final int line = this.getLine(appointment);
        final int nbLine = this.getHeight(appointment);
        final int newLine = this.getAppointmentNextHigherLine(line, nbLine, RESTRICT_APPOINTMENT_TO_PERIOD_SPACE);

        if (newLine != line) {
            this.setLine(appointment, newLine);
            this.setSelection(this.getPoint(appointment));
        }

    }

    /**
     * Takes the nearest allowed line above. With restrictToPeriodSpace, every line the appointment
     * would cover must lie in a period; at the first gap at offset i the start shifts up by nbLine
     * - i - 1 and the search repeats from there.
     */
    private int getAppointmentNextHigherLine(final int line, final int nbLine, boolean restrictToPeriodSpace) {
        final VsPoint higherSelection = this.findNextValidSelectionHigherOrEqualThan(new VsPoint(0, line), restrictToPeriodSpace);
        if (higherSelection.line != line) {
            int newLine = higherSelection.line;
            boolean enoughSpace = true;
            if (restrictToPeriodSpace) {
                int i;
                for (i = 1; i < nbLine; i++) {
                    if (this.lineArray[newLine + i].period == null) {
                        enoughSpace = false;
                        break;
                    }
                }
                if (!enoughSpace) {
                    newLine = newLine - (nbLine - i) + 1;
                    return this.getAppointmentNextHigherLine(newLine, nbLine, restrictToPeriodSpace);
                }
            }
            return newLine;
        }
        return line;
    }

    /**
     * Mapped through the provider before its line and height are read.
     */
    public void down(IVisualAppointment appointment) {
        this.checkUsable();
        appointment = this.contentProvider.getAppointment(appointment);

        final int line = this.getLine(appointment);
        final int nbLine = this.getHeight(appointment);
        final int newLine = this.getAppointmentNextLowerLine(line, nbLine, RESTRICT_APPOINTMENT_TO_PERIOD_SPACE);

        if (newLine != line) {
            this.setLine(appointment, newLine);
            this.setSelection(this.getPoint(appointment));
        }
    }

    /**
     * Rejected when newLine + nbLine >= nbLineByDay, so with 40 lines and height 3 the lowest
     * start reached is 36. With restrictToPeriodSpace, a gap pushes the search below the
     * appointment's span and retries; if that also fails, the line stays unchanged.
     */
    private int getAppointmentNextLowerLine(final int line, final int nbLine, boolean restrictToPeriodSpace) {
        final VsPoint lowerSelection = this.findNextValidSelectionLowerOrEqualThan(new VsPoint(0, line), restrictToPeriodSpace);
        if (lowerSelection.line != line) {
            int newLine = lowerSelection.line;
            if (newLine + nbLine >= this.nbLineByDay) {
                return line;
            }
            if (restrictToPeriodSpace) {
                boolean enoughSpace = true;
                for (int i = 1; i < nbLine; i++) {
                    if (this.lineArray[newLine + i].period == null) {
                        enoughSpace = false;
                        break;
                    }
                }
                if (!enoughSpace) {
                    newLine = newLine + nbLine - 1;
                    if (newLine + nbLine >= this.nbLineByDay) {
                        return line;
                    }
                    final int newLine2 = this.getAppointmentNextLowerLine(newLine, nbLine, restrictToPeriodSpace);
                    if (newLine2 != newLine) {
                        return newLine2;
                    }
                    return line;
                }
            }
            return newLine;
        }
        return line;
    }

    // ///////////////////////
    // SELECTION / KEYBOARD //
    // ///////////////////////

    public boolean isLineValid(final int line) {
        if (line < 0 || line >= this.lineArray.length) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only null and the line range decide; a column of -1 or past the last column still counts as
     * valid.
     */
    private boolean isSelectionValid(final VsPoint selection) {
        final boolean notValid = selection == null || selection.line < 0 || selection.line >= this.nbLineByDay;
        final boolean isValid = !notValid;
        return isValid;
    }

    /**
     * Keyboard moves start from the first allowed line when nothing valid is selected.
     * fixSelection then clamps the line and drops a column that the new line lacks. Returns
     * whether the selection changed.
     */
    public boolean down() {
        this.checkUsable();
        VsPoint newSelection;
        if (!this.isSelectionValid(this.selection)) {
            newSelection = this.findFirstValidSelection(RESTRICT_APPOINTMENT_TO_PERIOD_SPACE);
        } else {
            newSelection = this.findNextValidSelectionLowerOrEqualThan(this.selection, RESTRICT_APPOINTMENT_TO_PERIOD_SPACE);
        }
        newSelection = this.fixSelection(newSelection);
        if (!newSelection.equals(this.selection)) {
            this.setSelection(newSelection);

            return true;
        } else {
            return false;
        }
    }

    public boolean up() {
        this.checkUsable();
        VsPoint newSelection;
        if (!this.isSelectionValid(this.selection)) {
            newSelection = this.findFirstValidSelection(RESTRICT_APPOINTMENT_TO_PERIOD_SPACE);
        } else {
            newSelection = this.findNextValidSelectionHigherOrEqualThan(this.selection, RESTRICT_APPOINTMENT_TO_PERIOD_SPACE);
        }
        newSelection = this.fixSelection(newSelection);
        if (!newSelection.equals(this.selection)) {
            this.setSelection(newSelection);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Moves one column to the left without fixSelection, since the column can only shrink toward
     * -1.
     */
    public boolean left() {
        this.checkUsable();
        VsPoint newSelection;
        if (!this.isSelectionValid(this.selection)) {
            newSelection = this.findFirstValidSelection(RESTRICT_APPOINTMENT_TO_PERIOD_SPACE);
        } else {
            newSelection = this.findNextValidSelectionLefterOrEqualThan(this.selection);
        }
        if (!newSelection.equals(this.selection)) {
            this.setSelection(newSelection);

            return true;
        } else {
            return false;
        }
    }

    public boolean right() {
        this.checkUsable();
        VsPoint newSelection;
        if (!this.isSelectionValid(this.selection)) {
            newSelection = this.findFirstValidSelection(RESTRICT_APPOINTMENT_TO_PERIOD_SPACE);
        } else {
            newSelection = this.findNextValidSelectionRighterOrEqualThan(this.selection);
        }
        if (!newSelection.equals(this.selection)) {
            this.setSelection(newSelection);

            return true;
        } else {
            return false;
        }
    }

    /**
     * A negative line becomes 0 with its column kept. Otherwise a column above the line's last
     * column index becomes 0. Column -1 is never changed, and the same instance comes back when
     * nothing was altered.
     */
    private VsPoint fixSelection(final VsPoint pSelection) {
        int line = pSelection.line;
        int column = pSelection.column;
        final int lastColumnIndex = this.getLastColumnIndex(pSelection.line);
        if (line < 0) {
            line = 0;
        } else if (column > 0 && column > lastColumnIndex) {
            column = 0;
        }

        if (line == pSelection.line && column == pSelection.column) {
            return pSelection;
        } else {
            return new VsPoint(column, line);
        }
    }

    /**
     * Starts one past the last line, so the upward search considers the last line first.
     */
    @SuppressWarnings("unused")
    private VsPoint findLastValidSelection(final boolean restrictToPeriodSpace) {
        return this.findNextValidSelectionHigherOrEqualThan(new VsPoint(0, this.lineArray.length), restrictToPeriodSpace);
    }

    private VsPoint findNextValidSelectionLowerOrEqualThan(final VsPoint pSelection, final boolean restrictToPeriodSpace) {
        int line = pSelection.line + 1;

        if (restrictToPeriodSpace) {
            while (line < this.lineArray.length && this.lineArray[line].period == null) {
                line++;
            }
        }

        if (this.getMode() == Mode.APPOINTMENT) {
            while (line < this.lineArray.length && this.lineArray[line].period != null && !AppointmentVisualStructure.canHaveAppointment(this.lineArray[line].period)
                    && (pSelection.column == -1 || !this.containsAppointment(line))) {
                line++;
            }
        }

        if (line >= this.lineArray.length) {
            return pSelection;
        } else {
            return new VsPoint(pSelection.column, line);
        }
    }

    /**
     * A period can take appointments only when its type, resolved through the plugin, has
     * getCanHaveAppointment equal to TRUE and the period is not closed; a null period or unknown
     * type gives false.
     */
    private static boolean canHaveAppointment(final XAppointmentPeriod period) {

        if (period == null) {
            System.out.println(false);
            return false;
        }

        final XAppointmentPeriodType periodType = AppointmentPlugin.getDefault().getPeriodType(period.getAppointmentPeriodType());

        if (periodType == null || !Boolean.TRUE.equals(periodType.getCanHaveAppointment())) {
            System.out.println(false);
            return false;
        } else {
            System.out.println(!period.isClosed());
            return !period.isClosed();
        }

    }

    private VsPoint findFirstValidSelection(final boolean restrictToPeriodSpace) {
        return this.findNextValidSelectionLowerOrEqualThan(new VsPoint(0, -1), restrictToPeriodSpace);
    }

    private VsPoint findNextValidSelectionHigherOrEqualThan(final VsPoint pSelection, final boolean restrictToPeriodSpace) {
        int line = pSelection.line - 1;

        if (restrictToPeriodSpace) {
            while (line >= 0 && this.lineArray[line].period == null) {
                line--;
            }
        }

        if (this.getMode() == Mode.APPOINTMENT) {
            while (line >= 0 && this.lineArray[line].period != null && !AppointmentVisualStructure.canHaveAppointment(this.lineArray[line].period)
                    && (pSelection.column == -1 || !this.containsAppointment(line))) {
                line--;
            }
        }

        if (line < 0) {
            return pSelection;
        } else {
            return new VsPoint(pSelection.column, line);
        }
    }

    /**
     * Steps down one column until -1, the period row; from -1 it returns the same point.
     */
    private VsPoint findNextValidSelectionLefterOrEqualThan(final VsPoint pSelection) {
        final int column = pSelection.column;
        final int newColumn = column > -1 ? column - 1 : -1;
        if (newColumn != column) {
            return new VsPoint(newColumn, pSelection.line);
        } else {
            return pSelection;
        }
    }

    /**
     * Steps right until the line's last column index. When that index is 0 or -1 the result is
     * column 0, so moving right from the period row (-1) always lands on column 0.
     */
    private VsPoint findNextValidSelectionRighterOrEqualThan(final VsPoint pSelection) {
        final int line = pSelection.line;
        final int column = pSelection.column;
        final int lastColumnIndex = this.getLastColumnIndex(line);
        int newColumn = column;
        if (lastColumnIndex <= 0) {
            newColumn = 0;
        } else if (column < lastColumnIndex) {
            newColumn++;
        }

        if (newColumn != column) {
            return new VsPoint(newColumn, line);
        } else {
            return pSelection;
        }

    }

    /**
     * Immutable grid coordinate; note that the constructor takes the column first and the line
     * second. equals and hashCode use both fields.
     */
    public static class VsPoint {
        public final int line;
        public final int column;

        public VsPoint(final int column, final int line) {
            this.line = line;
            this.column = column;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + this.column;
            result = prime * result + this.line;
            return result;
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof VsPoint)) {
                return false;
            }
            final VsPoint other = (VsPoint) obj;
            if (this.column != other.column) {
                return false;
            }
            if (this.line != other.line) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return String.format("VsPoint (%d,%d)", this.column, this.line); //$NON-NLS-1$
        }
    }

    /**
     * State of one line: the period covering it, the appointments keyed by column, and
     * lastColumnIndex, the highest column used in the group of overlapping appointments that
     * contains the line (-1 when none).
     */
    private static class VsData {
        int lastColumnIndex = -1;
        boolean truncated = false;
        XAppointmentPeriod period;
        final Map<Integer, IVisualAppointment> appointments = new HashMap<Integer, IVisualAppointment>();

        /**
         * truncated is not cleared here; fillPeriods sets it again on the lines a period covers.
         */
        void reset() {
            this.lastColumnIndex = -1;
            this.period = null;
            this.appointments.clear();
        }

        @Override
        public String toString() {
            return String.format("VsData %d %s %s", this.lastColumnIndex, this.period, this.appointments); //$NON-NLS-1$
        }
    }

    /**
     * Inclusive span of lines that share one column layout; columns are chosen so appointments
     * overlapping anywhere in the span do not collide.
     */
    private class AppointmentBlock {
        final int blockStartLine;
        final int blockEndLine;

        AppointmentBlock(final int startLine, final int endLine) {
            this.blockStartLine = startLine;
            this.blockEndLine = endLine;
        }

        /**
         * Highest column index used on any line of the span, or -1 when the span holds no
         * appointments.
         */
        private int computeLastColumnIndex() {
            int column = -1;

            for (int i = this.blockStartLine; i <= this.blockEndLine; i++) {
                column = Math.max(column, AppointmentVisualStructure.this.lineArray[i].lastColumnIndex);
            }

            return column;
        }

        /**
         * True when either end of the other block falls inside this span, both bounds included. A
         * null block gives false, which is how addAppointment skips appointments it could not
         * place.
         */
        boolean contain(final AppointmentBlock block) {
            if (block == this) {
                return true;
            } else if (block == null) {
                return false;
            }

            final boolean contain = RangeNotation.CLOSED.inRange(block.blockStartLine, this.blockStartLine, this.blockEndLine)
                    || RangeNotation.CLOSED.inRange(block.blockEndLine, this.blockStartLine, this.blockEndLine);
            return contain;
        }

        /**
         * Callers must pass bounds inside the grid, since each line in the span is indexed
         * directly.
         */
        void clear() {
            for (int i = this.blockStartLine; i <= this.blockEndLine; i++) {
                AppointmentVisualStructure.this.lineArray[i].lastColumnIndex = -1;
                AppointmentVisualStructure.this.lineArray[i].appointments.clear();
            }
        }

        /**
         * An appointment is placed only when both its first and last lines are inside the grid;
         * then the column is chosen inside the group of appointments it overlaps, and it is
         * written under that column on each of its lines. Appointments that are partly off screen
         * are left out of the grid.
         */
        void addAppointment(final IVisualAppointment appointment) {
            final int appointmentStartLine = AppointmentVisualStructure.this.getLine(appointment);
            final int appointmentEndLine = appointmentStartLine + AppointmentVisualStructure.this.getHeight(appointment) - 1;

            AppointmentBlock block = null;

            if (appointmentStartLine >= 0 && appointmentStartLine < AppointmentVisualStructure.this.lineArray.length && appointmentEndLine >= 0
                    && appointmentEndLine < AppointmentVisualStructure.this.lineArray.length) {
                block = new AppointmentBlock(AppointmentVisualStructure.this.getHighestLineOfReference(appointmentStartLine),
                        AppointmentVisualStructure.this.getLowestLineOfReference(appointmentEndLine));
            }

            if (this.contain(block)) {
                final int column = block.getColumnForAppointment(appointmentStartLine, appointmentEndLine);

                for (int i = appointmentStartLine; i <= appointmentEndLine; i++) {
                    AppointmentVisualStructure.this.lineArray[i].appointments.put(column, appointment);
                }
            }
        }

        /**
         * This is called only if the appointment and the block are in each other
         */
        private int getColumnForAppointment(final int appointmentStartLine, final int appointmentEndLine) {
            int column = this.getVacantColumnForAppointment(appointmentStartLine, appointmentEndLine);
            if (column == -1) {
                column = this.newColumn();
                for (int i = this.blockStartLine; i <= this.blockEndLine; i++) {
                    AppointmentVisualStructure.this.lineArray[i].lastColumnIndex = column;
                }
            } else {
                final int lastColumnIndex = this.computeLastColumnIndex();
                for (int i = this.blockStartLine; i <= this.blockEndLine; i++) {
                    AppointmentVisualStructure.this.lineArray[i].lastColumnIndex = lastColumnIndex;
                }
            }

            return column;
        }

        /**
         * One past the highest column used in this span; 0 when the span is empty.
         */
        private int newColumn() {
            return this.computeLastColumnIndex() + 1;
        }

        /**
         * Tries the columns 0..lastColumnIndex of the start line, takes the first one missing on
         * that line and free on every line the appointment covers, and returns -1 when none
         * qualifies, so the caller opens a new column.
         */
        private int getVacantColumnForAppointment(final int appointmentStartLine, final int appointmentEndLine) {
            if (appointmentStartLine >= 0 && appointmentStartLine < AppointmentVisualStructure.this.lineArray.length && appointmentEndLine >= 0
                    && appointmentEndLine < AppointmentVisualStructure.this.lineArray.length) {

                final VsData data = AppointmentVisualStructure.this.lineArray[appointmentStartLine];
                for (int i = 0; i <= data.lastColumnIndex; i++) {
                    final int nbAppointment = data.appointments.size();
                    if ((i > nbAppointment || data.appointments.get(i) == null)) {
                        if (this.isSpaceEnoughHigh(appointmentStartLine, appointmentEndLine, i)) {
                            return i;
                        }
                    }

                }
            } else {
                return -1;
            }

            return -1;
        }

        /**
         * A line blocks the column only when the column is below the size of that line's map and
         * the map holds a non-null entry for it.
         */
        private boolean isSpaceEnoughHigh(final int startLine, final int endLine, final int column) {
            final boolean spaceEnoughHigh = true;

            for (int j = startLine; j <= endLine; j++) {
                if (column < AppointmentVisualStructure.this.lineArray[j].appointments.size() && AppointmentVisualStructure.this.lineArray[j].appointments.get(column) != null) {
                    return false;
                }
            }

            return spaceEnoughHigh;
        }

        @Override
        public String toString() {
            return String.format("Block [%d-%d]", this.blockStartLine, this.blockEndLine); //$NON-NLS-1$
        }

    }

    /**
     * Forwards to the template, whose return value is passed back unchanged; the grid is rebuilt
     * later through the model listener when the template reports the change.
     */
    public int changePeriodTime(final XAppointmentPeriod period, final int startTime, final int endTime) {
        this.checkUsable();
        return this.getAppointmentDateTemplate().changePeriodTime(period, startTime, endTime);
    }

    /**
     * Forwards to the template, which is expected to report the change to the model listener; the
     * scale cache is then cleared and the grid rebuilt.
     */
    public int changeDateTemplateScale(final int newScale) {
        this.checkUsable();
        return this.getAppointmentDateTemplate().changeScale(newScale);
    }

    /**
     * Preference changes are applied only while the structure is usable; otherwise the new value
     * is not recorded here. forceReset is posted with asyncExec because reset must run on the UI
     * thread.
     */
    public void changed(final String preferenceId, final String oldValue, final String newValue) {
        if (this.isUsable()) {
            if (preferenceId.equals("appointment/show_deleted_appointment")) { //$NON-NLS-1$
                this.showDeletedAppointment = Boolean.valueOf(newValue);
                Display.getDefault().asyncExec(() -> this.forceReset());
            } else if (preferenceId.equals("appointment/show_canceled_appointment")) { //$NON-NLS-1$
                this.showCanceledAppointment = Boolean.valueOf(newValue);
                Display.getDefault().asyncExec(() -> this.forceReset());
            }
        }
    }

    public boolean canSeeAndModifyAppointment(final IVisualAppointment appointment) {
        this.checkUsable();
        return this.contentProvider.canSeeAndModifyAppointment(appointment);
    }

    IAppointmentVisualStructureContentProvider getContentProvider() {
        return this.contentProvider;
    }

    public void validChange(final String preferenceId, final String oldValue, final String newValue, final MultiStatus status) {
    }

    public boolean isShowDeletedAppointment() {
        return this.showDeletedAppointment;
    }

    public boolean isShowCanceledAppointment() {
        return this.showCanceledAppointment;
    }

    /**
     * Takes effect at the next scale or time query; no reset is triggered, so the grid keeps the
     * old layout until the next rebuild.
     */
    public void setScaleManager(final AppointmentVisualStructureScaleManager scaleManager) {
        this.scaleManager = scaleManager;
    }

    public void setTimeManager(final AppointmentVisualStructureTimeManager timeManager) {
        this.timeManager = timeManager;
    }

    @Override
    public String toString() {
        return new StringBuilder("AppointmentVisualStructure [internal_date=").append(this.internal_date).append(", internal_dateTemplate=")
                .append(this.internal_dateTemplate).append(", unusable=").append(this.unusable).append(", mode=").append(this.mode)
                .append(", showDeletedAppointment=").append(this.showDeletedAppointment).append(", showCanceledAppointment=").append(this.showCanceledAppointment)
                .append(", nbLineByDay=").append(this.nbLineByDay).append(", oldNbLineByDay=").append(this.oldNbLineByDay).append(", selection=").append(this.selection)
                .append(", oldSelection=").append(this.oldSelection).append(", isReseting=").append(this.isReseting).append(", index=").append(this.index).append("]")
                .toString();
    }

}
