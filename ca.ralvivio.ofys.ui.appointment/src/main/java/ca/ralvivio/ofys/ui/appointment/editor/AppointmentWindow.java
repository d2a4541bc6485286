/*
 * Edits one appointment in a modal shell. The shell holds an AppointmentEditionControl, a row of
 * save, save-and-open-patient and cancel buttons below it, and at most one side panel to its
 * right. The side panel is the patient/professional search tabs, the recall and future-appointment
 * tables, or the modification history. setAppointmentEditorInput binds an AppointmentController,
 * open() shows the shell, and close() saves or cancels and then hides it. Panel data is fetched
 * lazily and asynchronously, then applied on the UI thread only while isDisposed() is false.
 * dispose() removes the display-wide key filter and the controller listener.
 */
package ca.ralvivio.ofys.ui.appointment.editor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.AppointmentAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.CommonAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XModificationEntry;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentCancelledBy;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecall;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecallSearchCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.ui.appointment.XAppointmentFormatter;
import ca.ralvivio.ofys.ui.appointment.editor.appointment.AppointmentController;
import ca.ralvivio.ofys.ui.appointment.editor.appointment.AppointmentEditionControl;
import ca.ralvivio.ofys.ui.appointment.editor.recall.XPatientRecallFormatter;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.FontAwareComposite;
import ca.ralvivio.ofys.ui.controls.FontAwareSection;
import ca.ralvivio.ofys.ui.controls.FontAwareShell;
import ca.ralvivio.ofys.ui.controls.FontAwareTable;
import ca.ralvivio.ofys.ui.controls.MyMessageDialogBuilder;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyList;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.IRefreshFont;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonMultiEditorFactory;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;
import ca.ralvivio.ofys.ui.person.search.PatientSearchComposite;
import ca.ralvivio.ofys.ui.person.search.ProfessionnalSearchComposite;
import ca.ralvivio.ofys.util.EnumWithValueFactory;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.ProviderR;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDateFormat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Implements IRefreshFont so that a font change re-runs mainLayout and re-lays out every
 * descendant of the shell while the instance is not disposed.
 */
@SuppressWarnings("nls")
public class AppointmentWindow implements IRefreshFont{

    private static final Logger logger = Logger.getLogger(AppointmentWindow.class.getName()) ;

    /**
     * Localized labels used when a boolean field is shown in a modification tooltip: the stored
     * value "0" maps to FAUX and any other value maps to VRAI.
     */
    protected static final String VRAI = Messages.getString("YES") ;
    protected static final String FAUX = Messages.getString("NO") ;

    /**
     * Shown in the modification tooltip for an entry whose updated data is null, meaning the entry
     * records the appointment being added rather than a change of fields.
     */
    protected static final String AJOUT = Messages.getString("AJOUT") ;

    /**
     * Created first in the constructor, because every layout attachment in this class (buttons and
     * side panels) is made relative to this control.
     */
    private final AppointmentEditionControl appointmentEditionControl ;

    /**
     * The shell is only hidden by close(), so one instance can be reused through successive
     * setAppointmentEditorInput and open calls; only dispose() ends it.
     */
    private final FontAwareShell window ;
    private PatientSearchComposite patientSearchComposite ;
    private ProfessionnalSearchComposite professionnalSearchComposite ;

    /**
     * Starts true, so a window that has not yet received an input opens on the search folder.
     * setAppointmentEditorInput sets it to false in both its branches, so after any input open()
     * and mainLayout choose the empty side panel.
     */
    private boolean needToSearchForPatientFirst = true ;

    /**
     * Set once by dispose(). Asynchronous callbacks check it through isDisposed() before touching
     * widgets.
     */
    private boolean isDisposed = false ;

    private TabFolder searchFolder ;

    private MyButton btnSaveAnCompletePatient ;

    private MyButton btnSave ;
    private MyButton btnCancel ;

    /**
     * May be null, both before the first input and when null is passed as input, so every method
     * that reads it either checks it first or runs only after such a check.
     */
    private AppointmentController controller ;

    /**
     * Kept in fields so the same listener instance can be removed from the old controller when the
     * input changes and again in dispose(). Both fields are cleared there.
     */
    private IAppointmentControllerListenerImplementation controllerListener = new IAppointmentControllerListenerImplementation() ;
    private SwtRefreshRunnable swtRefreshRunnable = new SwtRefreshRunnable() ;
    /**
     * One-element array holding searchFolder, filled in createSearchFolder and passed to
     * window.layout by hideSearchFolder so only that control is re-laid out.
     */
    private Control[]  controls = new Control[1];
    /**
     * Kept so dispose() can remove this exact filter from the Display, which outlives the shell.
     */
    private Listener keyDownListener ;
    private TabItem tabSearchProfessionnal;
    private TabItem tabSearchPatient;

    private Composite modificationSection;

    private Composite rightSection ;
    private FontAwareTable tblPatientRecalls ;
    private FontAwareTable tblFutureAppointments ;
    /**
     * Recalls last shown in the recall table, after filtering to NORMAL and CLIENT_NOT_REACHED and
     * after sorting.
     */
    private List<XPatientRecall> recalls;
    /**
     * Shared by the recall table rows and by the recall list in the dialog that
     * askUserToUpdatePatientRecall opens, so both show recalls the same way.
     */
    private ProviderAR<XPatientRecall, String> recallLabelProvider;
    /**
     * These three flags are set to true whenever a non-null controller is bound and cleared by the
     * matching fill method. A panel fetches its data the first time it is shown for a given input,
     * and not on later shows.
     */
    private boolean patientRecallsNeverFilled;
    private boolean futureAppointmentsNeverFilled;
    private boolean modificationEntriesNeverFilled;
    /**
     * The control that had focus before a side panel was shown. The hide methods give focus back
     * to it. Buttons are never stored, so clicking a panel toggle button does not replace the
     * control to return to.
     */
    private Control oldFocusedControl;
    private MyList<XModificationEntry> listModification;
    private FontAwareComposite buttonComp;

    /**
     * Builds the editor control, the button row, the label provider and the three side panels,
     * then wires the events. mainLayout runs last because it attaches or hides widgets that all of
     * these steps create. The shell stays invisible until open().
     */
    public AppointmentWindow(Shell parent, FormToolkit toolkit) {
        
        // The style has no SWT.CLOSE, so the user leaves the window through the buttons or the key
        // handling in createEvents. APPLICATION_MODAL blocks input to the other shells while this
        // one is visible.
        window = new FontAwareShell(parent, SWT.TITLE|SWT.RESIZE|SWT.BORDER|SWT.APPLICATION_MODAL) ;
        window.setVisible(false);
        
        appointmentEditionControl = new AppointmentEditionControl() ;
        appointmentEditionControl.createPartControl(window) ;

        buttonComp = new FontAwareComposite(window,SWT.NONE);
        toolkit.adapt(buttonComp);
        
        btnSave = new MyButton(buttonComp,Messages.getString("SAUVEGARDER"), SWT.PUSH, toolkit) ;  //$NON-NLS-1$
        
        btnSaveAnCompletePatient = new MyButton(buttonComp, Messages.getString("SAUVEGARDER_COMPLETER_LE_PATIENT"), SWT.PUSH, toolkit) ; //$NON-NLS-1$
        btnSaveAnCompletePatient.setToolTipText(Messages.getString("SAUVEGARDER_COMPLETER_LE_PATIENT_TTT")); //$NON-NLS-1$
        
        btnCancel = new MyButton(buttonComp, Messages.getString("ANNULER"), SWT.PUSH, toolkit); //$NON-NLS-1$
        
        // Builds a recall's label by joining the recall date, when present and formatted with the
        // user's date format, with the recall text without the patient name, separated by ", ". A
        // recall with no date yields only the text part.
        recallLabelProvider = new ProviderAR<XPatientRecall, String>() {

            @Override
            public String get(XPatientRecall recall) {
                JoinList b = new JoinList(", ", 7);
                b.setTrim(true);
                if (recall.getDateRecall() != null) {
                    b.add(LocalDateFormat.format(recall.getDateRecall(), FormatDateProvider.getFormatDate().toString()));
                }
                b.add(XPatientRecallFormatter.formatWithoutPatientName(recall));
                return b.toString();
            }
        };
        
        // FillLayout is horizontal by default, so the three buttons sit side by side at equal
        // width, 5 pixels apart.
        FillLayout layout = new FillLayout();
        layout.spacing = 5;
        buttonComp.setLayout(layout);
        
        // All three side panels must exist before createEvents and mainLayout, which read
        // searchFolder, rightSection and modificationSection.
        createSearchFolder(toolkit) ;
        
        createRightSection(toolkit);
        
        createModificationFolder(toolkit) ;
        createEvents() ;
        
        // Adapted after all children are created, so the toolkit's look applies to the finished
        // shell and search folder.
        toolkit.adapt(window);
        toolkit.adapt(searchFolder);
        
        mainLayout() ;
        
        // The same window is unregistered with ResourceGetter in dispose().
        ResourceGetter.addListener(window) ;
    }

