/*
 * A popup window for billing a patient. It wraps a BillingEditionControl in an SWT shell and adds
 * a row of save, bill and cancel buttons, plus three side panels: search tabs, recalls with past
 * and future appointments, and billed invoices with their payments. Each show method hides the
 * other panels, so only one of them sits beside the editor at a time. The window listens to a
 * BillingRessourceController; a new controller or patient resets lazy-load flags, so each side
 * panel fetches from the server once, when first opened. Server replies arrive through JobCallback
 * objects, are moved onto the UI thread with syncExec and are dropped once the window is disposed.
 * The action buttons and the Ctrl+Enter and Escape shortcuts go through close(CloseType), while
 * callers construct the window, set a controller with setBillingRessourceEditorInput, call open
 * and finally dispose.
 */
package ca.ralvivio.ofys.ui.ressource.editor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.AppointmentAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.RessourceAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecall;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecallSearchCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBillCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBilledRessource;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBilledRessourcePaid;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBillingRessource;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XModePaiement;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XResponsablePmt;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.ui.appointment.XAppointmentFormatter;
import ca.ralvivio.ofys.ui.appointment.editor.recall.XPatientRecallFormatter;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.FontAwareComposite;
import ca.ralvivio.ofys.ui.controls.FontAwareSection;
import ca.ralvivio.ofys.ui.controls.FontAwareShell;
import ca.ralvivio.ofys.ui.controls.FontAwareTable;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyList;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.controls.report2.PrintDialog2;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.IRefreshFont;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonMultiEditorFactory;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;
import ca.ralvivio.ofys.ui.person.search.PatientSearchComposite;
import ca.ralvivio.ofys.ui.person.search.ProfessionnalSearchComposite;
import ca.ralvivio.ofys.ui.ressource.BilledRessourcePaidControl;
import ca.ralvivio.ofys.ui.ressource.FakeEditor;
import ca.ralvivio.ofys.ui.ressource.search.RessourceDefDataSearchComposite;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.ProviderR;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDateFormat;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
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
 * Implements IRefreshFont so a font change re-runs the layout, and the controller listener
 * interface so controller events refresh the title, the button states and the side panels.
 */
public class BillingRessourceWindow implements IRefreshFont, BillingRessourceController.IBillingRessourceControllerListener
{
    private static final Logger logger = Logger.getLogger(BillingRessourceWindow.class.getName());
    
    // sauvegarder et facturer en une seule etape
    private boolean useOneStepBilling = true;
    
    /**
     * Built around listBilledRessource in createBilledFolder and handed to
     * BilledRessourcePaidControl as its editor argument.
     */
    private FakeEditor fakeEditor;


    /**
     * Selects the branch taken in close. OK saves, CANCEL cancels, BILL and BILL_PAY bill every
     * line, and CONFIRM_PAY and CONFIRM_PAY_PRINT confirm new payments. Only OK and CANCEL hide
     * the window themselves.
     */
    private enum CloseType
    {
        OK,
        CANCEL,
        BILL,
        BILL_PAY,
        CONFIRM_PAY,
        CONFIRM_PAY_PRINT
    }

    /**
     * The main editing form. Every save, bill, cancel and payment confirmation is delegated to it,
     * and the side panels and button row attach to its edges.
     */
    private final BillingEditionControl billingEditionControl;
    private final FontAwareShell window;
    private PatientSearchComposite patientSearchComposite;
    private ProfessionnalSearchComposite professionnalSearchComposite;
    private RessourceDefDataSearchComposite ressourceDefDataSearchComposite;
    /**
     * Set once by dispose(). Asynchronous server replies read it through isDisposed() before
     * touching any widget.
     */
    private boolean isDisposed;

    private TabFolder searchFolder;
    private MyButton btnSave;
    private MyButton btnBill;
    private MyButton btnBillAndPay;
    private MyButton btnCancel;
    private MyButton btnPaySelected;
    private MyButton btnPayAll;
    private MyCombo<XModePaiement> cmbModePmt;
    private BillingRessourceController controller;
    private SwtRefreshRunnable swtRefreshRunnable;
    /**
     * One-element array holding searchFolder, passed to window.layout by hideSearchFolder. It is
     * filled at the end of createSearchFolder, which must run before the first hide.
     */
    private Control controls[];
    /**
     * Display-wide KeyDown filter, kept in a field so dispose() can remove it from the Display,
     * which outlives this shell.
     */
    private Listener keyDownListener;
    private TabItem tabSearchPatient;
    private TabItem tabSearchProfessionnal;
    private TabItem tabSearchRessourceDefData;
    private Composite billedRessourceSection;
    
    /**
     * The recalls and appointments panel. Like the other side panels, it is hidden by collapsing
     * its layout data to 0x0.
     */
    private Composite rightSection;
    private FontAwareTable tblPatientRecalls;
    private FontAwareTable tblPastAppointments;
    private FontAwareTable tblFutureAppointments;
    /**
     * Recalls currently shown in tblPatientRecalls, after filtering to NORMAL and
     * CLIENT_NOT_REACHED and sorting.
     */
    private List<XPatientRecall> recalls;
    private ProviderAR<XPatientRecall, String> recallLabelProvider;
    
    /**
     * Lazy-load flags. They are set true when the controller or patient changes, cleared by the
     * matching fill method, and tested by the show methods, so each list is fetched once per
     * patient.
     */
    private boolean patientRecallsNeverFilled;
    private boolean futureAppointmentsNeverFilled;
    private boolean pastAppointmentsNeverFilled;
    private boolean billedRessourcesNeverFilled;
    
    /**
     * Last non-button control that had focus when a side panel opened. Every hide method gives
     * focus back to it.
     */
    private Control oldFocusedControl;
    private MyList<XBilledRessource> listBilledRessource;
    private BilledRessourcePaidControl billedRessourcePaidControl;
    private FontAwareComposite buttonComp;
  


    /**
     * Builds every widget with the shell hidden. The order matters: createSearchFolder registers
     * providers on billingEditionControl, createEvents wires rightSection and the edit control's
     * toggles, and mainLayout needs every panel to exist. The controller given here is stored
     * without registering this window as its listener; setBillingRessourceEditorInput does that.
     */
    public BillingRessourceWindow(Shell parent, FormToolkit toolkit,  BillingRessourceController controller)
    {
        this.recalls = new ArrayList<XPatientRecall>();
        this.controls = new Control[1];

        // A null toolkit is replaced by one created for the parent shell, so callers may omit it.
        if (toolkit == null)
            toolkit = UI.createToolKit(parent);
        
        this.controller = controller;
        isDisposed = false;
        swtRefreshRunnable = new SwtRefreshRunnable();

        // la shell sans decoration pour faire un popup
        this.window = new FontAwareShell(parent, 65537);
        // Stays invisible until open(), so the window is not seen before it has been laid out and
        // positioned.
        this.window.setVisible(false);

        this.billingEditionControl = new BillingEditionControl();
        billingEditionControl.createPartControl(this.window);

        // les boutons

        this.buttonComp = new FontAwareComposite(this.window, SWT.NONE);
        toolkit.adapt(buttonComp);

        String btnBillText = Messages.getString("FERMER") + " " + Messages.getString("FACTURE");
        // In one-step mode the bill button also saves, so its label changes and btnSave stays
        // null. Otherwise a separate Save button is created first, and the bill button keeps its
        // close-invoice label.
        if (useOneStepBilling == true)
            btnBillText = Messages.getString("SAUVEGARDER") + "/" + Messages.getString("FACTURER");        
        else
            btnSave = new MyButton(this.buttonComp, Messages.getString("SAUVEGARDER"), SWT.PUSH, toolkit);
        
        btnBill = new MyButton(this.buttonComp, btnBillText, SWT.PUSH, toolkit);
                
        btnBillAndPay = new MyButton(this.buttonComp, Messages.getString("FACTURER_PAYER"),
                SWT.PUSH, toolkit);
        btnBillAndPay.setToolTipText(Messages.getString("FACTURER_PAYER_TTT"));

        btnCancel = new MyButton(this.buttonComp, Messages.getString("FERMER") +  "/" + Messages.getString("ANNULER"), 
                SWT.PUSH, toolkit);

        // le provider de rappel du patient
        recallLabelProvider = new ProviderAR<XPatientRecall, String>()
        {
            @Override
            public String get(XPatientRecall recall)
            {
                // Builds one table row from the recall date, in the user's date format when
                // present, followed by the recall description without the patient name. The parts
                // are joined with commas and trimmed.
                JoinList joinList = new JoinList(", ", 7);
                joinList.setTrim(true);
                
                if (recall.getDateRecall() != null)
                    joinList.add(LocalDateFormat.format(recall.getDateRecall(), FormatDateProvider.getFormatDate().toString()));
                
                joinList.add(XPatientRecallFormatter.formatWithoutPatientName((recall)));
                return joinList.toString();
            }
        };

        
        // Puts the buttons in one row of equal-sized cells with 5 pixels between them.
        FillLayout layout = new FillLayout();
        layout.spacing = 5;
        this.buttonComp.setLayout(layout);
        
        // The three side panels are created as hidden direct children of the shell, so the show
        // and hide methods only need to change their layout data.
        createSearchFolder(toolkit);
        createRightSection(toolkit);
        createBilledFolder(toolkit);
        
       
        // Events are wired after the panels exist, because the handlers reference rightSection,
        // searchFolder and the edit control's toggle buttons.
        createEvents();

        toolkit.adapt(this.window);
        toolkit.adapt(this.searchFolder);
        
        mainLayout();

        // Registration paired with ResourceGetter.removeListener in dispose().
        ResourceGetter.addListener(this.window);
    }

