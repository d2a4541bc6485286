/*
 * Supplies a navigation-tree node that lists today's appointments for one professional, fetched
 * through an AppointmentMainController built in the constructor. The first getChildren call sets a
 * loading placeholder, fetches today's appointments, drops cancelled and deleted ones, sorts the
 * rest and inserts afternoon and evening separator rows. Tree refreshes are posted to the display
 * thread. A listener on the controller reloads the list while the node is expanded, or discards
 * the children while it is collapsed so the next expansion reloads them. childrenNumber feeds the
 * badge count.
 */
package ca.ralvivio.ofys.ui.appointment.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.mb.listener.property.IPropertyListener2;
import ca.ralvivio.ofys.ui.appointment.AppointmentPlugin;
import ca.ralvivio.ofys.ui.appointment.editor.controller.AppointmentControllerAdapter;
import ca.ralvivio.ofys.ui.appointment.editor.controller.AppointmentControllerListener;
import ca.ralvivio.ofys.ui.appointment.editor.controller.AppointmentMainController;
import ca.ralvivio.ofys.ui.controls.BaseView;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.JustLogUserInteractionHelper;
import ca.ralvivio.ofys.ui.library.IPastilleInfo;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.ofys.ui.menu.DossierPlugin;
import ca.ralvivio.ofys.ui.menu.treeelements.LoadingElement;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;

public class ListTodayAppointments implements ITreeElements, IPropertyListener2, IPastilleInfo, IFontProvider {

    private static final Logger logger = Logger.getLogger(ListTodayAppointments.class
            .getName());

    /**
     * Label prefix resolved once, when the class is loaded.
     */
    private final static String RENDEZVOUS_DU_ = Messages.getString(
            "RENDEZVOUS_DU_", new String[0]);

    private XBaseProfessionnal professional;
    private ITreeElements[] children;
    private boolean isLoading;
    /**
     * True only when the active perspective id is EncounterPerspective; in that case the
     * constructor loads the children eagerly instead of waiting for the tree to ask.
     */
    private boolean usingTabletPerspective;
    private AppointmentMainController controller;
    private AppointmentControllerListener controllerListener;
    /**
     * Stays -1 until fill has run; after that it holds the number of appointments that are neither
     * cancelled nor deleted, without the separator rows.
     */
    public int childrenNumber = -1;

    /**
     * Both arguments must be non-null or an IllegalArgumentException is thrown; the parent is only
     * checked, since getParent returns null.
     */
    public ListTodayAppointments(ITreeElements parent, XBaseProfessionnal prof) {
        if (prof == null || parent == null) {
            throw new IllegalArgumentException();
        }
        childrenNumber = -1;
        // The perspective may be null, and that case counts as not tablet.
        IWorkbenchPage page = BaseView.getPage();
        IPerspectiveDescriptor perspective = page.getPerspective();
        if (perspective != null
                && perspective.getId().equals(
                        "ca.ralvivio.ofys.ui.menu.EncounterPerspective")) {
            usingTabletPerspective = true;
        } else {
            usingTabletPerspective = false;
        }
        professional = prof;
        // The controller must exist before getChildren, because loading reads appointments from
        // it.
        buildController();
        if (usingTabletPerspective) {
            getChildren();
        }
    }

    /**
     * Creates the controller at most once, for today's date and the professional's id, with an id
     * made unique by the current time in milliseconds. If no professional is found, the controller
     * stays null and no listener is registered.
     */
    private void buildController() {
        Log.logOperation("AppointmentMainEditorInpu.buildController", this);
        if (controller == null) {
            XBaseProfessionnal professionnal = professional;
            if (professionnal == null) {
                professionnal = getDefaultProfessional();
            }
            if (professionnal != null) {
                controller = new AppointmentMainController(
                        "ListTodayAppointments" + System.currentTimeMillis(),
                        LocalDate.today(), professionnal.getId(),
                        new JustLogUserInteractionHelper());
                controllerListener = new AppointmentControllerListenerImplementation();
                controller.addListener(controllerListener);
            }
        }
    }

