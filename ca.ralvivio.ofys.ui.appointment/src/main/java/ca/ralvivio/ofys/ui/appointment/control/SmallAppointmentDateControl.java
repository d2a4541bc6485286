/*
 * A small SWT composite that shows one day of a week template. From top to bottom it holds a
 * day-name label, a start-time label, a canvas that draws the day's non-deleted periods scaled
 * between its start and end hours, and an end-time label. The day is looked up in the week by
 * dayOfWeek on each getDateTemplate call, which also moves the date listener onto whichever day
 * object is current. Model listeners registered through ObjectListenerManager queue redraws or
 * refreshes on the UI thread. Left clicks notify registered listeners, right clicks offer erasing
 * the day, and drag and drop asks the controller to copy or move days through DayTransfert.
 */
package ca.ralvivio.ofys.ui.appointment.control;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriod;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentWeekTemplate;
import ca.ralvivio.ofys.mb.listener.object.IObjectListener;
import ca.ralvivio.ofys.mb.listener.object.ObjectListenerManager;
import ca.ralvivio.ofys.ui.appointment.editor.controller.AppointmentMainController;
import ca.ralvivio.ofys.ui.controls.dnd.DayTransfert;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.date.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class SmallAppointmentDateControl extends Composite {

    /**
     * Redraws the canvas when the displayed day template changes; getDateTemplate registers it on
     * the current day object only.
     */
    private class DateListener implements IObjectListener<XAppointmentDateTemplate> {

        /*
         * (non-Javadoc)
         * @see
         * ca.ralvivio.ofys.mb.listener.object.IObjectListener#objectModified
         * (java.lang.Object)
         */
        @Override
        public void objectModified(final XAppointmentDateTemplate object) {
            // asyncExec queues the redraw on the SWT UI thread, so it runs there whatever thread
            // raised the notification.
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    logger.fine(dayOfWeek + ".SmallAppointmentDateControl.modelModified()");
                    canvas.redraw();
                }
            });
        }

    }

    /**
     * Called for a left-button click on the day; the MouseEvent comes from mouseUp, with this
     * composite as its widget rather than the canvas.
     */
    public interface ISmallAppointmentDateListener {
        void widgetSelected(MouseEvent e);
    }

    /**
     * Fires on changes to the week set by setWeekTemplate; refresh re-resolves the day for
     * dayOfWeek, so a day swapped into the week is picked up and its highlight recomputed.
     */
    private class WeekListener implements IObjectListener<XAppointmentWeekTemplate> {

        /*
         * (non-Javadoc)
         * @see
         * ca.ralvivio.ofys.mb.listener.object.IObjectListener#objectModified
         * (java.lang.Object)
         */
        @Override
        public void objectModified(final XAppointmentWeekTemplate object) {
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    logger.fine(dayOfWeek + ".SmallAppointmentDateControl.weekModified()");
                    refresh();
                }
            });
        }

    }

    private static final Logger logger = Logger.getLogger(SmallAppointmentDateControl.class.getName());
    private final Canvas canvas;
    /**
     * Each color has a dark twin at 75% of its channels, used while isDark is set; disposeColors
     * releases all seven when the canvas is disposed.
     */
    private final Color colorAppointmentDefault = ResourceGetter.getColor(0, 192, 128);
    /**
     * For example, (0, 192, 128) darkens to (0, 144, 96).
     */
    private final Color colorAppointmentDefaultDark = ResourceGetter
            .getColor(darkenColor(0, 192, 128));
    private final Color colorBackground = ResourceGetter.getColor(224, 224, 224);
    private final Color colorBackgroundDark = ResourceGetter.getColor(darkenColor(224, 224, 224));
    private final Color colorBorder = ResourceGetter.getColor(0, 0, 0);
    private final Color colorWhite = ResourceGetter.getColor(255, 255, 255);
    private final Color colorWhiteDark = ResourceGetter.getColor(darkenColor(255, 255, 255));
    private AppointmentMainController controller;
    /**
     * Chooses between normal and dark colors in the color getters; set by darkenMe and cleared by
     * lightenMe.
     */
    private boolean isDark = false;
    private final Label lblDate;
    private final Label lblEnd;
    private final Label lblStart;
    /**
     * Notified in order of addition by widgetSelected; both dispose paths clear it.
     */
    private final List<ISmallAppointmentDateListener> lstListener = new ArrayList<SmallAppointmentDateControl.ISmallAppointmentDateListener>();
    private final DateListener dateListener;
    private final WeekListener weekListener;

    private XAppointmentWeekTemplate weekTemplate;
    /**
     * Last day resolved from the week; getDateTemplate compares it by identity to detect a
     * replaced day and move dateListener onto the new one.
     */
    private XAppointmentDateTemplate internal_dateTemplate;
    private final int dayOfWeek;
    /**
     * Static, so it is shared by every day control: mouseDown sets it, dragStart clears it, and
     * mouseUp fires a selection only while it is set.
     */
    private static boolean selecting;
    /**
     * Ten spaces shown in the time labels when no day is displayed, so the labels keep some width
     * in the layout.
     */
    final String empty = "          ";

    public SmallAppointmentDateControl(Composite parent, int style, int dayOfWeek,
            AppointmentMainController controller) {
        super(parent, style);

        // Used as the key for DateUtil.toDayWeekString and for getDay on the week template, so its
        // range is set by those calls.
        this.dayOfWeek = dayOfWeek;
        this.controller = controller;

        this.dateListener = new DateListener();
        this.weekListener = new WeekListener();

        // Also runs when the control is disposed as a child, where dispose() is not called.
        this.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                lstListener.clear();
                ObjectListenerManager.removeListener(weekListener);
                ObjectListenerManager.removeListener(dateListener);
            }
        });
        

        // Creation order sets the grid order from top to bottom: day name, start time, canvas,
        // then end time.
        this.lblDate = new Label(this, SWT.NONE);
        this.lblDate.setBackground(this.getColorWhite());
        this.lblDate.setText(DateUtil.toDayWeekString(dayOfWeek, false));

        this.lblStart = new Label(this, SWT.NONE);
        this.lblStart.setText(this.empty);
        this.lblStart.setBackground(this.getColorWhite());

        // NO_BACKGROUND skips the system erase; drawControl covers the whole canvas with an
        // off-screen image, so nothing is left unpainted.
        this.canvas = new Canvas(this, SWT.NO_BACKGROUND);

        this.canvas.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
                drawControl(e.gc);
            }
        });

        // Colors are tied to the canvas, which is disposed together with this composite.
        this.canvas.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                disposeColors();
            }
        });

        this.canvas.addMouseListener(new MouseListener() {

            @Override
            public void mouseDoubleClick(MouseEvent e) {
            }

            @Override
            public void mouseDown(MouseEvent e) {
                logger.log(Level.FINE, dayOfWeek + ".mouse down event");
                selecting = true;
                // A right click opens the erase menu; selecting is still set, but mouseUp ignores
                // right clicks.
                if (UI.rightClick(e)) {
                    showContextMenu();
                }
            }

            @Override
            public void mouseUp(MouseEvent e) {
                if (selecting) {
                    if (!UI.rightClick(e)) {
                        logger.log(Level.FINE, dayOfWeek + ".selection event");
                        // Copies the canvas event into a fresh Event whose widget is this
                        // composite, so listeners see the day control as the source; the
                        // coordinates stay relative to the canvas.
                        Event event = new Event();
                        event.x = e.x;
                        event.y = e.y;
                        event.button = e.button;
                        event.data = e.data;
                        event.display = e.display;
                        event.stateMask = e.stateMask;
                        event.time = e.time;
                        event.widget = SmallAppointmentDateControl.this;
                        widgetSelected(new MouseEvent(event));
                        // Highlights this day straight away; a later refresh recomputes the
                        // highlight from the controller's current template.
                        darkenMe();
                    }
                }
            }
        });

        this.lblEnd = new Label(this, SWT.NONE);
        this.lblEnd.setText(this.empty);
        this.lblEnd.setBackground(this.getColorWhite());
        
        // The canvas serves as both drag source and drop target, with DayTransfert as the only
        // transfer type.
        DragSource source = new DragSource(canvas, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
        Transfer[] types = new Transfer[] { DayTransfert.getInstance() };
        source.setTransfer(types);
        source.addDragListener(new DragSourceAdapter() {

            @Override
            public void dragSetData(DragSourceEvent event) {
                // Only a key travels with the drag, either the template's hashCode or "null" when
                // no day is shown; the template itself waits in DayTransfert under that key, and
                // drop pops it back out.
                if (DayTransfert.getInstance().isSupportedType(event.dataType)) {
                    XAppointmentDateTemplate dateTemplate = getDateTemplate();
                    String key = dateTemplate == null ? "null" : String.valueOf(dateTemplate
                            .hashCode());
                    DayTransfert.getInstance().put(key, dateTemplate);
                    event.data = key;
                }
            }

            @Override
            public void dragStart(DragSourceEvent event) {
                logger.log(Level.FINE, dayOfWeek + ".drag event");
                // Clearing the shared flag keeps the end of a drag from being taken as a click
                // selection.
                selecting = false;
            }

        });
        
        DropTarget target = new DropTarget(canvas, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
        target.setTransfer(types);
        target.addDropListener(new DropTargetAdapter() {

            boolean isSupportedType(DropTargetEvent event) {
                return DayTransfert.getInstance().isSupportedType(event.currentDataType);
            }

            @Override
            public void dragEnter(DropTargetEvent event) {

                // Darkens only for DayTransfert data, as drop feedback; dragLeave always restores
                // the light colors.
                if (isSupportedType(event)) {
                    darkenMe();
                }

            }

            @Override
            public void dragLeave(DropTargetEvent event) {
                lightenMe();
            }

            @Override
            public void drop(DropTargetEvent event) {

                if (isSupportedType(event)) {
                    XAppointmentDateTemplate dateTemplate = DayTransfert.getInstance().pop(
                            (String) event.data);
                    // The identity check ignores a day dropped onto itself, including the case
                    // where both are null.
                    if (dateTemplate != getDateTemplate()) {
                        if (event.detail == DND.DROP_COPY) {
                            // Copy DateTemplate to weekTemplate
                            copyDateTemplateToWeekTemplate(dateTemplate, SmallAppointmentDateControl.this.dayOfWeek);
                        } else if (event.detail == DND.DROP_MOVE) {
                            // if the dragged day is part of weekTemplate, move
                            // it within the week, else the same as a copy
                            if (dateTemplate != null && getWeekTemplate() != null) {
                                // If either the dropped day or this week is null, a move does
                                // nothing. getDayOfWeek gives -1 for a day this week does not
                                // hold, for example one dragged from another week, so it is copied
                                // instead.
                                int fromDayOfWeek = getWeekTemplate().getDayOfWeek(dateTemplate);
                                if (fromDayOfWeek != -1) {
                                    moveDateTemplateWithinWeekTemplate(fromDayOfWeek,
                                            SmallAppointmentDateControl.this.dayOfWeek);
                                } else {
                                    copyDateTemplateToWeekTemplate(dateTemplate, SmallAppointmentDateControl.this.dayOfWeek);
                                }
                            }
                        }
                    }
                }
            }
        });
        
        // Layout

        GridLayout layout = new GridLayout(1, true);
        // Zero spacing and margins stack the children tightly; the canvas takes FILL_BOTH to
        // absorb the remaining height, while the labels keep their natural size, centered.
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        this.setLayout(layout);

        GridData data = new GridData(SWT.CENTER, SWT.CENTER, true, false);
        this.lblDate.setLayoutData(data);
        data = new GridData(SWT.CENTER, SWT.CENTER, true, false);
        this.lblStart.setLayoutData(data);
        data = new GridData(SWT.CENTER, SWT.CENTER, true, false);
        this.lblEnd.setLayoutData(data);
        data = new GridData(GridData.FILL_BOTH);
        this.canvas.setLayoutData(data);

    }

    /**
     * Passes the rebuilt event to each registered listener in the order they were added.
     */
    private void widgetSelected(MouseEvent e) {
        for (ISmallAppointmentDateListener smallAppointmentDateListener : this.lstListener) {
            smallAppointmentDateListener.widgetSelected(e);
        }
    }

    /**
     * Truncates toward zero, e.g. 255 * 0.75 = 191.25 becomes 191; used only by the dark color
     * field initializers.
     */
    private int[] darkenColor(int r, int g, int b) {
        return new int[] { (int) (r * 0.75), (int) (g * 0.75), (int) (b * 0.75) };
    }

    /**
     * The menu appears only when a day is shown. Its erase item reads the day and week again when
     * chosen, and deletes by week position when there is a week, or the day template alone
     * otherwise.
     */
    protected void showContextMenu() {
        if (this.getDateTemplate() != null) {
            Menu menu = new Menu(this);
            menu.setVisible(true);
            MenuItem erase = new MenuItem(menu, SWT.PUSH);
            erase.setText(Messages.getString("EFFACER_LA_JOURNEE"));
            erase.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    if (getWeekTemplate() != null) {
                        getController().deleteDateTemplate(getDateTemplate(), getWeekTemplate(),
                                getDayOfWeek());
                    } else {
                        getController().deleteDateTemplate(getDateTemplate());
                    }
                }
            });
        }
    }

    @Override
    public void dispose() {
        this.lstListener.clear();
        ObjectListenerManager.removeListener(this.weekListener);
        ObjectListenerManager.removeListener(this.dateListener);
        this.controller = null;
        super.dispose();
    }

    private void disposeColors() {
        ResourceGetter.dispose(this.colorBorder);
        ResourceGetter.dispose(this.colorAppointmentDefault);
        ResourceGetter.dispose(this.colorBackground);
        ResourceGetter.dispose(this.colorWhite);
        ResourceGetter.dispose(this.colorAppointmentDefaultDark);
        ResourceGetter.dispose(this.colorBackgroundDark);
        ResourceGetter.dispose(this.colorWhiteDark);
    }

    /**
     * Targets this control's own week; the controller must be set.
     */
    protected void copyDateTemplateToWeekTemplate(XAppointmentDateTemplate dragDropAppointmentDateTemplate, int dayOfWeek) {
        getController().copyDateTemplateToWeekTemplate(dragDropAppointmentDateTemplate, getWeekTemplate(), dayOfWeek);
    }

    /**
     * Same 75% truncation rule as darkenColor(int, int, int), but returns a Color from
     * ResourceGetter.
     */
    protected Color darkenColor(RGB colorToFade) {
        return ResourceGetter.getColor((int) (colorToFade.red * 0.75), (int) (colorToFade.green * 0.75), (int) (colorToFade.blue * 0.75));
    }

    /**
     * Paints into an Image the size of the canvas, then copies it in one drawImage call. The image
     * and its GC are created and freed on every paint. Background and border use width - 1 and
     * height - 1 so the outline fits inside the image.
     */
    protected void drawControl(GC gc) {
        logger.finer(dayOfWeek + ".drawControl");
        int canvasHeight = this.canvas.getBounds().height;
        int canvasWidth = this.canvas.getBounds().width;
        Image buffer = new Image(Display.getDefault(), canvasWidth, canvasHeight);

        GC gcBuffer = new GC(buffer);
        gcBuffer.setForeground(this.getColorBorder());
        gcBuffer.setBackground(this.getColorBackground());
        gcBuffer.fillRectangle(0, 0, canvasWidth - 1, canvasHeight - 1);
        gcBuffer.drawRectangle(0, 0, canvasWidth - 1, canvasHeight - 1);
        XAppointmentDateTemplate dateTemplate = this.getDateTemplate();
        if (dateTemplate != null) {

            // Hours become minutes from midnight, and the scale is pixels per minute. For example,
            // hours 8 to 18 give 480 to 1080, which is 600 minutes; on a 300-pixel canvas that is
            // 0.5 px per minute.
            final int startTime = dateTemplate.getStartHour() * 60;
            final int endTime = dateTemplate.getEndHour() * 60;
            double sizeMinuteInPixel = canvasHeight / ((double) endTime - startTime);
            
            List<XAppointmentPeriod> periods = dateTemplate.getPeriods().getNotDeleted();
            for (int i = 0; i < periods.size(); i++) {
                XAppointmentPeriod period = periods.get(i);
                // Continuing the example, a period from 600 to 660 starts at (600 - 480) * 0.5 =
                // 60 px. periodEnd is really a height: (660 - 480) * 0.5 - 60 = 30, and the block
                // is drawn 29 px tall.
                int periodStart = (int) ((period.getStartTime().doubleValue() - startTime) * sizeMinuteInPixel);
                int periodEnd = (int) ((period.getEndTime().doubleValue() - startTime) * sizeMinuteInPixel) - periodStart;
                gcBuffer.setBackground(this.getColorAppointmentDefault());
                gcBuffer.fillRectangle(0, periodStart, canvasWidth - 1, periodEnd - 1);
                gcBuffer.drawRectangle(0, periodStart, canvasWidth - 1, periodEnd - 1);
            }

            // The time labels are updated during painting, so they change together with the canvas
            // content.
            this.lblStart.setText(DateUtil.convertTimeToString(startTime, ':'));
            this.lblEnd.setText(DateUtil.convertTimeToString(endTime, ':'));
        } else {
            logger.finer(dayOfWeek + ".drawControl getDateTemplate is null");
            this.lblStart.setText(this.empty);
            this.lblEnd.setText(this.empty);
        }

        // The finished buffer is copied to the real GC before the buffer and its GC are freed.
        gc.drawImage(buffer, 0, 0);

        gcBuffer.dispose();

        buffer.dispose();
    }

    public AppointmentMainController getController() {
        return this.controller;
    }

    /**
     * Rejects null here, although dispose itself sets the field to null.
     */
    public void setController(AppointmentMainController controller) {
        if (controller == null) {
            throw new NullPointerException("controller");
        }

        this.controller = controller;
    }

    /**
     * Looks up the week's day for dayOfWeek on every call. When that object differs from the
     * cached one, the listener moves and refresh runs; refresh calls back in, but the cache now
     * matches, so the call does not repeat. With no week set it returns null and leaves the cache
     * and its listener unchanged.
     */
    public XAppointmentDateTemplate getDateTemplate() {

        if (this.getWeekTemplate() != null) {
            XAppointmentDateTemplate dateTemplate = this.getWeekTemplate().getDay(dayOfWeek);
            if (this.internal_dateTemplate != dateTemplate) {
                logger.log(Level.FINE, "internal_dateTemplate != dateTemplate",
                        dateTemplate);
                if (this.internal_dateTemplate != null) {
                    ObjectListenerManager.removeListener(this.internal_dateTemplate,
                            this.dateListener);
                }
                if (dateTemplate != null) {
                    ObjectListenerManager.addListener(dateTemplate, this.dateListener);
                }
                this.internal_dateTemplate = dateTemplate;
                this.refresh();
            }
            return this.internal_dateTemplate;
        }
        return null;
    }

    protected XAppointmentWeekTemplate getWeekTemplate() {
        return this.weekTemplate;
    }

    /**
     * Asks the controller to move the day from fromDayOfWeek to dayOfWeek within this control's
     * week.
     */
    protected void moveDateTemplateWithinWeekTemplate(int fromDayOfWeek, int dayOfWeek) {
        this.getController().moveDateTemplateWithinWeekTemplate(this.getWeekTemplate(),
                fromDayOfWeek, dayOfWeek);
    }

    /**
     * Mouse listeners go on the canvas, which receives the clicks, so their events name the canvas
     * as widget.
     */
    @Override
    public void addMouseListener(MouseListener mouseListener) {
        this.canvas.addMouseListener(mouseListener);
    }

    public void addSmallAppointmentDateListener(
            ISmallAppointmentDateListener smallAppointmentDateListener) {
        this.lstListener.add(smallAppointmentDateListener);
    }

    public void removeSmallAppointmentDateListener(
            ISmallAppointmentDateListener smallAppointmentDateListener) {
        this.lstListener.remove(smallAppointmentDateListener);
    }

    /**
     * The width is fixed at 150 px whatever the hint; the height hint is passed through unchanged,
     * and it may be SWT.DEFAULT.
     */
    @Override
    public Point computeSize(int x, int y, boolean changed) {
        return new Point(150, y);
    }

    /**
     * Only the colors chosen at paint time change; the labels keep the backgrounds they were given
     * in the constructor.
     */
    public void darkenMe() {
        this.isDark = true;
        this.canvas.redraw();
    }

    public Color getColorAppointmentDefault() {
        return this.isDark ? this.colorAppointmentDefaultDark : this.colorAppointmentDefault;
    }

    public Color getColorBackground() {
        return this.isDark ? this.colorBackgroundDark : this.colorBackground;
    }

    /**
     * The border has no dark twin, so it looks the same in both states.
     */
    public Color getColorBorder() {
        return this.colorBorder;
    }

    public Color getColorWhite() {
        return this.isDark ? this.colorWhiteDark : this.colorWhite;
    }

    public void lightenMe() {
        this.isDark = false;
        this.canvas.redraw();
    }

    /**
     * The day is drawn dark only when it is the controller's current date template, and light
     * otherwise or when no day is shown. A controller must be set whenever a day exists.
     */
    public void refresh() {
        logger.fine(this.dayOfWeek + ".refresh");
        XAppointmentDateTemplate dateTemplate = this.getDateTemplate();
        if (dateTemplate != null) {
            if (dateTemplate == this.getController().getCurrentDateTemplate()) {
                this.darkenMe();
            } else {
                this.lightenMe();
            }
        } else {
            this.lightenMe();
        }

    }

    public int getDayOfWeek() {
        return this.dayOfWeek;
    }

    /**
     * Moves the week listener from the old week to the new one, and null clears it. The day itself
     * is resolved at the next getDateTemplate, for example during paint or refresh.
     */
    public void setWeekTemplate(XAppointmentWeekTemplate weekTemplate) {
        if (this.weekTemplate != null) {
            ObjectListenerManager.removeListener(this.weekTemplate, this.weekListener);
        }
        if (weekTemplate != null) {
            ObjectListenerManager.addListener(weekTemplate, this.weekListener);
        }
        this.weekTemplate = weekTemplate;
    }
}