    /**
     * Lays out the shell with a FormLayout: the edit control at the top left and the button row
     * under it at the same width. Side panels attach later to the edit control's right edge. It
     * runs from the constructor and again from refreshFont, so sizes are recomputed from the
     * current fonts.
     */
    public void mainLayout()
    {
        FormLayout layout = new FormLayout();
        layout.marginBottom = 10;
        layout.marginLeft = 10;
        layout.marginTop = 10;
        layout.marginRight = 10;
        layout.spacing = 5;
        this.window.setLayout(layout);

        FormData data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(0);
        // The edit control keeps its preferred height but gets 90% of its preferred width. A
        // preferred size of 800x600 gives 720x600.
        Point defPt = this.billingEditionControl.getControl().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        data.height = defPt.y;
        data.width = (int) (defPt.x *  0.9);
        this.billingEditionControl.getControl().setLayoutData(data);

        data = new FormData();
        // The button row starts below the edit control, matches its left and right edges, and
        // stretches down to the bottom margin.
        data.top = new FormAttachment(this.billingEditionControl.getControl());
        data.left = new FormAttachment(this.billingEditionControl.getControl(), 0, SWT.LEFT);
        data.right = new FormAttachment(this.billingEditionControl.getControl(), 0, SWT.RIGHT);
        data.bottom = new FormAttachment(100);
        this.buttonComp.setLayoutData(data);

        // Collapses the search folder before packing, so it does not add to the packed size.
        hideSearchFolder(false);

        this.window.pack();
        // The button states depend on the controller, which may still be null at this point.
        setSaveButtonStatus();
        
    }