    /**
     * Falls back to the session professional, but only if that professional has useAppointment
     * set; otherwise it returns null.
     */
    private XBaseProfessionnal getDefaultProfessional() {
        XBaseProfessionnal prof = PersonUiPlugin.getDefault()
                .getSessionProfessionnal();
        if (prof != null && !prof.useAppointment) {
            prof = null;
        }
        return prof;
    }

    /**
     * A reload happens when there are no children yet or a load is flagged as in progress;
     * otherwise the cached array is returned.
     */
    @Override
    public Object[] getChildren() {
        if (notLoaded()) {
            fillAsLoading();
        }
        return children;
    }

    /**
     * The placeholder and flag are set first, but the fetch then runs on the same thread, so fill
     * normally replaces the placeholder before getChildren returns.
     */
    private void fillAsLoading() {
        this.isLoading = true;
        this.children = new ITreeElements[] { new LoadingElement(this) };
        findTodayAppointmentsByProfessional();
    }

    private boolean notLoaded() {
        return children == null || isLoading;
    }

    /**
     * Any exception from the controller is logged and replaced by an empty list, so the node shows
     * no rows and childrenNumber becomes 0.
     */
    private void findTodayAppointmentsByProfessional() {
        try {
            fill(controller.getAppointments(controller
                    .getAppointmentDate(LocalDate.today())));
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Erreur", e);
            fill(Collections.<IAppointment> emptyList());
        }
    }

    private void fill(List<? extends IAppointment> appointments) {
        Collections.sort(appointments, AppointmentPlugin.getDefault()
                .getXAppointmentComparator(false));
        List<ITreeElements> listChild = new ArrayList<ITreeElements>(
                appointments.size());
        // The flags make each separator appear at most once, before the first active appointment
        // at or past its threshold. For start times 540, 780 and 1100 the rows are 540, afternoon
        // header, 780, evening header, 1100. If the first active appointment starts at 1100, both
        // headers come before it, afternoon first.
        boolean isPm = false;
        boolean isSoir = false;
        int nbApptActif = 0;
        for (IAppointment appointment : appointments) {
            // Cancelled appointments (either cancel status) and deleted ones get no row and are
            // not counted.
            if (XPatientStatus.CANCEL.equals(appointment.getPatientStatus())
                    || XPatientStatus.CANCEL_LESS_24H.equals(appointment
                            .getPatientStatus())
                    || appointment.getIsDeleted()) {
                continue;
            }
            nbApptActif++;
            // Start times are in minutes: 720 is noon, 1080 is 18:00
            if (appointment.getStartTime() >= 720 && !isPm) {
                isPm = true;
                String text = "--- "
                        + Messages.getString("APRES_MIDI", new String[0]) + " ---";
                String tooltip = "...";
                listChild.add(new AppointmentTextElement(this, text, tooltip));
            }
            if (appointment.getStartTime() >= 1080 && !isSoir) {
                isSoir = true;
                String text = "--- "
                        + Messages.getString("SOIREE", new String[0]) + " ---";
                String tooltip = "...";
                listChild.add(new AppointmentTextElement(this, text, tooltip));
            }
            listChild.add(new AppointmentElements(this,
                    new AppointmentElementController(controller, appointment)));
        }
        // isLoading is cleared only after the children are replaced; the tree refresh is queued
        // asynchronously, so it runs after this method finishes.
        this.children = listChild.toArray(new ITreeElements[listChild.size()]);
        this.childrenNumber = nbApptActif;
        refreshTree(true);
        isLoading = false;
    }