    /**
     * Called from the constructor and from refreshFont. Places the editor control at the top left
     * and the button row under it, stretched to the editor's left and right edges. It then shows
     * the search folder or hides all side panels, packs the shell, and refreshes the title and the
     * save-button state.
     */
    public void mainLayout() {
        FormLayout layout = new FormLayout() ;
        layout.marginBottom = 10 ;
        layout.marginLeft = 10 ;
        layout.marginTop = 10 ;
        layout.marginRight = 10 ;
        layout.spacing = 5 ;
        
        window.setLayout(layout) ;
        FormData data = new FormData() ;
        data.top = new FormAttachment(0) ;
        data.left = new FormAttachment(0) ;
        appointmentEditionControl.getControl().setLayoutData(data) ;
        
        data = new FormData() ;
        data.top = new FormAttachment(appointmentEditionControl.getControl()) ;
        data.left = new FormAttachment(appointmentEditionControl.getControl(), 0, SWT.LEFT) ;
        data.right = new FormAttachment(appointmentEditionControl.getControl(), 0, SWT.RIGHT) ;
        buttonComp.setLayoutData(data) ;
        
        
        if (needToSearchForPatientFirst) {
            showSearhFolder();
            
        } else {
            hideSearchFolder(false) ;
        }
        
        // Hidden side panels carry 0x0 layout data, so pack() sizes the shell to the editor, the
        // buttons and any visible panel only.
        window.pack() ;
        setWindowTitle() ;
        setSaveButtonStatus() ;
    }

    /**
     * Centres the window over its parent using integer halves. With the parent at (100,50) and
     * size 800x600, and the window 400x300, the result is x = 100+400-200 = 300 and y = 50+300-150
     * = 200.
     */
    public Point getAppointmentWindowLocation() {
        Composite parent = window.getParent() ;
        Point location = parent.getLocation() ;
        Point size = parent.getSize() ;
        Point mySize = window.getSize() ;
        int x = location.x + size.x / 2 - mySize.x / 2;
        int y = location.y + size.y / 2 - mySize.y / 2;
        return new Point(x, y) ;
    }
    