    /**
     * Connects the four side-panel toggles, the action buttons and the keyboard handling. Each
     * action button calls close with its own CloseType.
     */
    private void createEvents()
    {
        SelectionAdapter selShowRight = new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                // Only the button that ends up selected acts, so a deselection event does nothing.
                // The panel to show comes from the value stored on the button under the "do" key.
                if (((Button) event.widget).getSelection())
                {
                    showHideRightSection(((Button) event.widget).getData("do"));
                }
            }
        };

        billingEditionControl.btnShowRightAppt.addSelectionListener(selShowRight);
        billingEditionControl.btnShowRightSearch.addSelectionListener(selShowRight);
        billingEditionControl.btnShowRightBilled.addSelectionListener(selShowRight);
        billingEditionControl.btnShowRightNil.addSelectionListener(selShowRight);

        // btnSave exists only when one-step billing is off.
        if (btnSave != null)
        {
            btnSave.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent event)
                {
                    close(CloseType.OK);
                }
            });
        }

        btnBill.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                close(CloseType.BILL);
            }
        });

        btnBillAndPay.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                close(CloseType.BILL_PAY);
            }
        });
        
        
        btnCancel.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                close(CloseType.CANCEL);
            }
        });

        // Vetoing the Escape traversal stops SWT from closing the shell on its own. Escape is
        // handled instead by the key filter below, which may only collapse a panel.
        this.window.addListener(SWT.Traverse, new Listener()
        {
            @Override
            public void handleEvent(Event e)
            {
                if (e.detail == SWT.TRAVERSE_ESCAPE)
                    e.doit = false;
            }
        });

        // Installed as a Display filter, so it sees key presses from every shell. The two guards
        // make it act only while this window exists and is the active shell.
        this.keyDownListener = new Listener()
        {
            @Override
            public void handleEvent(Event e)
            {
                if (BillingRessourceWindow.this.window.isDisposed())
                    return;

                Shell sh = BillingRessourceWindow.this.window.getDisplay().getActiveShell();
                // si ma shell n'est pas active je ne fais rien
                if (sh != BillingRessourceWindow.this.window)
                    return;

                // Ctrl+Enter saves and hides the window through the OK path. It is tested before
                // the letter shortcuts.
                if (UI.CTRL(e) && UI.CR(e))
                {
                    close(CloseType.OK);
                }
                else if (UI.CTRL(e) && (e.character == 'P' || e.character == 'p'))
                {
                    BillingRessourceWindow.this.billingEditionControl.getTxtPatient().setFocus();
                }
                else if (UI.CTRL(e) && (e.character == 'B' || e.character == 'b'))
                {
                    BillingRessourceWindow.this.billingEditionControl.getTxtRessourceDefData().setFocus();
                }
                else if (UI.CTRL(e) && (e.character == 'S' || e.character == 's'))
                {
                    // Ctrl+S saves without hiding the window and ignores the returned status.
                    save();
                }
                else if (UI.CTRL(e) && (e.character == 'N' || e.character == 'n'))
                {
                    // Ctrl+N focuses the same ressource field as Ctrl+B.
                    BillingRessourceWindow.this.billingEditionControl.getTxtRessourceDefData().setFocus();
                }
                else if (UI.ESC(e))
                {
                    // Escape backs out one level at a time: first the search folder, then the
                    // appointments panel, and only when neither is visible does it cancel and
                    // close. When only the billed panel is open, Escape goes straight to cancel.
                    // Setting e.doit to false keeps the key from reaching the focused control.
                    if (BillingRessourceWindow.this.searchFolder.isVisible() == true)
                    {
                        hideSearchFolder(true);
                        e.doit = false;
                    }
                    else if (BillingRessourceWindow.this.rightSection.isVisible() == true)
                    {
                        hideRightSection(true);
                        e.doit = false;
                    }
                    else close(CloseType.CANCEL);
                }
            }
        };
        this.window.getDisplay().addFilter(SWT.KeyDown, this.keyDownListener);
    }
    
    /**
     * Dispatches on the "do" value of the selected toggle. "nil" collapses all three panels and
     * packs only on the last hide, so the window shrinks once. Any other value does nothing.
     */
    private void showHideRightSection(Object fct)
    {
        if (fct.equals("search"))
        {
            // si on est sur le bouton de recherche
            showSearchFolder();
        }
        else if (fct.equals("billed"))
        {
            // Opening the billed panel from its toggle never pre-fills payment lines.
            showBilledFolder(false);
        }
        else if (fct.equals("appt"))
        {
            showRightSection();
        }
        else if (fct.equals("nil"))
        {
            System.out.println("rightSectionVisible");
            hideBilledSection(false);
            hideSearchFolder(false);
            hideRightSection(true);
        }
    }
    
    
    /**
     * Shows the recalls and appointments panel beside the edit control. It then loads whichever of
     * its three lists has not been fetched since the last patient change.
     */
    private void showRightSection()
    {
        // Keeps the four toggles consistent when the panel is opened from code rather than by a
        // click.
        this.billingEditionControl.btnShowRightAppt.setSelection(true);
        this.billingEditionControl.btnShowRightBilled.setSelection(false);
        this.billingEditionControl.btnShowRightNil.setSelection(false);
        this.billingEditionControl.btnShowRightSearch.setSelection(false);
        hideBilledSection(false);
        // Buttons are not recorded, so the focus returned on hide lands on an input control rather
        // than on a toggle.
        Control c = UI.getFocusedControl(this.window);
        if (c instanceof Button)
            ;
        else this.oldFocusedControl = c;
        
        // Attached 2 pixels to the right of the edit control and 300 pixels wide. It runs from the
        // top down to 15 pixels above the edit control's bottom edge.
        FormData data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(this.billingEditionControl.getControl(), 2);
        data.bottom = new FormAttachment(this.billingEditionControl.getControl(), -15, SWT.BOTTOM);
        data.width = 300;
        rightSection.setLayoutData(data);
        rightSection.setVisible(true);
        this.window.layout(new Control[] {rightSection});
        // pack grows the shell to fit the panel, which can push it past the screen edge;
        // reCenterWindowAuBesoin moves it back.
        this.window.pack();
        reCenterWindowAuBesoin();
        // Each fetch is asynchronous, so the tables fill when the replies arrive.
        if (patientRecallsNeverFilled)
            fillPatientRecalls();
        if (futureAppointmentsNeverFilled)
            fillFuturAppointments();
        if (pastAppointmentsNeverFilled)
            fillPastAppointments();
        
    }

    /**
     * Collapses the billed panel to a 0x0 area at the top left so it no longer adds to the packed
     * size, then restores the remembered focus. The search folder is collapsed first, without
     * packing.
     */
    private void hideBilledSection(boolean doPack)
    {
        hideSearchFolder(false);
        FormData data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(0);
        data.width = 0;
        data.height = 0;
        billedRessourceSection.setLayoutData(data);
        billedRessourceSection.setVisible(false);
        this.window.layout(new Control[] {billedRessourceSection});
        // Passing false lets a caller chain several hides, or follow with a show method, and pack
        // only once.
        if (doPack)
            window.pack();  
        
        if (this.oldFocusedControl != null)
            this.oldFocusedControl.setFocus();
    }
    /**
     * Same collapse-and-refocus as hideBilledSection, applied to the recalls and appointments
     * panel.
     */
    private void hideRightSection(boolean doPack)
    {
        hideSearchFolder(false);
        FormData data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(0);
        data.width = 0;
        data.height = 0;
        rightSection.setLayoutData(data);
        rightSection.setVisible(false);
        this.window.layout(new Control[] {rightSection});
        if (doPack)
            window.pack();  
        
        if (this.oldFocusedControl != null)
            this.oldFocusedControl.setFocus();
    }
    
    /**
     * Builds a white, bordered panel with three stacked sections (recalls, past appointments,
     * future appointments), each wrapping one table. The panel starts hidden.
     */
    private void createRightSection(FormToolkit toolkit)
    {
        Color white = ResourceGetter.getColor(255, 255, 255);
        rightSection = new FontAwareComposite(window, SWT.BORDER);
        rightSection.setBackground(white);
        
        rightSection.setVisible(false);
        
        Section sectionPatientRecalls = new FontAwareSection(rightSection, Section.EXPANDED, toolkit);
        sectionPatientRecalls.setText(Messages.getString("RAPPELS"));
        Composite compPatientRecalls = new FontAwareComposite(sectionPatientRecalls, SWT.NONE);
        compPatientRecalls.setLayout(new FillLayout());
        sectionPatientRecalls.setClient(compPatientRecalls);
        this.tblPatientRecalls = new FontAwareTable(compPatientRecalls, SWT.BORDER, toolkit);
        toolkit.createCompositeSeparator(sectionPatientRecalls);
        
        
        Section sectionPastAppointments = new FontAwareSection(rightSection, Section.EXPANDED, toolkit);
        sectionPastAppointments.setText(Messages.getString("RENDEZVOUS_PASSES"));
        Composite compPastAppointments = new FontAwareComposite(sectionPastAppointments, SWT.NONE);
        compPastAppointments.setLayout(new FillLayout());
        sectionPastAppointments.setClient(compPastAppointments);
        this.tblPastAppointments = new FontAwareTable(compPastAppointments, SWT.BORDER, toolkit);
        toolkit.createCompositeSeparator(sectionPastAppointments);
        
        Section sectionFutureAppointments = new FontAwareSection(rightSection, Section.EXPANDED, toolkit);
        sectionFutureAppointments.setText(Messages.getString("RENDEZVOUS_FUTURS"));
        Composite compFutureAppointments = new FontAwareComposite(sectionFutureAppointments, SWT.NONE);
        compFutureAppointments.setLayout(new FillLayout());
        sectionFutureAppointments.setClient(compFutureAppointments);
        this.tblFutureAppointments = new FontAwareTable(compFutureAppointments, SWT.BORDER, toolkit);
        toolkit.createCompositeSeparator(sectionFutureAppointments);
        
        
        FormLayout layout = new FormLayout();
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        rightSection.setLayout(layout);
        
        // Splits the panel vertically by percentage: recalls run from the top to 30%, past
        // appointments from there to 70%, and future appointments to the bottom. A 600-pixel panel
        // gives roughly 180, 240 and 180 pixels, less margins.
        FormData data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        data.bottom = new FormAttachment(30);
        sectionPatientRecalls.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(sectionPatientRecalls);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        data.bottom = new FormAttachment(70);
        sectionPastAppointments.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(sectionPastAppointments);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        data.bottom = new FormAttachment(100);
        sectionFutureAppointments.setLayoutData(data);
        
        
        // A right-click with exactly one recall selected opens a one-item menu. After
        // confirmation, the item sets that recall to APPOINTMENT_GIVEN. A new Menu is created on
        // every such click.
        this.tblPatientRecalls.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseUp(MouseEvent e)
            {
                 if (tblPatientRecalls.getSelectionCount() == 1 && UI.rightClick(e)) 
                 {
                     Menu menu = new Menu(tblPatientRecalls);
                     menu.setVisible(true);
                     
                     MenuItem item = new MenuItem(menu, SWT.PUSH);
                     item.setText(XStatus.APPOINTMENT_GIVEN.toString());
                     item.addSelectionListener(new SelectionAdapter()
                    {
                        @Override
                        public void widgetSelected(SelectionEvent e)
                        {
                            if (MessageDialog.openConfirm(getWindow(), Messages.getString("APPOINTEMNT_WINDOW.PATIENT_RECALL_CHANGE_STATUS_WARNING_TITLE"), Messages.getString("APPOINTEMNT_WINDOW.PATIENT_RECALL_CHANGE_STATUS_WARNING")))
                            {
                                // Reads the recall from the row's data, which fillPatientRecalls
                                // sets to the XPatientRecall.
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
     * Sends the status change to the server asynchronously. When the reply arrives the recall
     * table reloads on the UI thread. The table keeps only NORMAL and CLIENT_NOT_REACHED recalls,
     * so a recall set to APPOINTMENT_GIVEN disappears from it.
     */
    protected void changePatientRecallStatus(final XPatientRecall recall, final XStatus newStatus)
    {
        JobCallback callback = new JobCallback("changePatientRecallStatus", DefaultStatusHandler.getInstance())
        {
            @Override
            public void responseReceived(ReturnObject response)
            {
                
                // syncExec moves the reload onto the UI thread, and the disposed check skips it if
                // the window closed while waiting.
                Display.getDefault().syncExec(new Runnable()
                {
                    
                    @Override
                    public void run()
                    {
                        if (!BillingRessourceWindow.this.isDisposed())
                            fillPatientRecalls();
                    }
                });
            }
        };

        try
        {
            AppointmentAccessorClient.getInstance().changePatientRecallStatus(recall.hashCode(), Application.get().getGlobalInstances().getSession(), callback, recall.getId(), newStatus);
        }
        catch (CannotConnectToServerException e1)
        {
            // On connection failure the user sees the standard message, while other errors are
            // only logged. In both cases the callback is killed unless it already is.
            MessageUtil.cannotConnectToServerExceptionMsg();
            if (callback != null && !callback.killed())
                callback.kill();
        }
        catch (Exception e1)
        {
            logger.log(Level.SEVERE, String.format("Error recall=%s, newStatus=%s", recall, newStatus), e1);
            if (callback != null && !callback.killed())
                callback.kill();
        }       
    }

    /**
     * Builds the billed-invoice panel. It holds a list of the patient's invoices, payment-mode
     * controls, the payment lines of the current invoice, and three buttons stacked below for
     * confirm, print, and confirm-and-print.
     */
    private void createBilledFolder(FormToolkit toolkit)
    {
        Color white = ResourceGetter.getColor(255, 255, 255);
        billedRessourceSection = new FontAwareComposite(window, SWT.BORDER);
        billedRessourceSection.setBackground(white);
        
        billedRessourceSection.setVisible(false);
        
        Section section = new FontAwareSection(billedRessourceSection, Section.EXPANDED, toolkit);
        section.setText(Messages.getString("FACTURES"));
        FontAwareComposite comp = new FontAwareComposite(section, SWT.NONE);
        comp.setBackground(white);
        GridLayout gl = new GridLayout();
        gl.numColumns = 4;
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        comp.setLayout(gl);
        section.setClient(comp);
        
        this.listBilledRessource = new MyList<XBilledRessource>(comp, 8388864);
        listBilledRessource.setLabelProvider(new ProviderAR<XBilledRessource, String>() 
        {

            @Override
            public String get(XBilledRessource e)
            {
                // A row reads: an optional "* " when any payment on the invoice is dirty, the id
                // in debug mode, then the billed date and time. Next come the grand total with the
                // balance in parentheses, the anchored professional's name, and the billed item
                // names in brackets. Total 120.00, balance 40.00 and items A and B give "<date>:
                // 120.00 (40.00) - <name> [A, B]".
                boolean modified = false;
                String s = "";
                if (Application.get().getGlobalInstances().inDebugMode())
                    s += "id= " + e.getId() + ", ";
                s += DateUtil.nonThreadSafeFormat(e.getDateBilled(), FormatDateProvider.getFormatDate().toString() + " HH:mm") + ": " + e.getGrandTotal().toString() + " ("+e.getSolde().toString()+")";
                XBaseProfessionnal prof = null;
                if (e.idProfessionnalAnchor != null)
                    prof = PersonUiPlugin.getDefault().getBaseProfessionnal(e.idProfessionnalAnchor);
                String md = prof == null ? "" : (" - " + prof.getName());
                String itemsBilled = "";
                JoinList lstItems = new JoinList(", ");
                for (XBillingRessource  br: e.lstBillingRessource)
                    lstItems.add(br.ressourceDefData.getNameLocal());
                for (XBilledRessourcePaid br: e.lstBilledRessourcePaid)
                    if (br.isDirty())
                        modified = true;
                if (lstItems.size() > 0)
                    itemsBilled = " [" + lstItems.toString() + "]";
                return (modified ? "* " : "") + s + md + itemsBilled;
            }
        });
        
        // Selecting an invoice makes it the controller's current billed ressource, redraws its
        // payment lines and enables Pay selected. A null selection disables that button.
        listBilledRessource.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                XBilledRessource selection =  listBilledRessource.getSelection3();
                
                controller.setCurrentBilledRessource(selection);
                billedRessourcePaidControl.showCurrent();
                btnPaySelected.setEnabled(selection != null);
            }
        });
        
        MyLabel lblPmtMode = new MyLabel(comp, Messages.getString("MODE_PMT"), SWT.NONE, toolkit);
        MyLabel lblPay = new MyLabel(comp, Messages.getString("PAY"), SWT.NONE, toolkit);
        // Offers every XModePaiement, defaulting to COMPTANT. Both pay buttons pass its value to
        // payBilledRessources.
        cmbModePmt = new MyCombo<XModePaiement>(comp, SWT.READ_ONLY);
        cmbModePmt.setItems(XModePaiement.values());
        cmbModePmt.select(XModePaiement.COMPTANT);
        btnPayAll= new MyButton(comp, Messages.getString("ALL"), SWT.PUSH , toolkit);
        btnPayAll.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Passing a null invoice makes payBilledRessources consider every invoice in the
                // list.
                payBilledRessources(cmbModePmt.getSelection(), null);
            }
        });
        btnPaySelected = new MyButton(comp, Messages.getString("SELECTED"), SWT.PUSH, toolkit);
        btnPaySelected.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                payBilledRessources(cmbModePmt.getSelection(), controller.getCurrentBilledRessource());
            }
        });
        // Stays disabled until an invoice is selected in the list.
        btnPaySelected.setEnabled(false);
        MyLabel lblPmtList = new MyLabel(comp, Messages.getString("PMTS_LIST"), SWT.NONE, toolkit);
        
        
        
        // This window sets the controller's current billed ressource before calling showCurrent or
        // addItem on this control.
        this.fakeEditor = new FakeEditor(this.listBilledRessource);
        this.billedRessourcePaidControl = new BilledRessourcePaidControl(comp, fakeEditor, toolkit);
        billedRessourcePaidControl.setController(controller);
        billedRessourcePaidControl.setBackground(white);
      
        GridData gdata = null;      

        // The grid has four columns. The invoice list spans all four with a 200-pixel height hint.
        // Below it come the two labels (two columns each), then the combo (two columns) beside the
        // All and Selected buttons (one each), then the payments label and payments control across
        // all four.
        gdata = new GridData();
        gdata.horizontalSpan = 4;
        gdata.heightHint = 200;
        gdata.minimumHeight = 150;
        gdata.verticalAlignment = SWT.FILL;
        gdata.horizontalAlignment = SWT.FILL;
        gdata.grabExcessHorizontalSpace = true;
        listBilledRessource.setLayoutData (gdata);
        
        
        gdata  = new GridData();
        gdata.horizontalSpan = 2;
        gdata.heightHint = 20;
        gdata.minimumHeight = 20;
        gdata.horizontalAlignment = SWT.FILL;
        gdata.grabExcessHorizontalSpace = true;
        gdata.grabExcessVerticalSpace = false;
        lblPmtMode.setLayoutData(gdata);
        
        gdata  = new GridData();
        gdata.horizontalSpan = 2;
        gdata.heightHint = 20;
        gdata.minimumHeight = 20;
        gdata.horizontalAlignment = SWT.FILL;
        gdata.grabExcessHorizontalSpace = true;
        gdata.grabExcessVerticalSpace = false;
        lblPay.setLayoutData(gdata);
        
        
        gdata  = new GridData();
        gdata.horizontalSpan = 2;
        gdata.heightHint = 22;
        gdata.minimumHeight = 22;
        gdata.horizontalAlignment = SWT.FILL;
        gdata.grabExcessHorizontalSpace = true;
        gdata.grabExcessVerticalSpace = false;
        cmbModePmt.getControl().setLayoutData(gdata);
        
        gdata  = new GridData();
        gdata.horizontalSpan = 1;
        gdata.heightHint = 22;
        gdata.minimumHeight = 22;
        gdata.horizontalAlignment = SWT.FILL;
        gdata.grabExcessHorizontalSpace = true;
        gdata.grabExcessVerticalSpace = false;
        btnPayAll.getControl().setLayoutData(gdata);
        
        gdata  = new GridData();
        gdata.horizontalSpan = 1;
        gdata.heightHint = 22;
        gdata.minimumHeight = 22;
        gdata.horizontalAlignment = SWT.FILL;
        gdata.grabExcessHorizontalSpace = true;
        gdata.grabExcessVerticalSpace = false;
        btnPaySelected.getControl().setLayoutData(gdata);
        
        gdata  = new GridData();
        gdata.horizontalSpan = 4;
        gdata.heightHint = 20;
        gdata.minimumHeight = 20;
        gdata.horizontalAlignment = SWT.FILL;
        gdata.grabExcessHorizontalSpace = true;
        gdata.grabExcessVerticalSpace = false;
        lblPmtList.setLayoutData(gdata);
        
        // Only the payments control grabs extra vertical space, so any growth of the panel goes to
        // it.
        gdata = new GridData();
        gdata.horizontalSpan = 4;
        gdata.heightHint = 300;
        gdata.minimumHeight = 1000;
        gdata.verticalAlignment = SWT.FILL;
        gdata.horizontalAlignment = SWT.FILL;
        gdata.grabExcessHorizontalSpace = true;
        gdata.grabExcessVerticalSpace = true;
        billedRessourcePaidControl.setLayoutData(gdata);
        
        // These three buttons are children of billedRessourceSection itself, below the section
        // rather than inside its grid.
        final MyButton btnConfirmPayment = new MyButton(billedRessourceSection, Messages.getString("CONFIRMER"), SWT.PUSH , toolkit);
        final MyButton btnPrintBilled = new MyButton(billedRessourceSection, Messages.getString("IMPRIMER"), SWT.PUSH , toolkit);
        final MyButton btnConfirmAndPrint = new MyButton(billedRessourceSection, Messages.getString("CONFIRMER") + " && " + Messages.getString("IMPRIMER"), SWT.PUSH , toolkit);
        
        
        btnPrintBilled.addSelectionListener(new SelectionListener()
        {
            
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                onPrint();
            }
            
            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
            }
        });
        
        btnConfirmPayment.addSelectionListener(new SelectionListener()
        {
            
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Collects the distinct invoices linked to the controller's billing lines; a
                // HashSet is used because several lines can share one invoice. With none, the user
                // is asked to select an invoice. Otherwise it confirms only if at least one
                // payment line is dirty, and the labelled break stops at the first one found.
                List<XBillingRessource> lst = controller.getLstBillingRessources();
                HashSet<XBilledRessource> lstBilled = new HashSet<XBilledRessource>();
                for (XBillingRessource xx : lst)
                {
                    if (xx.getBilledRessource() != null)
                        lstBilled.add(xx.getBilledRessource());
                }
                if (lstBilled.isEmpty() == false)
                {
                    boolean hasNewPaymentDone = false;
                    loop1:
                    for (XBilledRessource xBilledRessource : lstBilled)
                    {
                        for (XBilledRessourcePaid x : xBilledRessource.getLstBilledRessourcePaid())
                        {
                            if (x.isDirty())
                            {
                                hasNewPaymentDone = true;
                                break loop1;
                            }
                        }
                    }
                    if (hasNewPaymentDone)
                        close(CloseType.CONFIRM_PAY);
                    else MessageDialog.openInformation(UI.getWorkbenchShell(), Messages.getString("FACTURATION"), Messages.getString("NO_NEW_PAYMENT_DONE"));
                }
                else MessageDialog.openInformation(UI.getWorkbenchShell(), Messages.getString("FACTURATION"), Messages.getString("SELECT_FACTURE"));
            }
            
            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
            }
        });
        
        btnConfirmAndPrint.addSelectionListener(new SelectionListener()
        {
            
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Runs the same checks as Confirm. When no new payment exists it still informs the
                // user, prints the invoices and then closes through the cancel path.
                List<XBillingRessource> lst = controller.getLstBillingRessources();
                HashSet<XBilledRessource> lstBilled = new HashSet<XBilledRessource>();
                for (XBillingRessource xx : lst)
                {
                    if (xx.getBilledRessource() != null)
                        lstBilled.add(xx.getBilledRessource());
                }
                if (lstBilled.isEmpty() == false)
                {
                    boolean hasNewPaymentDone = false;
                    loop1:
                    for (XBilledRessource xBilledRessource : lstBilled)
                    {
                        for (XBilledRessourcePaid x : xBilledRessource.getLstBilledRessourcePaid())
                        {
                            if (x.isDirty())
                            {
                                hasNewPaymentDone = true;
                                break loop1;
                            }
                        }
                    }
                    if (hasNewPaymentDone)
                        close(CloseType.CONFIRM_PAY_PRINT);
                    else 
                    {
                        MessageDialog.openInformation(UI.getWorkbenchShell(), Messages.getString("FACTURATION"), Messages.getString("NO_NEW_PAYMENT_DONE"));
                        onPrint();
                        close(CloseType.CANCEL);
                    }                       
                }
                else MessageDialog.openInformation(UI.getWorkbenchShell(), Messages.getString("FACTURATION"), Messages.getString("SELECT_FACTURE"));
            
            }
            
            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
            }
        });
        
        
        toolkit.createCompositeSeparator(section);

        // Stacks the buttons upward from the bottom with 5-pixel gaps: Confirm & Print at the
        // bottom, Print above it, Confirm above that. The section fills the space from the top
        // down to Confirm.
        FormLayout layout = new FormLayout();
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        billedRessourceSection.setLayout(layout);
        
        FormData data = new FormData();
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        data.bottom = new FormAttachment(100);
        btnConfirmAndPrint.setLayoutData(data);
        
        data = new FormData();
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        data.bottom = new FormAttachment(btnConfirmAndPrint, -5);
        btnPrintBilled.setLayoutData(data);
        
        data = new FormData();
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        data.bottom = new FormAttachment(btnPrintBilled, -5);
        btnConfirmPayment.setLayoutData(data);
 
        data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        data.bottom = new FormAttachment( btnConfirmPayment, -5);
        section.setLayoutData(data);

    }
    
  
    /**
     * Fetches the current patient's invoices asynchronously and shows them through the list
     * overload. It does nothing without a controller or patient. addPaidData is carried into the
     * reply handler.
     */
    private void fillBilledRessources(final boolean addPaidData)
    {
        if (controller == null || controller.getCurrentPatient() == null)
            return;
        
        JobCallback callback = new JobCallback(Messages.getString("RECHERCHE"))
        {
            @Override
            public void responseReceived(ReturnObject response)
            {
                Display.getDefault().syncExec(new Runnable()
                {
                    
                    @SuppressWarnings("unchecked")
                    public void run()
                    {
                        if (!BillingRessourceWindow.this.isDisposed())
                        {
                            // A missing reply shows an empty list, and in that case payment lines
                            // are never pre-filled.
                            if (response != null && response.getObj() != null)
                                fillBilledRessources((List<XBilledRessource>) response.getObj(), addPaidData);
                            else 
                                 fillBilledRessources(Collections.EMPTY_LIST, false);          
                        }
                    }
                });
                
            }
        };
        
        try
        {
            // The criteria hold the current patient's id, with isTermnated, idBilledNotNull and
            // withSolde all set to TRUE.
            XBillCriteria container = new XBillCriteria();
            container.idPatientAnchor =  controller.getCurrentPatient().getId();
            container.isTermnated = Boolean.TRUE;
            container.idBilledNotNull = Boolean.TRUE;
            container.withSolde = Boolean.TRUE;
            RessourceAccessorClient.getInstance().getBilledRessourceByCriteria(container, Application.get().getGlobalInstances().getSession(), callback);
        }
        catch (CannotConnectToServerException e)
        {
            // No message is shown on connection failure. billedRessourcesNeverFilled stays true,
            // so opening the panel again retries the fetch.
            if (callback != null && !callback.killed())
                callback.kill();
        }
        catch (Exception e2)
        {
            logger.log(Level.SEVERE, "Failed to fillBilledRessources", e2);
            if (callback != null && !callback.killed())
                callback.kill();
        }   
        
    }
    /**
     * Adds a payment line with the chosen mode to one invoice, or to every listed invoice when br
     * is null. An invoice qualifies only if its balance is positive and exceeds its
     * public-insurance share. That share sums the base initial price plus the per-unit price of
     * each item whose payers include ASSURANCE_PUBLIQUE. A balance of 100 with two such items at
     * 20 + 10 gives a share of 60, so a line is added; a balance of 50 gets none.
     */
    private void payBilledRessources(XModePaiement modePmt, XBilledRessource br)
    {

        BigDecimal zero = new BigDecimal(0);
        if (br == null)
        {
            XBilledRessource lastXBilledRessource = null;
            for (XBilledRessource xBilledRessource : this.listBilledRessource.getModel())
            {
                lastXBilledRessource = xBilledRessource;
                if (lastXBilledRessource.getSolde().compareTo(zero) > 0)
                {
                    BigDecimal soldePublic = new BigDecimal(0);
                    for (XBillingRessource xbgr : lastXBilledRessource.lstBillingRessource)
                    {
                        if (xbgr.getRessourceDefData().getRessourceDef().getRessource().getResponsablePmt().contains(XResponsablePmt.ASSURANCE_PUBLIQUE))
                            soldePublic = soldePublic.add(xbgr.getRessourceDefData().getPrixBaseInitial()).add(xbgr.getRessourceDefData().getPrixParUnit());
                    }
                    if (lastXBilledRessource.getSolde().compareTo(soldePublic) > 0)
                    {
                        // addItem takes only the mode, so each invoice is made current on the
                        // controller first. In the single-invoice branch, the list's selection
                        // listener has already done that.
                        controller.setCurrentBilledRessource(xBilledRessource);
                        this.billedRessourcePaidControl.addItem(modePmt); 
                    }
                }
            }
        }
        else
        {
            XBilledRessource lastXBilledRessource = br;
            if (lastXBilledRessource.getSolde().compareTo(zero) > 0)
            {
                BigDecimal soldePublic = new BigDecimal(0);
                for (XBillingRessource xbgr : lastXBilledRessource.lstBillingRessource)
                {
                    if (xbgr.getRessourceDefData().getRessourceDef().getRessource().getResponsablePmt().contains(XResponsablePmt.ASSURANCE_PUBLIQUE))
                        soldePublic = soldePublic.add(xbgr.getRessourceDefData().getPrixBaseInitial()).add(xbgr.getRessourceDefData().getPrixParUnit());
                }
                if (lastXBilledRessource.getSolde().compareTo(soldePublic) > 0)
                    this.billedRessourcePaidControl.addItem(modePmt); 
            }  
        }
    }
    
    
    /**
     * Sorts the invoices by billed date, oldest first, shows them and selects the newest, which
     * also becomes the controller's current invoice. An empty list leaves nothing selected and
     * sets the current invoice to null. The controller also receives the union of all billing
     * lines of these invoices.
     */
    private void fillBilledRessources(List<XBilledRessource> list, boolean addPaidData)
    {
        
        // Sorts the given list in place. Every invoice needs a billed date, since compareTo is
        // called on it.
        Collections.sort(list, new Comparator<XBilledRessource>()
        {
            @Override
            public int compare(XBilledRessource first, XBilledRessource second)
            {
                return first.getDateBilled().compareTo(second.getDateBilled());
            }
        });
        this.listBilledRessource.setItems(list);
        this.billedRessourcesNeverFilled = false;
        
        XBilledRessource lastXBilledRessource  = null;
        // With addPaidData, each invoice passing the same positive-balance and public-share test
        // as payBilledRessources is made current and gets a payment line with a null mode.
        // showCurrent then redraws the control.
        if (addPaidData)
        {
            BigDecimal zero = new BigDecimal(0);
            for (XBilledRessource xBilledRessource : this.listBilledRessource.getModel())
            {
                if (xBilledRessource.getSolde().compareTo(zero) > 0)
                {
                    double soldePublic = 0;
                    for (XBillingRessource xbgr : xBilledRessource.lstBillingRessource)
                    {
                        if (xbgr.getRessourceDefData().getRessourceDef().getRessource().getResponsablePmt().contains(XResponsablePmt.ASSURANCE_PUBLIQUE))
                            soldePublic += xbgr.getRessourceDefData().getPrixBaseInitial().doubleValue() + xbgr.getRessourceDefData().getPrixParUnit().doubleValue();
                    }
                    BigDecimal _soldePublic = new BigDecimal(soldePublic);
                    if (xBilledRessource.getSolde().compareTo(_soldePublic) > 0)
                    {
                        controller.setCurrentBilledRessource(xBilledRessource);
                        this.billedRessourcePaidControl.addItem(null);
                    }
                    
                }
            }
            this.billedRessourcePaidControl.showCurrent();
        }
        // fire update payments lists
        Set<XBillingRessource> xbr = new HashSet<XBillingRessource>();
        List<XBillingRessource> lstBr = new ArrayList<XBillingRessource>();
        // The set drops billing lines shared between invoices. The loop also leaves
        // lastXBilledRessource on the newest invoice, because the list is sorted.
        for (XBilledRessource x : list)
        {
            if (x.getLstBillingRessource().isEmpty() == false)
                xbr.addAll(x.lstBillingRessource);
            lastXBilledRessource = x;
        }
        lstBr.addAll(xbr);
        controller.setLstBillingRessources(lstBr);
        controller.setCurrentBilledRessource(lastXBilledRessource);
        this.listBilledRessource.setSelection(lastXBilledRessource);
    }
    

    /**
     * Fetches the current patient's recalls asynchronously. With no patient, or a patient without
     * an id, it fills the table empty at once without a server call, which also clears the
     * lazy-load flag.
     */
    private void fillPatientRecalls()
    {

        if (controller == null)
            return;
        XPatient patient = controller.getCurrentPatient();
        if (patient == null || patient.getId() == null)
        {
            fillPatientRecalls(Collections.<XPatientRecall> emptyList());
            return;
        }

        JobCallback callback = new JobCallback(Messages.getString("RECHERCHE"))
        {
            @Override
            public void responseReceived(ReturnObject response)
            {
                // on passe dans le ui thread
                Display.getDefault().syncExec(new Runnable()
                {
                    public void run()
                    {
                        if (!BillingRessourceWindow.this.isDisposed())
                        {
                            if (response != null && response.getObj() != null)
                            {
                                fillPatientRecalls((List<XPatientRecall>) response.getObj());
                            }
                            else fillPatientRecalls(Collections.<XPatientRecall> emptyList());
                        }
                    }
                });
            }
        };

        try
        {
            XPatientRecallSearchCriteria criteria = new XPatientRecallSearchCriteria();
            criteria.patientId = patient.getId();
            AppointmentAccessorClient.getInstance().findPatientRecall(Application.get().getGlobalInstances().getSession(), callback, criteria);
        }
        catch (CannotConnectToServerException e1)
        {
            if (callback != null && !callback.killed())
                callback.kill();
        }
        catch (Exception e1)
        {
            logger.log(Level.SEVERE, "Failed to fillPatientRecalls, patient " + patient, e1);
            if (callback != null && !callback.killed())
                callback.kill();
        }
    }

    /**
     * Keeps only NORMAL and CLIENT_NOT_REACHED recalls, sorts them by their natural order, and
     * rebuilds the table with one row per recall whose data is that recall.
     */
    private void fillPatientRecalls(List<XPatientRecall> list)
    {
        recalls = new ArrayList<XPatientRecall>(list.size());
        for (XPatientRecall recall : list)
        {
            if (recall.getStatus() == XStatus.NORMAL || recall.getStatus() == XStatus.CLIENT_NOT_REACHED)
                recalls.add(recall);
        }
        Collections.sort(recalls);
        // clearAll only blanks existing rows; setItemCount(0) removes them before the new rows are
        // added.
        this.tblPatientRecalls.clearAll();
        this.tblPatientRecalls.setItemCount(0);

        for (XPatientRecall recall : recalls)
        {
            TableItem item = new TableItem(this.tblPatientRecalls, SWT.NONE);
            item.setData(recall);
            item.setText(recallLabelProvider.get(recall));
        }
        
        // The toggle's base label is read from its "text" data on every call, so the count is
        // appended once instead of accumulating. A base label "X" with 3 recalls becomes "X(3)".
        String text = (String) this.billingEditionControl.btnShowRightAppt.getData("text");
        text += "(" + this.tblPatientRecalls.getItemCount() + ")";
        this.billingEditionControl.btnShowRightAppt.setText(text);
    
        patientRecallsNeverFilled = false;
    }
    
    /**
     * Same pattern as fillPatientRecalls, for the patient's past appointments.
     */
    private void fillPastAppointments()
    {

        if (controller == null)
            return;
        XPatient patient = controller.getCurrentPatient();
        if (patient == null || patient.getId() == null)
        {
            fillPastAppointments(new ArrayList<XAppointment>(0));
            return;
        }

        JobCallback callback = new JobCallback(Messages.getString("RECHERCHE"))
        {
            @Override
            public void responseReceived(ReturnObject response)
            {
                // on passe dans le ui thread
                Display.getDefault().syncExec(new Runnable()
                {
                    public void run()
                    {
                        if (!BillingRessourceWindow.this.isDisposed())
                        {
                            if (response != null && response.getObj() != null)
                            {
                                fillPastAppointments((List<XAppointment>) response.getObj());
                            }
                            else fillPastAppointments(new ArrayList<XAppointment>(0));
                        }
                    }
                });
            }
        };

        try
        {
            AppointmentAccessorClient.getInstance().findPastAppointmentsByPatient(hashCode(), Application.get().getGlobalInstances().getSession(), callback, patient.getId());
        }
        catch (CannotConnectToServerException e1)
        {
            // A failure leaves pastAppointmentsNeverFilled set, so the next opening of the panel
            // asks again.
            if (callback != null && !callback.killed())
                callback.kill();
        }
        catch (Exception e1)
        {
            logger.log(Level.SEVERE, "Failed to fillFuturAppointments, patient " + patient, e1);
            if (callback != null && !callback.killed())
                callback.kill();
        }
    }
    /**
     * Same pattern as fillPatientRecalls, for the patient's future appointments. A failure leaves
     * its flag set, so the fetch is retried later.
     */
    private void fillFuturAppointments()
    {

        if (controller == null)
            return;
        XPatient patient = controller.getCurrentPatient();
        if (patient == null || patient.getId() == null)
        {
            fillFuturAppointments( new ArrayList<XAppointment>(0));
            return;
        }

        JobCallback callback = new JobCallback(Messages.getString("RECHERCHE"))
        {
            @Override
            public void responseReceived(ReturnObject response)
            {
                // on passe dans le ui thread
                Display.getDefault().syncExec(new Runnable()
                {
                    public void run()
                    {
                        if (!BillingRessourceWindow.this.isDisposed())
                        {
                            if (response != null && response.getObj() != null)
                            {
                                fillFuturAppointments((List<XAppointment>) response.getObj());
                            }
                            else fillFuturAppointments(new ArrayList<XAppointment>(0));
                        }
                    }
                });
            }
        };

        try
        {
            AppointmentAccessorClient.getInstance().findFutureAppointmentsByPatient(hashCode(), Application.get().getGlobalInstances().getSession(), callback, patient.getId());
        }
        catch (CannotConnectToServerException e1)
        {
            if (callback != null && !callback.killed())
                callback.kill();
        }
        catch (Exception e1)
        {
            logger.log(Level.SEVERE, "Failed to fillFuturAppointments, patient " + patient, e1);
            if (callback != null && !callback.killed())
                callback.kill();
        }
    }

    /**
     * Rebuilds the past table, skipping appointments whose isDeleted is TRUE; a null flag counts
     * as not deleted.
     */
    private void fillPastAppointments(List<XAppointment> appointments)
    {
        this.tblPastAppointments.clearAll();
        this.tblPastAppointments.setItemCount(0);

        for (XAppointment appointment : appointments)
        {
            if (Boolean.TRUE.equals(appointment.getIsDeleted()))
                continue;
            TableItem item = new TableItem(this.tblPastAppointments, SWT.NONE);
            item.setData(appointment);
            item.setText(XAppointmentFormatter.format(appointment, true, true, false, true, true));
        }
        pastAppointmentsNeverFilled = false;
    }

    /**
     * Rebuilds the future table with the same deletion filter as the past table.
     */
    private void fillFuturAppointments(List<XAppointment> appointments)
    {
        this.tblFutureAppointments.clearAll();
        this.tblFutureAppointments.setItemCount(0);

        for (XAppointment appointment : appointments)
        {
            if (Boolean.TRUE.equals(appointment.getIsDeleted()))
                continue;
            TableItem item = new TableItem(this.tblFutureAppointments, SWT.NONE);
            item.setData(appointment);
            item.setText(XAppointmentFormatter.format(appointment, true, true, false, true, true));
        }        
        futureAppointmentsNeverFilled = false;
    }

    
    
    

   
    /**
     * Builds the tab folder with patient, professional and ressource search tabs, each inside a
     * white composite, and gives the edit control three providers. When the edit control asks for
     * a search composite, the provider opens the folder on the matching tab, focuses it and
     * returns it.
     */
    private void createSearchFolder(FormToolkit toolkit)
    {
        Color white = ResourceGetter.getColor(255, 255, 255);
        this.searchFolder = new TabFolder(this.window, SWT.BORDER);
        this.searchFolder.setBackground(white);
        this.searchFolder.setLayout(new FormLayout());
        this.searchFolder.setVisible(false);

        // tab patient
        this.tabSearchPatient = new TabItem(this.searchFolder, SWT.NONE);
        this.tabSearchPatient.setText("Client");

        final Composite parent1 = new Composite(this.searchFolder, SWT.NONE);
        parent1.setBackground(white);
        parent1.setLayout(new FillLayout());
        FormData data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        data.bottom = new FormAttachment(100);
        parent1.setLayoutData(data);
        this.patientSearchComposite = new PatientSearchComposite(parent1, toolkit, 0);
        this.patientSearchComposite.setIsWithButtonNew(false);
        this.patientSearchComposite.setContextSiteProvider(this.billingEditionControl);
        this.tabSearchPatient.setControl(parent1);

        // tab professionnal
        this.tabSearchProfessionnal = new TabItem(this.searchFolder, SWT.NONE);
        this.tabSearchProfessionnal.setText(Messages.getString("PROFESSIONNEL"));
        final Composite parent2 = new Composite(this.searchFolder, SWT.NONE);
        parent2.setBackground(white);
        parent2.setLayout(new FillLayout());
        data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        data.bottom = new FormAttachment(100);
        parent2.setLayoutData(data);
        this.professionnalSearchComposite = new ProfessionnalSearchComposite(parent2, toolkit, 0);
        this.tabSearchProfessionnal.setControl(parent2);

        
        // tab ressource
        this.tabSearchRessourceDefData = new TabItem(this.searchFolder, SWT.NONE);
        this.tabSearchRessourceDefData.setText(Messages.getString("RESSOURCES"));
        final Composite parent3 = new Composite(this.searchFolder, SWT.NONE);
        parent3.setBackground(white);
       
        parent3.setLayout(new FillLayout());
        data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        data.bottom = new FormAttachment(100);
       
        parent3.setLayoutData(data);
        
        this.ressourceDefDataSearchComposite = new RessourceDefDataSearchComposite(parent3, toolkit, 0);
        this.tabSearchRessourceDefData.setControl(parent3);

        
        
        // Calling get() has side effects: the folder is shown and the tab selected, so the caller
        // receives a composite that is already visible and focused.
        this.billingEditionControl.setPatientSearchProvider(new ProviderR<PatientSearchComposite>()
        {
            @Override
            public PatientSearchComposite get()
            {
                showSearchFolder();
                BillingRessourceWindow.this.searchFolder.setSelection(tabSearchPatient);
                if (BillingRessourceWindow.this.patientSearchComposite != null)
                    BillingRessourceWindow.this.patientSearchComposite.setFocus();
                return BillingRessourceWindow.this.patientSearchComposite;
            }
        });

        this.billingEditionControl.setProfessionalSearchProvider(new ProviderR<ProfessionnalSearchComposite>()
        {
            @Override
            public ProfessionnalSearchComposite get()
            {
                showSearchFolder();
                searchFolder.setSelection(tabSearchProfessionnal);
                if (BillingRessourceWindow.this.professionnalSearchComposite != null)
                    BillingRessourceWindow.this.professionnalSearchComposite.getControl().setFocus();
                return BillingRessourceWindow.this.professionnalSearchComposite;
            }
        });
        
        this.billingEditionControl.setRessourceDefDataSearchProvider(new ProviderR<RessourceDefDataSearchComposite>()
        {
            @Override
            public RessourceDefDataSearchComposite get()
            {
                showSearchFolder();
                BillingRessourceWindow.this.searchFolder.setSelection(tabSearchRessourceDefData);
                if (BillingRessourceWindow.this.ressourceDefDataSearchComposite != null)
                    BillingRessourceWindow.this.ressourceDefDataSearchComposite.getControl().setFocus();
                return BillingRessourceWindow.this.ressourceDefDataSearchComposite;
            }
        });
        
        // Must be set before hideSearchFolder first runs, because that method passes this array to
        // layout.
        controls[0] = this.searchFolder;
    }

    
   
    /**
     * Builds the title from the controller's formatted text. In platform debug mode with a current
     * billing line, the controller id and patient anchor id are prefixed. With no controller the
     * title is empty.
     */
    private void setWindowTitle()
    {
        if (!this.window.isDisposed())
        {
            if (this.controller == null)
            {
                this.window.setText("");
            }
            else
            {
                if (Platform.inDebugMode() && controller.getBillingRessource() != null)
                {
                    XBillingRessource br = controller.getBillingRessource();
                    this.window.setText("appid=" + controller.getId() + ", ptid=" + br.getIdPatientAnchor() + "  " +  controller.format(true, true));
                }
                else this.window.setText(controller.format(true, true));
            }
        }
    }
    

    /**
     * Save is enabled only when the controller reports a line ready to save, and Bill only when
     * the controller holds at least one billing line. Both are disabled without a controller.
     */
    private void setSaveButtonStatus()
    {
        if (btnSave != null)
            this.btnSave.setEnabled(this.controller != null && controller.hasBillingRessourceReadyToSave());
        this.btnBill.setEnabled(this.controller != null && this.controller.getLstBillingRessources().size() > 0);
    }
    
    public void setFocus()
    {
        this.billingEditionControl.setFocus();
    }

    /**
     * Returns the point that would centre this window over its parent, without moving it. A parent
     * at (100, 50) sized 1000x800 and a window of 400x300 give (400, 300).
     */
    public Point getLocation()
    {
        Composite parent = this.window.getParent();
        Point location = parent.getLocation();
        Point size = parent.getSize();
        Point mySize = this.window.getSize();

        int x = location.x + size.x / 2 - mySize.x / 2;
        int y = location.y + size.y / 2 - mySize.y / 2;

        return new Point(x, y);
    }

    public void setLocation(Point location)
    {
        this.window.setLocation(location);
    }
    
    
    /**
     * Shows the billed-invoice panel beside the edit control. The list is fetched only if it has
     * not been filled for this patient, and only that fetch uses addPaidData to decide whether
     * payment lines are pre-filled.
     */
    private void showBilledFolder(boolean addPaidData)
    {
        this.billingEditionControl.btnShowRightAppt.setSelection(false);
        this.billingEditionControl.btnShowRightBilled.setSelection(true);
        this.billingEditionControl.btnShowRightNil.setSelection(false);
        this.billingEditionControl.btnShowRightSearch.setSelection(false);
        
        hideRightSection(false);
        hideSearchFolder(false);
        Control c = UI.getFocusedControl(this.window);
        if (c instanceof Button)
            ;
        else this.oldFocusedControl = c;
        
        FormData data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(this.billingEditionControl.getControl(), 2);
        // Same placement as the appointments panel: 300 pixels wide, ending 15 pixels above the
        // edit control's bottom edge.
        data.bottom = new FormAttachment(this.billingEditionControl.getControl(), -15, SWT.BOTTOM);
        data.width = 300;
        billedRessourceSection.setLayoutData(data);
        billedRessourceSection.setVisible(true);
        this.window.layout(new Control[] {billedRessourceSection});
        this.window.pack();
        reCenterWindowAuBesoin();
        if (billedRessourcesNeverFilled)
            fillBilledRessources(addPaidData);
        
    }
    
    
    

    /**
     * Shows the search tabs beside the edit control and focuses the composite of the selected tab.
     * Index 0 is the patient search, 1 the professional search, and any other index the ressource
     * search.
     */
    private void showSearchFolder()
    {
       
        this.billingEditionControl.btnShowRightAppt.setSelection(false);
        this.billingEditionControl.btnShowRightBilled.setSelection(false);
        this.billingEditionControl.btnShowRightNil.setSelection(false);
        this.billingEditionControl.btnShowRightSearch.setSelection(true);
        
        hideRightSection(false);
        hideBilledSection(false);
        Control c = UI.getFocusedControl(this.window);
        if (c instanceof Button)
            ;
        else this.oldFocusedControl = c;
        
        FormData data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(this.billingEditionControl.getControl(), 2);
        // Unlike the other panels, the folder extends 10 pixels below the edit control's bottom
        // edge.
        data.bottom = new FormAttachment(this.billingEditionControl.getControl(), 10, SWT.BOTTOM);
        data.width = 300;
        this.searchFolder.setLayoutData(data);
        this.searchFolder.setVisible(true);
        this.window.layout(new Control[] {this.searchFolder});
        if (this.searchFolder.getSelectionIndex() == 0)
            patientSearchComposite.setFocus();
        else if (this.searchFolder.getSelectionIndex() == 1)
            professionnalSearchComposite.setFocus();
        else ressourceDefDataSearchComposite.setFocus();
        this.window.pack();
        reCenterWindowAuBesoin();
    }
    
    
    
    /**
     * Moves the window only when needed: horizontally when its right edge passes the display's
     * client width, and vertically on every call. With a 1920x1080 client area at the origin and a
     * 600-wide window at x=1500, 2100 > 1920 gives x = 660, and a 500-high window gets y = 290. A
     * coordinate that computes to 0 falls back to the current one.
     */
    protected void reCenterWindowAuBesoin()
    {
        Point location = this.window.getLocation();
        Point size = this.window.getSize();
        Rectangle bounds = this.window.getDisplay().getClientArea();
        Rectangle rect = this.window.getBounds();
        int x = 0, y = 0;
        // recentre horizontalement si la fenetre depasse, verticalement toujours
        if (location.x + size.x > bounds.width)
            x = bounds.x + (bounds.width - rect.width) / 2;
        y = bounds.y + (bounds.height - rect.height) / 2;
        if (x != 0 || y != 0)
        {
            x = x == 0 ? rect.x : x;
            y = y == 0 ? rect.y : y;
            this.window.setLocation(x, y);
        }
        
    }

    /**
     * Collapses the search folder to 0x0 like the other panels, then restores the remembered
     * focus.
     */
    private void hideSearchFolder(boolean doPack)
    {
        FormData data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(0);
        data.width = 0;
        data.height = 0;
        this.searchFolder.setLayoutData(data);
        this.searchFolder.setVisible(false);
        this.window.layout(controls);
        if (doPack)
            window.pack();  
        if (this.oldFocusedControl != null)
            this.oldFocusedControl.setFocus();
    }

    
    /**
     * Resets the three searches, selects the Nil toggle and fires its Selection event by hand,
     * because setSelection sends none; the handler collapses every side panel. The window is then
     * recentred, shown and focused.
     */
    public void open()
    {
        this.ressourceDefDataSearchComposite.reset();
        this.professionnalSearchComposite.reset();
        this.professionnalSearchComposite.setType(1);
        this.patientSearchComposite.reset();
        this.billingEditionControl.btnShowRightSearch.setSelection(false);
        this.billingEditionControl.btnShowRightBilled.setSelection(false);
        this.billingEditionControl.btnShowRightAppt.setSelection(false);
        this.billingEditionControl.btnShowRightNil.setSelection(true);

        this.billingEditionControl.btnShowRightNil.notifyListeners(SWT.Selection, new Event());
        reCenterWindowAuBesoin();
        this.window.setVisible(true);

        setFocus();
    }


    private void close(CloseType closeType)
    {
        close(closeType, false);
    }

    private void close(CloseType closeType, boolean openPatientEditorOnSucess)
    {
        close(closeType, openPatientEditorOnSucess, XModePaiement.COMPTANT, null);
    }

    /**
     * Runs the action for closeType through the edit control, then updates the window from the
     * outcome. OK saves and hides on success, optionally opening the patient editor. CANCEL hides
     * only if the cancel status is OK. BILL and BILL_PAY bill every line and show the resulting
     * invoices. CONFIRM_PAY and CONFIRM_PAY_PRINT confirm new payments and refresh the list; the
     * print variant then prints and closes.
     */
    private void close(CloseType closeType, boolean openPatientEditorOnSucess, XModePaiement modePmt, XBilledRessource selected)
    {
        // Moving focus to the patient field first means the previously focused control loses focus
        // before the save, bill or confirmation runs.
        billingEditionControl.getTxtPatient().setFocus();

        
        IStatus status = null;
        switch (closeType)
        {
            case OK:
                status = save();
                if (status.isOkToProceed())
                {
                    this.window.setVisible(false);
                    if (openPatientEditorOnSucess)
                    {
                        XPatient patient = controller.getCurrentPatient();
                        if (patient != null)
                        {
                            // The editor is opened on a clone rather than on the controller's
                            // patient object. With the multiple-patient-windows preference it goes
                            // through PersonMultiEditorFactory; otherwise the single editor opens
                            // on its general page.
                            patient = patient.clone();
                            if (Application.get().getGlobalInstances().getSession() != null 
                                    && Application.get().getGlobalInstances().getSession().getClientPreferences() != null
                                    && Application.get().getGlobalInstances().getSession().getClientPreferences().isMultiplePatientWindows())
                                PersonMultiEditorFactory.openPatient(patient);
                            else
                            {
                                PatientMultiEditor editor = (PatientMultiEditor) BaseEditor.openEditorSafe(new EditorInput(patient), PatientMultiEditor.class.getName());
                                if (editor != null)
                                    editor.setActivePage(editor.getiGeneralPage());
                            }
                        }
                    }
                }
                break;
            case CANCEL:
                if (cancel())
                    this.window.setVisible(false);
                break;
            case BILL:
                status = billAll();
                if (status.isOkToProceed())
                {
                    // Collects the distinct invoices produced by billing and shows them unselected
                    // after the current billing line is cleared. If the billed panel has not been
                    // filled since the patient changed, showBilledFolder then reloads the list
                    // from the server, replacing this set.
                    Set<XBilledRessource> setBR = new HashSet<XBilledRessource>();
                    for (Iterator<XBillingRessource> iterator = controller.getLstBillingRessources().iterator(); iterator.hasNext();)
                    {
                        XBillingRessource xBillingRessource = iterator.next();
                        if (xBillingRessource.billedRessource != null)
                            setBR.add(xBillingRessource.billedRessource);
                    }
                    controller.setCurrentBillingRessource(null);
                    billingEditionControl.billingRessourceChanged(); 
                    listBilledRessource.setItems(setBR );
                    listBilledRessource.select(null);
                    this.showBilledFolder(false);
                }
                else MessageDialog.openError(UI.getWorkbenchShell(), "Facturation", status.getMessage());
                break;
            case BILL_PAY:
                status = billAll();
                if (status.isOkToProceed())
                {
                    Set<XBilledRessource> setBR = new HashSet<XBilledRessource>();
                    for (Iterator<XBillingRessource> iterator = controller.getLstBillingRessources().iterator(); iterator.hasNext();)
                    {
                        XBillingRessource xBillingRessource = iterator.next();
                        if (xBillingRessource.billedRessource != null)
                            setBR.add(xBillingRessource.billedRessource);
                    }
                    
                    controller.setCurrentBillingRessource(null);
                    billingEditionControl.billingRessourceChanged(); 
                    listBilledRessource.setItems(setBR );
                    listBilledRessource.select(null);
                    // Passing true asks for payment lines to be pre-filled, which happens only
                    // when showBilledFolder fetches the list.
                    this.showBilledFolder(true);
                }
                else MessageDialog.openError(UI.getWorkbenchShell(), "Facturation", status.getMessage());
                break;
            case CONFIRM_PAY:
                status = confirmPay();
                if (status.isOkToProceed())
                {
                    Set<XBilledRessource> setBR = new HashSet<XBilledRessource>();
                    for (XBillingRessource xxx : controller.getLstBillingRessources())
                    {
                        if (xxx.billedRessource != null)
                            setBR.add(xxx.billedRessource);
                    }
                    
                    // After confirming, the list is rebuilt and the current invoice cleared, and
                    // showCurrent redraws the payment control for that cleared state.
                    listBilledRessource.setItems(setBR);
                    listBilledRessource.select(null);
                    controller.setCurrentBilledRessource(null);
                    this.billedRessourcePaidControl.showCurrent();
                }
                else MessageDialog.openError(UI.getWorkbenchShell(), "Facturation", status.getMessage());
                break;
            case CONFIRM_PAY_PRINT:
                status = confirmPay();
                if (status.isOkToProceed())
                {
                    HashSet<XBilledRessource> setBR = new HashSet<XBilledRessource>();
                    for (XBillingRessource xxx : controller.getLstBillingRessources())
                    {
                        if (xxx.billedRessource != null)
                            setBR.add(xxx.billedRessource);
                    }
                    
                    listBilledRessource.setItems(setBR);
                    listBilledRessource.select(null);
                    controller.setCurrentBilledRessource(null);
                    this.billedRessourcePaidControl.showCurrent();
                    // Prints the invoices, then closes through CANCEL, which hides the window only
                    // if the edit control's cancel returns OK.
                    onPrint();
                    close(CloseType.CANCEL);
                    
                }
                else MessageDialog.openError(UI.getWorkbenchShell(), "Facturation", status.getMessage());
                break;
            default:
                break;
        }
    }

    /**
     * Unlike the other actions, whose callers test isOkToProceed, this one tests isOK.
     */
    private boolean cancel()
    {
        IStatus status = this.billingEditionControl.doCancel(null);
        return status.isOK();
    }
  
    private IStatus save()
    {
        return this.billingEditionControl.doSave(null);
    }
    private IStatus billAll()
    {
        return this.billingEditionControl.doBillAll(null);
    }
    private IStatus confirmPay()
    {
        return this.billingEditionControl.doConfirmPayment(null);
    }
    public Shell getWindow()
    {
        return this.window;
    }

    /**
     * Swaps controllers. It detaches from the old controller so its events no longer reach this
     * window, marks every side list for reload and registers on the new one. With a null
     * controller the flags are cleared instead, so no show method tries to fetch. Finally the edit
     * control is told the patient changed, and the title and buttons are refreshed.
     */
    public void setBillingRessourceEditorInput(BillingRessourceController newController)
    {
        if (this.controller != null)
            this.controller.removeListener(this);

        this.billedRessourcesNeverFilled =true;
        this.futureAppointmentsNeverFilled =true;
        this.pastAppointmentsNeverFilled =true;
        this.patientRecallsNeverFilled =true;
        
        this.controller = newController;
        this.billingEditionControl.setController(this.controller);
        if (this.controller == null)
        {
            this.billedRessourcesNeverFilled =false;
            this.pastAppointmentsNeverFilled =false;
            this.futureAppointmentsNeverFilled =false;
            this.patientRecallsNeverFilled =false;
        }
        else this.controller.addListener(this);
        billingEditionControl.patientChanged();
        setWindowTitle();
        setSaveButtonStatus();
    }

    
    public boolean isDisposed()
    {
        return this.isDisposed;
    }
    
    /**
     * Runs its teardown only once, guarded by isDisposed. The key filter is removed from the
     * Display before the shell goes; otherwise it would keep receiving every key press in the
     * application. Setting isDisposed makes late server replies skip their UI work.
     */
    public void dispose()
    {
        if (!this.isDisposed)
        {
            this.billingEditionControl.setPatientSearchProvider(null);
            this.billingEditionControl.setProfessionalSearchProvider(null);
            this.billingEditionControl.dispose();

            
            if (this.controller != null)
                this.controller.removeListener(this);
            
            this.swtRefreshRunnable = null;
            this.patientSearchComposite.getControl().dispose();
            this.professionnalSearchComposite.getControl().dispose();
            this.searchFolder.dispose();
            if (btnSave != null)
                this.btnSave.dispose();
            this.btnCancel.dispose();
            this.window.getDisplay().removeFilter(SWT.KeyDown, this.keyDownListener);
            this.window.dispose();
            this.isDisposed = true;

            ResourceGetter.removeListener(this.window);
        }
    }

    /**
     * Reapplies fonts and re-runs mainLayout, whose sizes come from the edit control's preferred
     * size under the new fonts. mainLayout also collapses the search folder.
     */
    @Override
    public void refreshFont()
    {
        if (!this.isDisposed)
        {
            this.window.refreshFont();
            mainLayout();
            this.window.layout(true, true);
        }
    }
    /**
     * Controller notifications only queue the shared refresh runnable with asyncExec, so the title
     * and button update runs later on the UI thread, whichever thread sent the notification.
     */
    @Override
    public void billedRessourceChanged()
    {
        System.out.println("in IBillingRessourceControllerListenerImplementation.billedRessourceChanged()");
        Display.getDefault().asyncExec(this.swtRefreshRunnable);
        
    }
    @Override
    public void billingRessourceChanged()
    {
        System.out.println("in IBillingRessourceControllerListenerImplementation.billingRessourceChanged()");
        Display.getDefault().asyncExec(this.swtRefreshRunnable);
    }
    @Override
    public void billingRessourceModified()
    {
        System.out.println("in IBillingRessourceControllerListenerImplementation.billingRessourceModified()");
        Display.getDefault().asyncExec(this.swtRefreshRunnable);
    }
    /**
     * Returns to the no-panel state as open() does, marks every side list for reload for the new
     * patient, empties the lists and tables, and queues the title and button refresh.
     */
    @Override
    public void patientChanged()
    {
        //TODO: on pourrait desactiver si l'on ne veux pas de change auto de la side
        this.billingEditionControl.btnShowRightSearch.setSelection(false);
        this.billingEditionControl.btnShowRightBilled.setSelection(false);
        this.billingEditionControl.btnShowRightAppt.setSelection(false);
        this.billingEditionControl.btnShowRightNil.setSelection(true);

        this.billingEditionControl.btnShowRightNil.notifyListeners(SWT.Selection, new Event());
        
         
        this.billedRessourcesNeverFilled =true;
        this.futureAppointmentsNeverFilled =true;
        this.pastAppointmentsNeverFilled =true;
        this.patientRecallsNeverFilled =true;
        
        this.listBilledRessource.removeAll();
        this.recalls.clear();
        // clearAll blanks table rows without removing them; the next fill removes them.
        this.tblPatientRecalls.clearAll();
        this.tblPastAppointments.clearAll();
        this.tblFutureAppointments.clearAll();
        
        
        Display.getDefault().asyncExec(this.swtRefreshRunnable);
        System.out.println("in IBillingRessourceControllerListenerImplementation.patientChanged()");
    }
    
    @Override
    public void patientModified()
    {
        System.out.println("in BillingRessourceWindow.IBillingRessourceControllerListenerImplementation.patientModified()");
    }
    
        
    
    /**
     * A single instance is reused for every queued refresh.
     */
    private final class SwtRefreshRunnable implements Runnable
    {
        @Override
        public void run()
        {
            setWindowTitle();
            setSaveButtonStatus();
            
        }
    }


    /**
     * Prints the distinct invoices linked to the controller's billing lines. When there are none,
     * an information message is shown instead.
     */
    protected void onPrint()
    {
        List<XBillingRessource> lst = controller.getLstBillingRessources();
        HashSet<XBilledRessource> lstBilled = new HashSet<XBilledRessource>();
        for (XBillingRessource xx : lst)
        {
            if (xx.getBilledRessource() != null)
                lstBilled.add(xx.getBilledRessource());
        }
        if (lstBilled.isEmpty())
            MessageDialog.openInformation(UI.getWorkbenchShell(), Messages.getString("FACTURATION"), Messages.getString("AUCUNE_FACTURE_ACTIVE"));
        else
        {
            PrintDialog2 dialog = new PrintDialog2(UI.getWorkbenchShell(), lstBilled);
            dialog.open();
        }
        
    }
}