    /**
     * Posts the refresh to the SWT display thread and skips it if the tree is gone; doExpand also
     * opens this node.
     */
    private void refreshTree(final boolean doExpand) {
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                TreeViewer treeViewer = DossierPlugin.getDefault()
                        .getTreeViewer();
                Tree tree = treeViewer.getTree();
                if (tree != null && !tree.isDisposed()) {
                    treeViewer.refresh(ListTodayAppointments.this);
                    if (doExpand) {
                        treeViewer.setExpandedState(
                                ListTodayAppointments.this, true);
                    }
                }
            };
        });

    }

    @Override
    public Object getParent() {
        // Null parent: this node is treated as a root of the tree.
        return null;
    }

    @Override
    public boolean hasChildren() {
        // Always true, so the expander shows before anything has been loaded.
        return true;
    }

    @Override
    public String getText() {
        // Label is the prefix followed by today's date, in the date format chosen in the
        // preferences.
        return RENDEZVOUS_DU_ + LocalDateFormat.format(LocalDate.today(),
                FormatDateProvider.getFormatDate().toString());
    }

    @Override
    public String getTooltipText() {
        return getText();
    }

    @Override
    public Image getImage() {
        return ResourceGetter.getImage("images/rendez-vous.gif");
    }

    @Override
    public XImageDecorator getDecorators() {
        return XImageDecorator.NULL_DECORATORS;
    }

    @Override
    public void showContextMenu(Control control) {
    }

    /**
     * The hash depends only on the class name, and equals compares only hashes, so any two
     * instances count as the same tree element.
     */
    @Override
    public int hashCode() {
        return new String(this.getClass().getName()).hashCode();
    }

    @Override
    public boolean equals(Object toCompare) {
        boolean ret = false;
        if (toCompare instanceof ListTodayAppointments) {
            if (toCompare.hashCode() == this.hashCode()) {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public void doKeyListener(Control control, KeyEvent ke) {
    }

    /**
     * Notifications about an appointment are only printed to standard output; they do not reload
     * the list.
     */
    @Override
    public void propertyChanged(int propertyId, Object arg) {
        if (propertyId == AppointmentPlugin.PROP_APPOINTMENT_NOTIFICATION
                && arg instanceof IAppointment) {
            IAppointment appt = (IAppointment) arg;
            System.out.println("PROP_APPOINTMENT_NOTIFICATION: " + appt);
        }
    }

    @Override
    public String getEditorClass() {
        return null;
    }

    @Override
    public IEditorInput getEditorInput() {
        return null;
    }

    /**
     * Both controller callbacks go through refresh, which runs on the display thread.
     */
    private final class AppointmentControllerListenerImplementation extends
            AppointmentControllerAdapter {
        @Override
        public void currentAppointmentChanged(IAppointment appt) {
            refresh(appt);
        }

        /**
         * When the node is expanded, the list is refetched and filled again, and fill sorts it
         * again. When it is collapsed, the children are set to null so the next getChildren
         * reloads them, and the tree is refreshed without expanding the node.
         */
        private void refresh(final IAppointment appt) {
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    boolean expanded = DossierPlugin.getDefault()
                            .getTreeViewer()
                            .getExpandedState(ListTodayAppointments.this);
                    if (expanded) {
                        List<? extends IAppointment> appointments = controller
                                .getAppointments(controller
                                        .getAppointmentDate(LocalDate.today()));
                        Collections.sort(appointments, AppointmentPlugin
                                .getDefault().getXAppointmentComparator(false));
                        try {
                            fill(controller.getAppointments(controller
                                    .getAppointmentDate(LocalDate.today())));
                        } catch (Exception e) {
                            logger.log(Level.SEVERE,
                                    "Error on currentAppointmentChangedEvent. "
                                            + StringUtils.safeToString(logger,
                                                    appt), e);
                            // A failed reload is logged with the changed appointment, which is
                            // null for appointmentsChanged, and leaves the node empty.
                            fill(new ArrayList<IAppointment>(0));
                        }
                    } else {
                        ListTodayAppointments.this.children = null;
                        refreshTree(false);
                    }
                };
            });

        }

        @Override
        public void appointmentsChanged() {
            refresh(null);
        }
    }

    @Override
    public int getChildrenNumberForPastille() {
        // Returns -1 until the first load has finished.
        return childrenNumber;
    }

    @Override
    public Font getFont(Object element) {
        return ResourceGetter.getFontNormal();
    }
}