    private void createEvents() {
        
        // Shared by the four panel toggle buttons. It acts only when the firing button is now
        // selected, so the event for a button losing its selection is ignored. The button's "do"
        // data names the panel to show.
        SelectionAdapter selShowRight = new SelectionAdapter() {
            
            @Override
            public void widgetSelected(SelectionEvent event) {
                
                if (((Button)event.widget).getSelection()) {
                    
                    showHideRightSection(((Button)event.widget).getData("do")) ; //$NON-NLS-1$
                }
            }
        } ;
        
        appointmentEditionControl.btnShowRightAppt.addSelectionListener(selShowRight) ;
        appointmentEditionControl.btnShowRightSearch.addSelectionListener(selShowRight) ;
        appointmentEditionControl.btnShowRightMods.addSelectionListener(selShowRight) ;
        appointmentEditionControl.btnShowRightNil.addSelectionListener(selShowRight) ;
        
        // Saving happens inside close(CloseType.OK). The window stays open if the save status is
        // not ok to proceed.
        btnSave.addSelectionListener(new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent event) {
                close(CloseType.OK) ;
            }
        }) ;
        
        // Same save path as btnSave, but on success the patient's editor is opened as well.
        btnSaveAnCompletePatient.addSelectionListener(new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent event) {
                close(CloseType.OK, true) ;
            }
        }) ;
        
        btnCancel.addSelectionListener(new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent event) {
                close(CloseType.CANCEL) ;
            }
        }) ;
        
        // Cancels the Escape traversal, which would otherwise close the shell through the default
        // handling. Escape is handled by keyDownListener instead.
        window.addListener(SWT.Traverse, new Listener() {
            
            @Override
            public void handleEvent(Event e) {
                if (e.detail == SWT.TRAVERSE_ESCAPE) {
                    
                    e.doit = false ;
                }
            }
        }) ;
        // Registered as a Display filter, so it sees key presses for every shell. It returns early
        // unless this window is the active shell. Ctrl+Enter saves when Save is enabled. Escape
        // first hides the search folder, else the right section, else cancels the window unless
        // one of its visible child shells, such as a dialog, is still open.
        keyDownListener = new Listener() {
            @Override
            public void handleEvent(Event e) {
                
                if (!window.isDisposed()) {
                    if (window.getDisplay().getActiveShell() != window) {
                        return ;
                    }
                    
                    // This check and the Escape check below are independent, so one event can
                    // trigger at most one of them only because Enter and Escape are different
                    // keys.
                    if (UI.CTRL(e) && UI.CR(e) && btnSave.getEnabled()) {
                        close(CloseType.OK) ;
                    }
                    if (UI.ESC(e)) {
                        if (searchFolder.isVisible()) {
                            hideSearchFolder(true) ;
                            e.doit = false ;
                            
                        } else if (rightSection.isVisible()) {
                            hideRightSection(true) ;
                            e.doit = false ;
                            
                        } else {
                            
                            // A visible, undisposed shell whose parent is this window keeps Escape
                            // from cancelling the appointment underneath it.
                            Shell[] shells = e.display.getShells() ;
                            for (Shell shell : shells) {
                                if (shell.getParent() == window && !shell.isDisposed() && shell.getVisible()) {
                                    
                                    return ;
                                }
                            }
                            
                            close(CloseType.CANCEL) ;
                        }
                    }
                }
            }
        } ;

        window.getDisplay().addFilter(SWT.KeyDown, keyDownListener) ;
    }
    
    /**
     * Dispatches on the "do" value of the toggle button: "search", "appt", "nil" or "mods". Any
     * other value does nothing. Each toggle button must carry a non-null "do" value, because
     * equals is called on it.
     */
    private void showHideRightSection(Object fct) {
        
        if (fct.equals("search")) { //$NON-NLS-1$
            
            showSearhFolder();
            
        } else if (fct.equals("appt")) { //$NON-NLS-1$
            
            showRightSection() ;
            
        } else if (fct.equals("nil")) { //$NON-NLS-1$
            
            // Each hide method also hides the search folder. Only the last call packs, so the
            // shell shrinks once.
            hideModificationSection(false) ;
            hideRightSection(true) ;
            
        } else if (fct.equals("mods")) { //$NON-NLS-1$
            
            showModificationsFolder();
        }
    }

    /**
     * Hides the other panels without packing, records the focused control, and attaches the right
     * section 2 pixels to the right of the editor, 300 pixels wide, with its bottom aligned to the
     * editor's bottom. It then packs and recentres the shell, and fetches recalls and future
     * appointments only when this input has not filled them yet.
     */
    private void showRightSection() {
        this.hideSearchFolder(false) ;
        this.hideModificationSection(false) ;
        
        // On doit rentrer le controle focusé
        Control c = UI.getFocusedControl(window) ;
        if (!(c instanceof Button)) {
            
            oldFocusedControl = c ;
        }
        
        FormData data = new FormData() ;
        data.top = new FormAttachment(0) ;
        data.left = new FormAttachment(appointmentEditionControl.getControl(), 2) ;
        data.bottom = new FormAttachment(appointmentEditionControl.getControl(), 0, SWT.BOTTOM) ;
        data.width = 300 ;
        
        rightSection.setLayoutData(data) ;
        rightSection.setVisible(true) ;
        window.layout(new Control[] {rightSection}) ;
        window.pack() ;
        
        reCenterWindowAuBesoin();
        
        if (patientRecallsNeverFilled) {
            
            fillPatientRecalls() ;
        }
        
        if (futureAppointmentsNeverFilled) {
            
            fillFuturAppointments() ;
        }
    }
    
    /**
     * Collapses the panel to 0x0 layout data at the top left and hides it, re-laying out only that
     * control. Callers pass doPack=false when another panel is shown right after, so the shell is
     * packed once. Focus then returns to the recorded control, if any.
     */
    private void hideModificationSection(boolean doPack) {
        this.hideSearchFolder(false) ;
        
        FormData data = new FormData() ;
        data.top = new FormAttachment(0) ;
        data.left = new FormAttachment(0) ;
        data.width = 0 ;
        data.height = 0 ;
        
        modificationSection.setLayoutData(data) ;
        modificationSection.setVisible(false) ;
        window.layout(new Control[] {modificationSection}) ;
        if (doPack) {
            
            window.pack() ;
        }
        
        if (oldFocusedControl != null) {
            
            oldFocusedControl.setFocus() ;
        }
    }

    /**
     * Same collapse as hideModificationSection, applied to the recalls/future-appointments panel,
     * and it also hides the search folder first.
     */
    private void hideRightSection(boolean doPack) {
        
        hideSearchFolder(false) ;
        
        FormData data = new FormData() ;
        data.top = new FormAttachment(0) ;
        data.left = new FormAttachment(0) ;
        data.width = 0 ;
        data.height = 0 ;
        
        rightSection.setLayoutData(data) ;
        rightSection.setVisible(false) ;
        window.layout(new Control[] {rightSection}) ;
        if (doPack) {
            
            window.pack() ;
        }
        
        if (oldFocusedControl != null) {
            
            oldFocusedControl.setFocus() ;
        }
    }

    /**
     * The panel stacks two expanded sections in a FormLayout. Recalls take the top 40 percent of
     * the height, and future appointments take the rest. Right-clicking a single selected recall
     * offers a menu that marks it APPOINTMENT_GIVEN after the user confirms.
     */
    private void createRightSection(FormToolkit toolkit) {

        final Color white = ResourceGetter.getColor(255,255,255) ;
        
        rightSection = new FontAwareComposite(window, SWT.BORDER) ;
        rightSection.setBackground(white) ;
        rightSection.setVisible(false) ;
        
        Section sectionPatientRecalls = new FontAwareSection(rightSection, Section.EXPANDED, toolkit) ;
        sectionPatientRecalls.setText(Messages.getString("RAPPELS")); //$NON-NLS-1$
        
        Composite compPatientRecalls = new FontAwareComposite(sectionPatientRecalls, SWT.NONE) ;
        compPatientRecalls.setLayout(new FillLayout()) ;
        
        sectionPatientRecalls.setClient(compPatientRecalls) ;
        
        tblPatientRecalls = new FontAwareTable(compPatientRecalls, SWT.BORDER, toolkit) ;
        
        toolkit.createCompositeSeparator(sectionPatientRecalls);
        
        Section sectionFutureAppointments = new FontAwareSection(rightSection, Section.EXPANDED, toolkit) ;
        sectionFutureAppointments.setText(Messages.getString("RENDEZVOUS_FUTURS")); //$NON-NLS-1$
        
        Composite compFutureAppointments = new FontAwareComposite(sectionFutureAppointments, SWT.NONE) ;
        compFutureAppointments.setLayout(new FillLayout()) ;
        
        sectionFutureAppointments.setClient(compFutureAppointments) ;
        
        tblFutureAppointments = new FontAwareTable(compFutureAppointments, SWT.BORDER, toolkit) ;
        toolkit.createCompositeSeparator(sectionFutureAppointments);
        
        FormLayout layout = new FormLayout() ;
        layout.marginHeight = 5 ;
        layout.marginWidth = 5 ;
        rightSection.setLayout(layout) ;
        
        FormData data = new FormData() ;
        data.top = new FormAttachment(0) ;
        data.left = new FormAttachment(0) ;
        data.right = new FormAttachment(100) ;
        data.bottom = new FormAttachment(40) ;
        
        sectionPatientRecalls.setLayoutData(data) ;
        
        data = new FormData() ;
        data.top = new FormAttachment(sectionPatientRecalls) ;
        data.left = new FormAttachment(0) ;
        data.right = new FormAttachment(100) ;
        data.bottom = new FormAttachment(100) ;
        
        sectionFutureAppointments.setLayoutData(data) ;   
        
        tblPatientRecalls.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseUp(MouseEvent e) {
                // A new one-item menu is built on each qualifying right-click, and only when
                // exactly one row is selected, so getSelection()[0] below always exists.
                if (tblPatientRecalls.getSelectionCount() == 1 && UI.rightClick(e)) {
                    Menu menu = new Menu(tblPatientRecalls);
                    menu.setVisible(true);
                    MenuItem item = new MenuItem(menu, SWT.PUSH);
                    item.setText(XStatus.APPOINTMENT_GIVEN.toString());
                    item.addSelectionListener(new SelectionAdapter(){
                        @Override
                        public void widgetSelected(SelectionEvent e) {
                            if (MessageDialog.openConfirm(getWindow(),
                                    Messages.getString("APPOINTEMNT_WINDOW.PATIENT_RECALL_CHANGE_STATUS_WARNING_TITLE"),
                                    Messages.getString("APPOINTEMNT_WINDOW.PATIENT_RECALL_CHANGE_STATUS_WARNING"))) {
                                XPatientRecall recall = (XPatientRecall) tblPatientRecalls.getSelection()[0].getData();
                                changePatientRecallStatus(recall, XStatus.APPOINTMENT_GIVEN);
                            }
                        }
                    });
                }
            }
        });
        
    }
    
    /**
     * Sends the status change asynchronously. When a response arrives, whatever its content, the
     * recall table is reloaded on the UI thread through syncExec, unless the window has been
     * disposed by then. If sending fails, the callback is killed; a connection failure also shows
     * the standard message, and other errors are logged.
     */
    protected void changePatientRecallStatus(XPatientRecall recall, XStatus newStatus) {
        JobCallback callback = new JobCallback("changePatientRecallStatus", DefaultStatusHandler.getInstance()) {

            @Override
            public void responseReceived(ReturnObject response) {
                Display.getDefault().syncExec(new Runnable() {

                    @Override
                    public void run() {
                        if (!isDisposed()) {
                            fillPatientRecalls();
                        }
                    }
                });
            }
        };

        try {

            AppointmentAccessorClient.getInstance().changePatientRecallStatus(recall.hashCode(), Application.get().getGlobalInstances().getSession(),
                    callback, recall.getId(), newStatus);

        } catch (CannotConnectToServerException e1) {

            MessageUtil.cannotConnectToServerExceptionMsg();

            if (callback != null && !callback.killed()) {
                callback.kill();
            }

        } catch (Exception e1) {

            logger.log(Level.SEVERE, String.format("Error recall=%s, newStatus=%s", recall, newStatus), e1);

            if (callback != null && !callback.killed()) {
                callback.kill();
            }

        }
    }

    /**
     * Builds the history panel as one expanded section that fills its composite. Each list row
     * shows the entry's date and time (the user's date format plus " HH:mm") followed by the full
     * name of the user who made the change.
     */
    private void createModificationFolder(FormToolkit toolkit) {
        final Color white = ResourceGetter.getColor(255,255,255) ;
        
        modificationSection = new FontAwareComposite(window, SWT.BORDER) ;
        modificationSection.setBackground(white) ;
        modificationSection.setVisible(false) ;
        
        Section section = new FontAwareSection(modificationSection, Section.EXPANDED, toolkit) ;
        section.setText(Messages.getString("HISTORIQUE_DES_MODIFICATIONS")); //$NON-NLS-1$
        Composite comp = new FontAwareComposite(section, SWT.NONE) ;
        comp.setLayout(new FillLayout()) ;
        
        section.setClient(comp) ;
        
        listModification = new MyList<XModificationEntry>(comp, SWT.FLAT) ;
        listModification.setLabelProvider(new ProviderAR<XModificationEntry,String>() {
            @Override
            public String get(XModificationEntry e) {
                String s = String.valueOf(DateUtil.nonThreadSafeFormat(e.getDatetime(), FormatDateProvider.getFormatDate().toString() + " HH:mm")) + " " + PersonUiPlugin.getDefault().getUserCompleteName(e.getIdUser()) ; //$NON-NLS-1$ //$NON-NLS-2$
                return s;
            }
            
        }) ;
        
        // Maps the click's y to a visible row by stepping itemTop by the item height from 0.
        // Visible row i is model index getTopIndex()+i. For example, with height 18, a click at
        // y=40 and top index 3, the match is i=2 (36..54), which gives entry 5. Because both
        // bounds are inclusive, a click exactly on a row boundary matches two rows and the later
        // one sets the tooltip.
        listModification.addListener(SWT.MouseDown, new Listener() {
            
            @Override
            public void handleEvent(Event event) {
                
                int itemTop = 0;
                for (int i = 0; i < listModification.getItemCount(); i++) {
                    if (event.y >= itemTop && event.y  <= (itemTop + listModification.getItemHeight())) {
                        
                        System.out.println("Click on item " + listModification.getItem(listModification.getTopIndex() + i)) ; //$NON-NLS-1$
                        XModificationEntry x = ((List<XModificationEntry>) listModification.getModel()).get(listModification.getTopIndex() + i) ;
                        StringBuilder sb = new StringBuilder() ;
                        if (x.getUpdatedData() == null) {
                            
                            sb.append("==> ").append(AJOUT) ; //$NON-NLS-1$
                        } else {
                            try {
                                // The updated data is a JSON object whose values are strings. The
                                // part after the first "~>", up to any second one, is taken as the
                                // new value. For example, "0~>1" gives "1", which a boolean key
                                // shows as VRAI.
                                JsonObject obj = (new JsonParser().parse(x.getUpdatedData())).getAsJsonObject() ;
                                Set<Map.Entry<String, JsonElement>> entrySet = obj.entrySet() ;
                                for (Map.Entry<String, JsonElement> entry : entrySet) {
                                    String key = entry.getKey() ;
                                    String value = entry.getValue().getAsString().split("~>")[1] ;
                                    String titre = null ;
                                    String val = null ;
                                    
                                    // The title is the label from AppointmentEditionControl.mapMsg
                                    // when the key has one, and otherwise the raw key.
                                    if (AppointmentEditionControl.mapMsg.containsKey(key)) {
                                        titre = AppointmentEditionControl.mapMsg.get(key) ;
                                    } else {
                                        titre = key ;
                                    }
                                    
                                    // Key sets are tried in this order: boolean, time, long
                                    // date-time, appointment status, patient status, cancelled-by.
                                    // The first set that contains the key decides how the value is
                                    // converted, and an unlisted key shows its value as is.
                                    if (AppointmentEditionControl.setIsABool.contains(key)) {
                                        
                                        val = value.equals("0") ? FAUX : VRAI ;
                                        
                                    } else if (AppointmentEditionControl.setIsATime.contains(key)) {
                                        
                                        val = DateUtil.convertTimeToString(Integer.valueOf(value), ':') ;
                                        
                                    } else if (AppointmentEditionControl.setIsALongDateTime.contains(key)) {
                                        
                                        val = DateUtil.longToDataString(Long.valueOf(value)) ;
                                        
                                    } else if (AppointmentEditionControl.setIsAStatus.contains(key)) {
                                        
                                        val = XAppointmentStatus.from(Integer.valueOf(value)).toString() ;
                                        
                                    } else if (AppointmentEditionControl.setIsAPatientStatus.contains(key)) {
                                        
                                        val = XPatientStatus.from(Integer.valueOf(value)).toString() ;
                                        
                                    } else if (AppointmentEditionControl.setIsACancelledBy.contains(key)) {
                                        
                                        val = EnumWithValueFactory.fromInt(XAppointmentCancelledBy.class, Integer.valueOf(value)).name() ;
                                        
                                    } else {
                                        
                                        val = value ;
                                    }
                                    
                                    sb.append("_____ " + titre + " _____\n") .append("==> " + val + "\n") ; //$NON-NLS-1$
                                }
                            } catch (Exception e) {
                                e.printStackTrace() ;
                            }
                        }

                        // The tooltip belongs to the whole list, so it shows the changes of the
                        // last clicked entry wherever the pointer hovers.
                        listModification.setToolTipText(sb.toString()); 
                    }
                    itemTop += listModification.getItemHeight();
                }
                
            }
        }) ;
        
        toolkit.createCompositeSeparator(section);
        
        FormLayout layout = new FormLayout() ;
        layout.marginHeight = 5 ;
        layout.marginWidth = 5 ;
        modificationSection.setLayout(layout) ;
        
        FormData data = new FormData() ;
        data.top = new FormAttachment(0) ;
        data.left = new FormAttachment(0) ;
        data.right = new FormAttachment(100) ;
        data.bottom = new FormAttachment(100) ;
        
        section.setLayoutData(data) ;
        
    }

    /**
     * Does nothing without a controller. An appointment with no id has no history, so the list is
     * cleared at once. Otherwise entries of type "appointment" for that id are requested
     * asynchronously, and a null response or payload is shown as an empty list. A failed request
     * kills the callback and leaves the list and its never-filled flag unchanged.
     */
    private void fillModifications() {
        
        if (controller != null) {
            
            Integer id = controller.getId() ;
            if (id != null) {
                
                JobCallback callback = new JobCallback(Messages.getString("RECHERCHE")) { //$NON-NLS-1$
                    @Override
                    public void responseReceived(ReturnObject response) {
                        Display.getDefault().syncExec(new Runnable() {
                            public void run() {
                                if (!isDisposed()) {
                                    if ((response != null) && (response.getObj() != null)) {
                                        
                                        fillModifications((List<XModificationEntry>) response.getObj()) ;
                                        
                                    } else {
                                        
                                        fillModifications(Collections.<XModificationEntry>emptyList()) ;
                                    }
                                }
                            }
                        });
                    }
                };
                
                try {
                    
                    CommonAccessorClient.getInstance().findModificationEntries(this.hashCode(),
                            Application.get().getGlobalInstances().getSession(), callback, "appointment", id) ;  //$NON-NLS-1$
                    
                } catch (CannotConnectToServerException e1) {
                    
                    if (callback != null && !callback.killed()) callback.kill();
                    
                } catch (Exception e1) {
                    
                    logger.log(Level.SEVERE, "Failed to fillModifications, idAppointment " + id, e1) ; //$NON-NLS-1$
                    
                    if (callback != null && !callback.killed()) callback.kill();
                }
            } else {
                
                fillModifications(Collections.<XModificationEntry>emptyList()) ;
            }
        }
    }

    /**
     * Clearing the flag here, and not when the request is sent, means a request that never
     * answered is tried again the next time the panel is shown.
     */
    private void fillModifications(List<XModificationEntry> list) {
        
        listModification.setItems(list) ;
        modificationEntriesNeverFilled = false ;
    }
    
    /**
     * Same fetch pattern as fillModifications, keyed by the current patient's id. A missing
     * patient or a patient without an id empties the table at once. Without a controller nothing
     * changes. This also runs from setAppointmentEditorInput, so the toggle button's count is set
     * before the panel is opened.
     */
    private void fillPatientRecalls() {
        
        if (controller != null) {
            
            IPatient patient = controller.getCurrentPatient() ;
            if (patient != null && patient.getId() != null) {
                
                JobCallback callback = new JobCallback(Messages.getString("RECHERCHE")) { //$NON-NLS-1$
                    @Override
                    public void responseReceived(ReturnObject response) {
                        Display.getDefault().syncExec(new Runnable() {
                            public void run() {
                                if (!isDisposed()) {
                                    if ((response != null) && (response.getObj() != null)) {
                                        
                                        fillPatientRecalls((List<XPatientRecall>) response.getObj()) ;
                                        
                                    } else {
                                        
                                        fillPatientRecalls(Collections.<XPatientRecall>emptyList()) ;
                                    }
                                }
                            }
                        });
                    }
                };
                try {
                    
                    XPatientRecallSearchCriteria criteria = new XPatientRecallSearchCriteria() ;
                    criteria.patientId = patient.getId();
                    AppointmentAccessorClient.getInstance().findPatientRecall(Application.get().getGlobalInstances().getSession(), callback, criteria) ;
                    
                } catch (CannotConnectToServerException e1) {
                    
                    if (callback != null && !callback.killed()) callback.kill();
                    
                } catch (Exception e1) {
                    
                    logger.log(Level.SEVERE, "Failed to fillPatientRecalls, patient " + patient, e1) ; //$NON-NLS-1$
                    
                    if (callback != null && !callback.killed()) callback.kill();
                }
            } else {
                
                fillPatientRecalls(Collections.<XPatientRecall>emptyList()) ;
            }
        }
        
    }
    
    /**
     * Keeps only NORMAL and CLIENT_NOT_REACHED recalls, sorts them by their natural order, and
     * rebuilds every row, because clearAll followed by setItemCount(0) removes all existing items.
     */
    private void fillPatientRecalls(List<XPatientRecall> list) {
        this.recalls = new ArrayList<XPatientRecall>(list.size());
        for (XPatientRecall recall : list) {
            if (recall.getStatus() == XStatus.NORMAL || recall.getStatus() == XStatus.CLIENT_NOT_REACHED) {
                this.recalls.add(recall);
            }
        }
        Collections.sort(this.recalls);
        
        tblPatientRecalls.clearAll();
        tblPatientRecalls.setItemCount(0);
        
        for (XPatientRecall recall : this.recalls) {
            TableItem item = new TableItem(tblPatientRecalls, SWT.NONE);
            item.setData(recall);
            item.setText(recallLabelProvider.get(recall));
        }
        
        // The base label is read from the button's "text" data each time, so repeated fills do not
        // pile up counts. With a base label T and two recalls kept, the button shows T(2).
        String text = (String) appointmentEditionControl.btnShowRightAppt.getData("text") ;
        text += "(" + tblPatientRecalls.getItemCount() + ")" ;
        appointmentEditionControl.btnShowRightAppt.setText(text) ;
        
        this.patientRecallsNeverFilled = false;
    }
    
    /**
     * Same pattern as fillPatientRecalls, requesting the current patient's future appointments.
     * Without a saved patient the table is emptied at once.
     */
    private void fillFuturAppointments() {
        
        if (controller != null) {
            
            IPatient patient = controller.getCurrentPatient() ;
            if (patient != null && patient.getId() != null) {
                
                JobCallback callback = new JobCallback(Messages.getString("RECHERCHE")) { //$NON-NLS-1$
                    @Override
                    public void responseReceived(ReturnObject response) {
                        Display.getDefault().syncExec(new Runnable() {
                            public void run() {
                                if (!isDisposed()) {
                                    if ((response != null) && (response.getObj() != null)) {
                                        
                                        fillFuturAppointments((List<IAppointment>) response.getObj()) ;
                                        
                                    } else {
                                        
                                        fillFuturAppointments(Collections.<IAppointment>emptyList()) ;
                                    }
                                }
                            }
                        });
                    }
                };
                
                try {
                    
                    AppointmentAccessorClient.getInstance().findFutureAppointmentsByPatient(this.hashCode(),
                            Application.get().getGlobalInstances().getSession(), callback, patient.getId()) ; 
                    
                } catch (CannotConnectToServerException e1) {
                    
                    if (callback != null && !callback.killed()) callback.kill();
                    
                } catch (Exception e1) {
                    
                    logger.log(Level.SEVERE, "Failed to fillFuturAppointments, patient " + patient, e1) ; //$NON-NLS-1$
                    
                    if (callback != null && !callback.killed()) callback.kill();
                }
            } else {
                
                fillFuturAppointments(Collections.<IAppointment>emptyList()) ;
            }
        }
    }
    
    /**
     * Rebuilds the table from a copy of the list. Only appointments whose isDeleted is
     * Boolean.TRUE are skipped, so a null isDeleted is still shown.
     */
    private void fillFuturAppointments(List<IAppointment> appointments) {
        tblFutureAppointments.clearAll() ;
        tblFutureAppointments.setItemCount(0) ;
        
        List<IAppointment> list = new ArrayList<IAppointment>(appointments) ;
        
        for (IAppointment appointment : list) {
            
            if (Boolean.TRUE.equals(appointment.getIsDeleted()))
            {
                continue;
            }
            TableItem item = new TableItem(tblFutureAppointments, SWT.NONE) ;
            item.setData(appointment) ;
            
            
            item.setText(
                    XAppointmentFormatter.format(appointment, true, true, false, true, true)
            );
        }
        this.futureAppointmentsNeverFilled = false;
    }

    /**
     * Creates two tabs; the patient tab is index 0, which showSearhFolder relies on when choosing
     * what to focus. The providers given to the editor control open the folder on the requested
     * tab, focus its search composite and return that composite for the editor to use.
     */
    private void createSearchFolder(FormToolkit toolkit) {
        
        final Color white = ResourceGetter.getColor(255,255,255) ;
        
        searchFolder = new TabFolder(window, SWT.BORDER) ;
        searchFolder.setBackground(white) ;
        FormLayout layout = new FormLayout() ;
        searchFolder.setLayout(layout) ;
        searchFolder.setVisible(false) ;
        
        tabSearchPatient = new TabItem(searchFolder, SWT.NONE ) ;
        tabSearchPatient.setText(Messages.getString("RECHERCHE") + "-Client") ; //$NON-NLS-1$
        
        /* Contenu tab patient */
        final Composite patientTabComposite = new Composite(searchFolder, SWT.NONE ) ;
        patientTabComposite.setBackground(white) ;
        patientTabComposite.setLayout(new FillLayout()) ;
        FormData data = new FormData() ;
        data.top = new FormAttachment(0) ;
        data.left = new FormAttachment(0) ;
        data.right = new FormAttachment(100) ;
        data.bottom = new FormAttachment(100) ;
        patientTabComposite.setLayoutData(data) ;
        patientSearchComposite = new PatientSearchComposite(patientTabComposite, toolkit, SWT.NONE) ;
        this.patientSearchComposite.setIsWithButtonNew(false) ;
        this.patientSearchComposite.hideKeepFocus() ;
        this.patientSearchComposite.setContextSiteProvider(appointmentEditionControl);
        /* Contenu tab patient */
        
        tabSearchPatient.setControl(patientTabComposite) ;
        
        tabSearchProfessionnal = new TabItem(searchFolder, SWT.NONE ) ;
        tabSearchProfessionnal.setText(Messages.getString("RECHERCHE") + "-" + Messages.getString("PROFESSIONNEL")) ; //$NON-NLS-1$
        
        /* Contenu tab professionnel */
        final Composite professionnalTabComposite = new Composite(searchFolder, SWT.NONE ) ;
        professionnalTabComposite.setBackground(white) ;
        professionnalTabComposite.setLayout(new FillLayout()) ;
        data = new FormData() ;
        data.top = new FormAttachment(0) ;
        data.left = new FormAttachment(0) ;
        data.right = new FormAttachment(100) ;
        data.bottom = new FormAttachment(100) ;
        professionnalTabComposite.setLayoutData(data) ;
        professionnalSearchComposite = new ProfessionnalSearchComposite(professionnalTabComposite, toolkit, SWT.NONE) ;
        /* Contenu tab professionnel */
        
        tabSearchProfessionnal.setControl(professionnalTabComposite);
        
        appointmentEditionControl.setPatientSearchProvider(new ProviderR<PatientSearchComposite>() {

            public PatientSearchComposite get() {
                
                AppointmentWindow.this.showSearhFolder();
                AppointmentWindow.this.searchFolder.setSelection(tabSearchPatient);
                
                if (patientSearchComposite != null) {
                    
                    patientSearchComposite.setFocus() ; 
                }
                
                return patientSearchComposite ;
            }
        }) ;

        appointmentEditionControl.setProfessionalSearchProvider(new ProviderR<ProfessionnalSearchComposite>() {

            public ProfessionnalSearchComposite get() {
                
                AppointmentWindow.this.showSearhFolder();
                AppointmentWindow.this.searchFolder.setSelection(tabSearchProfessionnal) ;
                
                if (professionnalSearchComposite != null) {
                    
                    professionnalSearchComposite.getControl().setFocus() ;
                }
                return professionnalSearchComposite ;
            }
        }) ;
        
        controls[0] = searchFolder ;
    }

    /**
     * No-op once the shell is disposed. Without a controller the title is empty. In debug mode the
     * title is prefixed with the appointment id and the comma-joined patient ids, with "null" for
     * a patient without an id. For example, id 42 with patients 7 and one new patient gives
     * "appid=42, ptid=7,null  " followed by the formatted appointment.
     */
    private void setWindowTitle() {
        
        if (!window.isDisposed()) {
            
            if (controller == null) {
                
                window.setText("") ; //$NON-NLS-1$
            } else {
                if (Application.get().getGlobalInstances().inDebugMode() && controller.getAppointment() != null) {
                    
                    IAppointment appointment = controller.getAppointment() ;
                    
                    JoinList patientIds = new JoinList(",") ;
                    for (IPatient patient : appointment.getPatients()) {
                        patientIds.add( (patient.getId() == null) ? "null" : patient.getId().toString()) ; //$NON-NLS-1$
                    }
                    window.setText("appid=" + controller.getId() + ", ptid=" + patientIds + "  " + controller.format(true, true)) ; //$NON-NLS-1$ //$NON-NLS-2$
                } else {
                    
                    window.setText(controller.format(true, true)) ;
                }
            }
        }
    }
    
    /**
     * Save is enabled only when a controller holds an appointment whose isDeleted is non-null and
     * false. Save-and-complete also needs exactly one patient and modify rights. Because
     * btnSave.getEnabled() is tested first, a null controller is never dereferenced in the second
     * expression.
     */
    private void setSaveButtonStatus() {
        
        btnSave.setEnabled(controller != null && controller.hasAppointment()
                && controller.getIsDeleted() != null  && !controller.getIsDeleted()) ;

        btnSaveAnCompletePatient.setEnabled(btnSave.getEnabled() && controller.getAppointment().getPatients().size() == 1
                && controller.canSeeAndModifyAppointment()) ;
    }
    
    /**
     * Before any input, focus goes to the editor's patient search; otherwise it goes to the editor
     * itself.
     */
    public void setFocus() {
        
        if (needToSearchForPatientFirst) {
            
            appointmentEditionControl.getPatientSearch().setFocus() ;
            
        } else {
            
            appointmentEditionControl.setFocus() ;
        }
    }

    public Point getLocation() {
        return window.getLocation() ;
    }

    public void setLocation(Point location) {
        window.setLocation(location) ;
    }

    /**
     * Hides the other panels without packing, records the focused control, attaches the history
     * panel in the same 300-pixel slot right of the editor, packs, recentres, and loads the
     * history only once per input.
     */
    private void showModificationsFolder() {
        
        this.hideRightSection(false) ;
        this.hideSearchFolder(false) ;

        // On doit rentrer le controle focusé
        Control c = UI.getFocusedControl(window) ;
        if (!(c instanceof Button)) {
            
            oldFocusedControl = c ;
        }
        
        FormData data = new FormData() ;
        data.top = new FormAttachment(0) ;
        data.left = new FormAttachment(appointmentEditionControl.getControl(), 2) ;
        data.bottom = new FormAttachment(appointmentEditionControl.getControl(), 0, SWT.BOTTOM) ;
        data.width = 300 ;
        
        modificationSection.setLayoutData(data) ;
        modificationSection.setVisible(true) ;
        window.layout(new Control[] {modificationSection}) ;
        window.pack() ;
        
        reCenterWindowAuBesoin();
        
        if (modificationEntriesNeverFilled) {
            
            fillModifications() ;
        }
    }

    /**
     * Hides the other panels without packing, records the focus, then places the search folder in
     * the 300-pixel slot. Focus moves to the search composite of the selected tab before the final
     * pack and recentring.
     */
    private void showSearhFolder() {
        
        this.hideRightSection(false) ;
        this.hideModificationSection(false) ;

        // On doit rentrer le controle focusé
        Control c = UI.getFocusedControl(window) ;
        if (!(c instanceof Button)) {
            
            oldFocusedControl = c ;
        }
        
        FormData data = new FormData() ;
        data.top = new FormAttachment(0) ;
        data.left = new FormAttachment(appointmentEditionControl.getControl(), 2) ;
        data.bottom = new FormAttachment(appointmentEditionControl.getControl(), 0, SWT.BOTTOM) ;
        data.width = 300 ;
        
        searchFolder.setLayoutData(data) ;
        searchFolder.setVisible(true) ;
        window.layout(new Control[] {searchFolder}) ;
        if (searchFolder.getSelectionIndex() == 0) {
            
            patientSearchComposite.setFocus() ;
            
        } else {
            
            professionnalSearchComposite.setFocus() ;
        }
        window.pack() ;

        reCenterWindowAuBesoin();
    }

    /**
     * Moves the window only on an axis where its far edge passes the display's client-area size,
     * centring it on that axis and keeping the other coordinate. For example, with a 1920-wide
     * area, a 600-wide window at x=1700 ends at 2300, so x becomes (1920-600)/2 = 660 and y is
     * kept.
     */
    protected void reCenterWindowAuBesoin() {
        Point location = window.getLocation() ;
        Point size = window.getSize() ;
        
        Rectangle bounds = window.getDisplay().getClientArea() ;
        Rectangle rect = window.getBounds() ;
        
        int x = 0, y = 0;
        
        if (location.x + size.x > bounds.width) {
            
            x = bounds.x + (bounds.width - rect.width) / 2 ;
            
        }
        
        if (location.y + size.y > bounds.height) {
            
            y = bounds.y + (bounds.height - rect.height) / 2 ;
            
        }
        
        if (x != 0 || y != 0) {
            
            x = (x == 0) ? rect.x : x ;
            y = (y == 0) ? rect.y : y ;
            window.setLocation(x, y) ;
        }
    }

    /**
     * Collapses the search folder to 0x0 at the top left and re-lays out only the controls array,
     * which holds just the folder. Focus then returns to the control recorded before a panel was
     * shown.
     */
    private void hideSearchFolder(boolean doPack) {
        
        FormData data = new FormData() ;
        data.top = new FormAttachment(0) ;
        data.left = new FormAttachment(0) ;
        data.width = 0 ;
        data.height = 0 ;
        
        searchFolder.setLayoutData(data) ;
        searchFolder.setVisible(false) ;
        window.layout(controls) ;
        if (doPack) {
            
            window.pack() ;
        }
        
        if (oldFocusedControl != null) {
            
            oldFocusedControl.setFocus() ;
        }
    }

    /**
     * Resets both search composites and points them at the editor's patient and
     * treating-professional fields. It then clears all four toggles, selects one and fires a
     * Selection event so the shared handler opens the matching panel as if clicked.
     * notifyListeners fills in the event's widget, which the handler casts to Button.
     */
    public void open() {
        
        professionnalSearchComposite.reset();
        professionnalSearchComposite.setType(null);
        patientSearchComposite.reset() ;
        patientSearchComposite.setReferenceControl(appointmentEditionControl.getTxtPatient()) ;
        professionnalSearchComposite.setReferenceControl(appointmentEditionControl.getTxtTreatingProfessionnal()) ;
        
        appointmentEditionControl.btnShowRightMods.setSelection(false) ;
        appointmentEditionControl.btnShowRightSearch.setSelection(false) ;
        appointmentEditionControl.btnShowRightNil.setSelection(false) ;
        appointmentEditionControl.btnShowRightAppt.setSelection(false) ;
        
        if (needToSearchForPatientFirst) {
            
            appointmentEditionControl.btnShowRightSearch.setSelection(true)   ;
            appointmentEditionControl.btnShowRightSearch.notifyListeners(SWT.Selection, new Event()) ;
        } else {
            
            appointmentEditionControl.btnShowRightNil.setSelection(true) ;
            appointmentEditionControl.btnShowRightNil.notifyListeners(SWT.Selection, new Event()) ;
        }
        window.setVisible(true);
        setFocus();
    }
    
    /**
     * Closes without opening the patient editor afterwards.
     */
    private void close(CloseType closeType) {
        
        close(closeType, false);
    }
    
    /**
     * OK saves and, on success, may ask which recall this new appointment answers, hides the
     * window and can open the patient's editor. CANCEL hides the window only when the editor's
     * cancel returns an OK status. A failed save leaves the window visible.
     */
    private void close(CloseType closeType, boolean openPatientEditorOnSucess) {
        
        appointmentEditionControl.getTxtPatient().setFocus() ; // On force le focus dans le patient
        
        switch(closeType) {
            
            case OK:
                
                // Both values are read before save(), so they describe the appointment as it was
                // before saving. A single patient is detected by getPatient() being non-null.
                boolean isNewAppointment = controller.getAppointment() != null ? controller.getAppointment().getId() == null : false ;
                boolean hasOnlyOnePatient = controller.getAppointment() != null ? controller.getAppointment().getPatient() != null : false ;
                IStatus status = save() ;
                if (status.isOkToProceed()) {
                    
                    // Tout c'est bien passé normalement
                    if (isNewAppointment && hasOnlyOnePatient) {
                        
                        Integer idPatient = null ;
                        try {
                            
                            idPatient = controller.getAppointment().getPatient().getId();
                            if (idPatient != null) {
                            
                                // Prompted only for a new appointment with one patient who has an
                                // id. Any exception is logged, and the window still closes.
                                askUserToUpdatePatientRecall(idPatient);
                            }
                            
                        } catch  (Exception e) {
                            
                            logger.log(Level.SEVERE, "Failed to askUserToUpdatePatientRecall idPatient=" + idPatient + ", appointment=" + controller.getAppointment(), e) ;
                        }
                    }
                    
                    window.setVisible(false);
                    if (openPatientEditorOnSucess)
                    {
                        final IAppointment appointment = controller.getAppointment();
                        if (appointment != null)
                        {
                            IPatient patient = appointment.getPatient();
                            if (patient != null)
                            {
                                // The editor receives a clone of the patient. The client
                                // preference for multiple patient windows decides whether the
                                // multi-editor factory is used or a single editor opened on its
                                // general page.
                                patient = patient.clone();
                                if (Application.get().getGlobalInstances().getSession() != null 
                                        && Application.get().getGlobalInstances().getSession().getClientPreferences() != null
                                        && Application.get().getGlobalInstances().getSession().getClientPreferences().isMultiplePatientWindows())
                                {
                                    PersonMultiEditorFactory.openPatient(patient);
                                }
                                else
                                {
                                    PatientMultiEditor editor = (PatientMultiEditor)BaseEditor.openEditorSafe(new EditorInput(patient), PatientMultiEditor.class.getName());
                                    if (editor != null)
                                    {
                                        editor.setActivePage(editor.getiGeneralPage());
                                    }
                                }
                            }
                        }
                    }
                }
                
                break;
                
            case CANCEL:
                
                if (cancel()) {
                    
                    window.setVisible(false) ;
                }
                
                break;
        }
    }
    
    /**
     * Fetches the patient's recalls synchronously, sorts them, and drops those already
     * APPOINTMENT_GIVEN or CANCELED. If any remain, it asks which one this appointment answers,
     * with the first preselected. It marks the chosen one APPOINTMENT_GIVEN and shows the result;
     * on a failed change it re-fetches and asks again, until the change succeeds or the user picks
     * the other button.
     */
    private void askUserToUpdatePatientRecall(int idPatient) throws Exception {
        XPatientRecallSearchCriteria criteria = new XPatientRecallSearchCriteria() ;
        criteria.patientId = idPatient;
        List<XPatientRecall> recallList = AppointmentAccessorClient.getInstance().findPatientRecallSync(Application.get().getGlobalInstances().getSession(), criteria);
        Collections.sort(recallList) ;
        
        Iterator<XPatientRecall> iterator = recallList.iterator() ;
        while (iterator.hasNext()) {
            
            XPatientRecall r = iterator.next() ;
            if (r.getStatus() == XStatus.APPOINTMENT_GIVEN || r.getStatus() == XStatus.CANCELED) {
                
                iterator.remove() ;
            }
        }
        
        if (recallList.size() > 0) {
            
            MyMessageDialogBuilder builder = new MyMessageDialogBuilder() {

                // Created in createCustomArea, so buttonPressed can read its selection once the
                // dialog area exists.
                MyList<XPatientRecall> list ;
                @Override
                protected Control createCustomArea(Composite parent) {
                    
                    list = new MyList<XPatientRecall>(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER) ;
                    list.setLabelProvider(recallLabelProvider) ;
                    list.setItems(recallList) ;
                    list.select(recallList.get(0)) ;
                    parent.setLayout(new FormLayout()) ;
                    FormData data = new FormData() ;
                    data.top = new FormAttachment(0) ;
                    data.left = new FormAttachment(0) ;
                    data.right = new FormAttachment(100) ;
                    data.height = 100 ;
                    
                    list.setLayoutData(data) ;
                    
                    return list.getControl() ;
                }
                @Override
                protected boolean customShouldTakeFocus() {
                    return true ;
                }
                @Override
                protected boolean buttonPressed(int buttonId) {
                    
                    // The current selection is stored as the builder's input for whichever button
                    // is pressed. The return code decides whether it is used.
                    input = list.getSelection3() ;
                    return true ;
                }
            } ;
            
            builder.setButtonLabels(new String[] {"Celui-ci", "Aucun"}) ;
            builder.setDefaultButton(MessageDialog.OK) ;
            builder.useQuestionBundle() ;
            builder.setParent(window) ;
            builder.setTitle("Rappels") ;
            builder.setMessage("Quel rappel correspond au rendez-vous que vous venez de créer ?") ;
            int r = builder.buildAndOpen() ;
            
            // Only the OK result, which is also the default button, leads to a status change; a
            // null selection leads to nothing.
            if (r == MessageDialog.OK) {
                
                XPatientRecall recall = (XPatientRecall) builder.getInput() ;
                if (recall != null) {
                    
                    IStatus status = changePatientRecallStatusSync(window, recall, XStatus.APPOINTMENT_GIVEN) ;
                    
                    MessageUtil.show(window, status) ;
                    
                    if (!status.isOkToProceed()) {
                        
                        askUserToUpdatePatientRecall(idPatient) ;
                    }
                }
            }
        }
    }
    
    /**
     * Returns the server's status for the change. If the call fails, a connection failure shows
     * the standard message and any other error is logged. Both cases then return a new Status with
     * Severity.BUG.
     */
    protected IStatus changePatientRecallStatusSync(Shell shell, XPatientRecall recall, XStatus newStatus) {
        
        try {
            MultiStatus status = AppointmentAccessorClient.getInstance().changePatientRecallStatusSync(recall.hashCode(), 
                    Application.get().getGlobalInstances().getSession(), 
                    recall.getId(), newStatus);
            
            return status ;
            
        } catch (CannotConnectToServerException e) {

            MessageUtil.cannotConnectToServerExceptionMsg();

            
        } catch (Exception e) {

            logger.log(Level.SEVERE, String.format("Error recall=%s, newStatus=%s", recall, newStatus), e);
        }
        
        return new Status(IStatus.Severity.BUG) ;
    }

    /**
     * Delegates to the editor's cancel handling and treats only an OK status as permission to hide
     * the window.
     */
    private boolean cancel() {
        
        IStatus status = appointmentEditionControl.doCancel(null) ;
        return status.isOK() ;
    }
    
    private IStatus save() {
        
        return appointmentEditionControl.doSave(null) ;
    }

    public Shell getWindow() {
        return window ;
    }

    /**
     * Moves the window to a new controller. It detaches the listener from the old one, resets the
     * lazy-fill flags and attaches the listener to the new one. A null controller clears the flags
     * so no panel tries to fetch. It then loads recalls at once, refreshes the title and save
     * state, resets the editor's GUI, and shows the panel toggles only when the user can see and
     * modify the appointment.
     */
    public void setAppointmentEditorInput(AppointmentController newController) {
        if (this.controller != null) {
            
            this.controller.removeListener(this.controllerListener);
        }
        
        this.futureAppointmentsNeverFilled = true ;
        this.patientRecallsNeverFilled = true ;
        this.modificationEntriesNeverFilled = true ;
        
        this.controller = newController;
        this.appointmentEditionControl.setController(controller) ;
        
        if (this.controller != null)
        {
            this.controller.addListener(this.controllerListener);
            this.needToSearchForPatientFirst = false;
        }
        
        if (controller == null) {
            
            this.needToSearchForPatientFirst = false;
            this.futureAppointmentsNeverFilled = false ;
            this.patientRecallsNeverFilled = false ;
            this.modificationEntriesNeverFilled = false ;
        }

        fillPatientRecalls() ;
        setWindowTitle() ;
        setSaveButtonStatus() ;
        
        appointmentEditionControl.setGuiToInitialState();
        
        boolean canSeeAndModifyAppointment = controller != null && controller.canSeeAndModifyAppointment();
        appointmentEditionControl.grpShowRight.setVisible(canSeeAndModifyAppointment) ;
    }

    /**
     * Reports whether dispose() has run; it does not ask the shell itself.
     */
    public boolean isDisposed() {
        return isDisposed ;
    }

    /**
     * Runs once. It clears the editor's search providers so the editor no longer calls back into
     * this window, detaches from the controller, and disposes the widgets and the shell. It also
     * removes the Display key filter, which would otherwise stay registered on a Display that
     * outlives the shell.
     */
    public void dispose() {
        if (!isDisposed) {
            
            appointmentEditionControl.setPatientSearchProvider(null) ;
            appointmentEditionControl.setProfessionalSearchProvider(null) ;
            appointmentEditionControl.dispose() ;
            
            if (controller != null) {
                
                controller.removeListener(controllerListener);
            }
            controllerListener = null;
            swtRefreshRunnable = null;

            this.patientSearchComposite.getControl().dispose() ;
            this.professionnalSearchComposite.getControl().dispose() ;
            this.searchFolder.dispose() ;
            this.btnSave.dispose() ;
            this.btnSaveAnCompletePatient.dispose() ;
            this.btnCancel.dispose() ;

            window.getDisplay().removeFilter(SWT.KeyDown, keyDownListener) ;
            
            window.dispose();
            isDisposed = true;

            
            ResourceGetter.removeListener(window) ; 
        }
    }
    
    /**
     * mainLayout chooses the side panel again from needToSearchForPatientFirst, so any panel that
     * was open before the font change may be replaced.
     */
    @Override
    public void refreshFont() {
        
        if (!this.isDisposed) {
            
            window.refreshFont() ;
            this.mainLayout() ;
            window.layout(true, true) ;
        }
    }

    /**
     * Forwards controller notifications to the UI thread. A changed or modified appointment
     * schedules a title and save-button refresh through asyncExec, whatever thread sends the
     * notification. Patient changes are ignored.
     */
    private final class IAppointmentControllerListenerImplementation implements AppointmentController.IAppointmentControllerListener {

        public void appointmentChanged() {
            
            Display.getDefault().asyncExec(swtRefreshRunnable) ;
        }
        
        public void appointmentModified() { 
            
            Display.getDefault().asyncExec(swtRefreshRunnable) ;
        }
        
        public void patientModified() {
        }
    }

    /**
     * Re-derives the title and the save-button states from the current controller.
     */
    private final class SwtRefreshRunnable implements Runnable {
        public void run() {
            setWindowTitle();
            setSaveButtonStatus();
        }
    }
    
    /**
     * Chooses the close(CloseType) branch: OK saves first, CANCEL goes through the editor's
     * cancel.
     */
    private enum CloseType {
        OK,
        CANCEL
    }
}
