/*
 * Shows a dialog that lists one day's appointments eligible for a confirmation message, lets the
 * user narrow and tick them, and then sends them one appointment at a time through
 * AppointmentAccessorClient. The constructor loads the appointments from the controller.
 * refreshListInput filters and sorts them into listInput and re-ticks all of them in checkedAppt,
 * which the tree's check-state provider reads and its listener updates. On the first button,
 * btnPressed asks for confirmation and calls send. send picks a ComStrategy from the checkbox
 * flags, turns each appointment into ComContact entries with buildContacts, and flattens them into
 * a key-to-fields map with buildMapMails. The static toMapMails performs the same conversion for a
 * whole list without the dialog.
 */
package ca.ralvivio.ofys.ui.appointment.control;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.AppointmentAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XObjectContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentTypeStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IMinimalEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XClientPreferences;
import ca.ralvivio.ofys.data.middle.dataobjects.professionnal.XProfessionnalType;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.ofys.ui.appointment.editor.controller.AppointmentMainController;
import ca.ralvivio.ofys.ui.controls.ControlWrapper;
import ca.ralvivio.ofys.ui.controls.IControl;
import ca.ralvivio.ofys.ui.controls.IProgressMonitorWithLog;
import ca.ralvivio.ofys.ui.controls.IRunnableWithProgressWithLog;
import ca.ralvivio.ofys.ui.controls.MyProgressMonitorDialogWithLog;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.windows.AbstractSingleInputWindows;
import ca.ralvivio.ofys.ui.intro.cache.CacheChecker;
import ca.ralvivio.ofys.ui.intro.cache.ICacheProvider;
import ca.ralvivio.ofys.ui.intro.cache.NotAvailableWayOfGettingCacheException;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.site.SitePlugin;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.WordUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class SendAppointmentsConfirmationDialog extends AbstractSingleInputWindows {

    private static final Logger logger = Logger.getLogger(SendAppointmentsConfirmationDialog.class.getName());
    /**
     * MessageFormat pattern that the label provider fills with the patient count when an
     * appointment has more than one patient.
     */
    private static final String GROUP_OF_X_PTS = Messages.getString("GROUP_OF_X_PTS");

    /**
     * Tree of the filtered appointments; its checkboxes mirror checkedAppt through the provider
     * and listener registered in createControlOverride.
     */
    private CheckboxTreeViewer list;

    private MyButton chkThoseNotConfirmed;
    /**
     * The email and cell checkboxes exclude each other: selecting one clears the other and its
     * flag, so at most one of thoseWithEmail and thoseWithCell is true.
     */
    private MyButton chkThoseWithEmail;
    private MyButton chkThoseWithCell;

    /**
     * Captured in createControlOverride and used as the parent of the confirm, info and error
     * dialogs; it is null until the controls are built.
     */
    private Shell shell;
    /**
     * Filter flags that mirror the three checkboxes; the defaults match the initial selections set
     * in createControlOverride.
     */
    private boolean thoseNotConfirmed = true;
    private boolean thoseWithEmail = false;
    private boolean thoseWithCell = false;
    /**
     * When true, refreshListInput also drops appointments whose professional has one of the
     * excluded professional types.
     */
    boolean isHubEnabled = false;

    /**
     * Day being processed; it is formatted into the dialog title and into the progress task name
     * in send.
     */
    private LocalDate date;
    /**
     * Full, unfiltered appointment list for the day; when null, refreshListInput leaves the tree
     * empty.
     */
    private IEditableDataObjectList<? extends IAppointment> appointments;

    /**
     * The same list instance is refilled on every refresh and passed to the viewer as its input.
     */
    private ArrayList<IAppointment> listInput;

    /**
     * Appointments currently ticked; it becomes the dialog's input in btnPressed and is the set
     * that send processes.
     */
    private Set<IAppointment> checkedAppt;

    public SendAppointmentsConfirmationDialog(Shell shell, LocalDate date, AppointmentMainController controller) {
        super(shell, MessageFormat.format(Messages.getString("RVDateControl.SEND_CONFIRMS_EMAIL"), LocalDateFormat.format(date, FormatDateProvider.getFormatDate().toString())), null);
        this.date = date;

        // The controller first maps the day to its own appointment date, then returns that day's
        // appointments.
        appointments = controller.getAppointments(controller.getAppointmentDate(date));

        checkedAppt = new HashSet<IAppointment>();
        listInput = new ArrayList<IAppointment>();
        XClientPreferences clientPreferences = Application.get().getGlobalInstances().getSession().getClientPreferences();
        // Missing client preferences are treated as the hub being disabled.
        isHubEnabled = clientPreferences != null ? clientPreferences.isHubEnabled() : false;
    }

    /**
     * Read by refreshListInput and getComStrategy, so the send strategy always follows the current
     * checkbox state.
     */
    public boolean getUseOnlyEmail() {
        return thoseWithEmail;
    }

    public boolean getUseOnlyCell() {
        return thoseWithCell;
    }
    @Override
    protected boolean btnPressed(int buttonId) {
        // The checked set is stored as the input before the button id is tested, so the result
        // holds it whichever button was pressed.
        this.input = checkedAppt;
        // Only button 0 sends; declining the confirmation returns false without sending, and every
        // other path returns true, including the path that shows the "nothing to send" message.
        if (buttonId == 0) {
            if (checkedAppt.size() > 0) {
                if (!MessageDialog.openConfirm(shell, Messages.getString("QUESTION"), Messages.getString("CONFIRMER_COURRIEL_RDVS"))) {
                    return false;
                }

                send();
            } else {
                MessageUtil.infoMsg(shell, Messages.getString("RVDateControl.NO_MESSAGE_TO_SEND"));
            }
        }
        return true;
    }

    @Override
    protected IControl createControlOverride(Composite parent, FormToolkit toolkit) {
        // Stored here because btnPressed and send need a parent shell for their message dialogs.
        shell = parent.getShell();
        MyLabel lblInfo = new MyLabel(parent, SWT.WRAP);
        lblInfo.setText(Messages.getString("SEND_CONFIRMS_EMAIL_INFO"));

        chkThoseNotConfirmed = new MyButton(parent, Messages.getString("ONLY_THOSE_NOT_CONFIRMED"), SWT.CHECK, toolkit);
        // Ticked from the start to match thoseNotConfirmed = true, so the first refresh already
        // hides confirmed appointments.
        chkThoseNotConfirmed.setSelection(true);
        chkThoseNotConfirmed.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
            	// Each checkbox change rebuilds the list from the full appointment set, so the
            	// filters never accumulate over the previous result.
            	thoseNotConfirmed = ((Button) e.widget).getSelection();
                refreshListInput();
            }
        });

        chkThoseWithEmail = new MyButton(parent, Messages.getString("ONLY_THOSE_WITH_EMAIL"), SWT.CHECK, toolkit);
        chkThoseWithEmail.setSelection(false);
        chkThoseWithEmail.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
            	thoseWithEmail = ((Button) e.widget).getSelection();
            	// Clears the cell option so that email-only and cell-only are never both active.
            	thoseWithCell = false;
            	chkThoseWithCell.setSelection(false);
                refreshListInput();
            }
        });

        chkThoseWithCell = new MyButton(parent, Messages.getString("ONLY_THOSE_WITH_CELL_TEXTO"), SWT.CHECK, toolkit);
        chkThoseWithCell.setSelection(false);
        chkThoseWithCell.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
            	thoseWithCell = ((Button) e.widget).getSelection();
                // Clears the email option for the same mutual exclusion as in the email listener.
                thoseWithEmail = false;
            	chkThoseWithEmail.setSelection(false);
                refreshListInput();
            }
        });

        // The anonymous subclass only calls super, so double-clicking behaves as in a plain
        // CheckboxTreeViewer.
        list = new CheckboxTreeViewer(parent, SWT.BORDER) {

            @Override
            protected void handleDoubleSelect(SelectionEvent event) {
                super.handleDoubleSelect(event);
            }
        };
        list.setContentProvider(new AppointmentTreeContentProvider());
        // Label format: "<E>" if any patient has a non-blank email, "<T>" if any has a non-blank
        // cell, then either the group text (for example with 3 patients) or the single patient's
        // name, then the start time, the duration and the status.
        list.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                IAppointment x = (IAppointment) element;

                JoinList s = new JoinList(" ");
                boolean hasEmail = false;
                boolean hasCell = false;
                // Regular patients or ad hoc patients are decoded with the application's Gson
                // processor; this same call is repeated in refreshListInput and buildContacts.
                List<XPatient> patientsOrAdhoc = x.getPatientsOrAdhoc(Application.get().getGsonProcessor());
                for (IPatient patient : patientsOrAdhoc) {
                    hasEmail = hasEmail || StringUtils.isNotBlank(patient.getEmailPrincContact());
                    hasCell = hasCell || StringUtils.isNotBlank(patient.getCell());
                }
                if (hasEmail) {
                    s.add("<E>");
                }
                if (hasCell) {
                    s.add("<T>");
                }
                if (patientsOrAdhoc.size() > 1) {
                    s.add(MessageFormat.format(GROUP_OF_X_PTS, patientsOrAdhoc.size())); 
                } else if (patientsOrAdhoc.size() == 1) {
                    s.add(patientsOrAdhoc.get(0).getName());
                }

                s.add(x.getStartTimeInString());
                s.add(x.getDuree());

                s.add(": ", x.getStatus().toString());
                return s.toString();
            }
        });
        // The first fill happens before the check-state provider is set, but it has already put
        // every listed appointment into checkedAppt, so all rows appear ticked.
        refreshListInput();
        list.setCheckStateProvider(new ICheckStateProvider() {

            // Check state is derived from checkedAppt rather than kept in the viewer, so
            // re-ticking the whole set in refreshListInput shows up on screen.
            public boolean isChecked(Object element) {
                IAppointment x = (IAppointment) element;
                return checkedAppt.contains(x);
            }

            public boolean isGrayed(Object element) {
                return false;
            }
        });
        list.addCheckStateListener(new ICheckStateListener() {

            // Keeps checkedAppt in step with the user's clicks; these manual choices are lost at
            // the next refresh.
            public void checkStateChanged(CheckStateChangedEvent event) {
                IAppointment x = (IAppointment) event.getElement();
                if (event.getChecked()) {
                    checkedAppt.add(x);
                } else {
                    checkedAppt.remove(x);
                }
            }

        });

        // FormLayout stacks the label, the three checkboxes and the tree from top to bottom at
        // full width; the tree sits 5 pixels below the last checkbox and is 300 pixels high.
        parent.setLayout(new FormLayout());
        FormData data = new FormData();

        data.top = new FormAttachment(0);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        lblInfo.setLayoutData(data);

        data = new FormData();

        data.top = new FormAttachment(lblInfo.getControl());
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        chkThoseNotConfirmed.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(chkThoseNotConfirmed.getControl());
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        chkThoseWithEmail.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(chkThoseWithEmail.getControl());
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        chkThoseWithCell.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(chkThoseWithCell.getControl(), 5);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        data.height = 300;
        list.getTree().setLayoutData(data);

        // The tree is what the dialog receives as its main control.
        ControlWrapper control = new ControlWrapper(list.getTree());
        return control;
    }

    /**
     * Rebuilds listInput from all appointments and removes any that cannot or should not be sent.
     * It then sorts the rest by start time, ticks every remaining one and resets the viewer input.
     */
    protected void refreshListInput() {
        listInput.clear();
        if (appointments != null) {
            listInput.addAll(appointments);

            boolean useOnlyCell = getUseOnlyCell();
            boolean useOnlyEmail = getUseOnlyEmail();
            // The flags are read once, so all appointments in one pass are filtered under the same
            // settings.
            boolean onlyNotConfirmed = thoseNotConfirmed;

            // The explicit iterator allows removal while traversing.
            for (Iterator<IAppointment> iterator = listInput.iterator(); iterator.hasNext();) {
                IAppointment appointment = iterator.next();
                boolean toRemove = false;

                // on enlève
                //  - les RDV supprimés ou annulés,
                //  - ceux dont le type est sans communication ou à faire
                if (Boolean.TRUE.equals(appointment.getIsDeleted())
                        || appointment.getPatientStatus() == XPatientStatus.CANCEL
                        || appointment.getPatientStatus() == XPatientStatus.CANCEL_LESS_24H) {
                    toRemove = true;
                } else {
                    // The appointment-type check needs the type cache; if no provider exists or
                    // the cache throws NotAvailableWayOfGettingCacheException, the appointment is
                    // not removed on type grounds.
                    ICacheProvider<XAppointmentType> provider = CacheChecker.getInstance().getCacheProvider(XAppointmentType.class);
                    if (provider != null) {
                        try {
                            XAppointmentType at = provider.getById(appointment.getTypeAppointment());
                            // A type marked NO_COMM or IS_TODO excludes the appointment; an
                            // unknown type id (null result) keeps it.
                            if (at != null &&
                                    (at.getStatus().contains(XAppointmentTypeStatus.NO_COMM)
                                            || at.getStatus().contains(XAppointmentTypeStatus.IS_TODO)
                                            )) {
                                toRemove = true;
                            }
                        } catch (NotAvailableWayOfGettingCacheException e) {}

                    }
                }

                if (!toRemove) {
                    // on checke si a un cel ou un email
                    boolean hasCell = false;
                    // The appointment counts as having a cell or an email if at least one of its
                    // patients has a non-blank value.
                    List<XPatient> patientsOrAdhoc = appointment.getPatientsOrAdhoc(Application.get().getGsonProcessor());
                    for (IPatient patient : patientsOrAdhoc) {
                        hasCell = hasCell || StringUtils.isNotBlank(patient.getCell());
                    }
                    boolean hasEmail = false;
                    for (IPatient patient : patientsOrAdhoc) {
                        hasEmail = hasEmail || StringUtils.isNotBlank(patient.getEmailPrincContact());
                    }

                    // An appointment with no reachable patient is removed whatever the checkbox
                    // settings are.
                    if (!hasCell && !hasEmail) {
                        // pas de numero de cell ou email
                        toRemove = true;
                    }
                    if (!toRemove) {
                        // Cell-only keeps only appointments with some cell number; email-only
                        // below does the same for email.
                        if (useOnlyCell) {
                            toRemove = !hasCell;
                        }
                    }
                    if (!toRemove) {
                        if (useOnlyEmail) {
                            toRemove = !hasEmail;
                        }
                    }
                    if (!toRemove) {
                        // Any of the five confirmed or confirmation-sent/received statuses counts
                        // as confirmed and is hidden while this filter is on.
                        if (onlyNotConfirmed) {
                            // ceux non confirmes
                            boolean isConfirmed = appointment.getStatus().isOneOf(XAppointmentStatus.CONFIRMED,
                                    XAppointmentStatus.CONFIRMATION_TEXTO_ENVOI, XAppointmentStatus.CONFIRMATION_TEXTO_RECUE,
                                    XAppointmentStatus.CONFIRMATION_MAIL_ENVOI, XAppointmentStatus.CONFIRMATION_MAIL_RECUE);
                            if (isConfirmed) {
                                toRemove = true;
                            }

                        }
                    }

                }
            	if (!toRemove) {
                    boolean canSendConfirm = true;
                    // With the hub enabled, appointments are removed when the professional is a
                    // general practitioner, resident, extern, nurse practitioner or nurse; a
                    // missing type is treated as AUTRES, which stays in the list.
                    if (isHubEnabled) {
                        XBaseProfessionnal prof = PersonUiPlugin.getDefault().getBaseProfessionnal(appointment.getIdProfessional());
                        XProfessionnalType professionnalType = prof.getProfessionalType() == null ? XProfessionnalType.AUTRES : prof.getProfessionalType();
                        canSendConfirm = !(professionnalType.equals(XProfessionnalType.MD_OMNIPRATICIEN) || professionnalType.equals(XProfessionnalType.RESIDENT) || professionnalType.equals(XProfessionnalType.EXTERNE) || professionnalType.equals(XProfessionnalType.INFIRMIERE_PRATICIENNE) || professionnalType.equals(XProfessionnalType.INFIRMIERE));
                    }
                    if (!canSendConfirm) {
                        toRemove = true;
                    }
            	}
            	
                if (toRemove) {
                    iterator.remove();
                }

            }
        }
        // Clearing first and then adding the full list means every remaining appointment is ticked
        // after each refresh.
        checkedAppt.clear();
        // Sorts by start time, so the tree shows the day in chronological order.
        Collections.sort(listInput, new Comparator<IAppointment>() {

            @Override
            public int compare(IAppointment o1, IAppointment o2) {
                return o1.getStartTime().compareTo(o2.getStartTime());
            }
        });
        checkedAppt.addAll(listInput);
        list.setInput(listInput);
    }

    private void send() {
        // The checked set is copied and sorted by start time because a HashSet has no order, so
        // messages and progress follow the day's sequence.
        List<IAppointment> items = new ArrayList<IAppointment>(checkedAppt);
        if (items.size() > 0) {
            Collections.sort(items, new Comparator<IAppointment>() {

                @Override
                public int compare(IAppointment o1, IAppointment o2) {
                    return o1.getStartTime().compareTo(o2.getStartTime());
                }
            });

            // One-element array that lets the anonymous runnable pass a StatusException back to
            // this method after the progress dialog ends.
            final StatusException[] statusException = new StatusException[1];
            MyProgressMonitorDialogWithLog dialog = new MyProgressMonitorDialogWithLog(UI.getWorkbenchShell());
            try {
                dialog.runWithLog(true, false, new IRunnableWithProgressWithLog() {

                    public void run(IProgressMonitorWithLog monitor) throws InvocationTargetException, InterruptedException {
                        // The task total is the number of selected appointments; monitor.worked(1)
                        // is called once per appointment, including those skipped for lack of
                        // contacts.
                        monitor.beginTask(MessageFormat.format(Messages.getString("RVDateControl.SEND_CONFIRMS_EMAIL"), new StringBuilder(Messages.getString("DATE").toLowerCase()).append(" ")
                                .append(LocalDateFormat.format(date, FormatDateProvider.getFormatDate().toString())).toString()), items.size());

                        try {
                            // The strategy is fixed once for the whole run from the current
                            // checkbox flags.
                            ComStrategy comStrategy = getComStrategy();
                            for (IAppointment appointment : items) {
                                List<ComContact> contacts = new ArrayList<ComContact>();
                                contacts.addAll(buildContacts(appointment, comStrategy));
                                // Contacts are built per appointment, so each sendEmails request
                                // carries only that appointment's recipients.
                                HashMap<String, Map<String, Serializable>> mapMails = buildMapMails(contacts);
                                
                                // If the strategy finds no usable contact, the appointment is
                                // skipped without a request.
                                if (contacts.size() > 0) {
                                    // The sub-task label is the start time formatted by
                                    // DateUtil.mtos; tab and untab indent this appointment's log
                                    // lines under it.
                                    monitor.subTask(DateUtil.mtos(appointment.getStartTime().intValue(), 'h'));
                                    monitor.tab();
                                    try {

                                        ReturnObject response = AppointmentAccessorClient.getInstance().sendEmails(Application.get().getGlobalInstances().getSession(), appointment.getId(),
                                                mapMails);
                                        // On an OK status, each object returned in the container
                                        // is broadcast as updated so that other open views pick up
                                        // the change.
                                        monitor.status(response.getStatus());
                                        if (response.getStatus().isOkToProceed()) {
                                            XObjectContainer data = (XObjectContainer) response.getObj();
                                            if (data != null) {
                                                for (IMinimalEditableDataObject e : data.getObjects()) {
                                                    Application.get().getGlobalInstances().getNotificationSystem().sendDataObjectUpdatedNotification(e);
                                                }
                                            }
                                        }

                                    } catch (Exception e) {
                                        // A failure is logged both to the logger and to the
                                        // progress log, and the loop moves on to the next
                                        // appointment.
                                        logger.log(Level.SEVERE, "failed to send email... ", e);

                                        monitor.log(Level.SEVERE, "Erreur... ", e);
                                    }

                                    monitor.untab();
                                    // Waits 210 ms after each appointment that had a request
                                    // before moving on.
                                    Thread.sleep(210);
                                }
                                monitor.worked(1);

                            }

                            monitor.done();
                        } catch (StatusException e) {
                            // A StatusException stops the remaining appointments and is shown
                            // after the dialog closes; any other exception is wrapped and
                            // propagates out of runWithLog to the outer catch.
                            statusException[0] = e;
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }

                });

            } catch (Exception e1) {

                logger.log(Level.WARNING, "Error", e1);

                // Errors raised by running the progress dialog itself are logged and shown to the
                // user.
                MessageUtil.show(shell, e1);

            }
            if (statusException[0] != null) {
                MessageUtil.show(shell, statusException[0].getStatus());
            }
        }

    }

    /**
     * Cell-only takes precedence over email-only and the default is email first; since the
     * checkboxes exclude each other, at most one of the two flags is set.
     */
    protected ComStrategy getComStrategy() {
        ComStrategy strategy = ComStrategy.USE_EMAIL_FIRST;
        if (getUseOnlyCell()) {
            strategy = ComStrategy.USE_ONLY_CELL;
        } else if (getUseOnlyEmail()) {
            strategy = ComStrategy.USE_ONLY_EMAIL;
        }
        return strategy;
    }

    /**
     * USE_ONLY_CELL and USE_ONLY_EMAIL pick a single channel, and USE_EMAIL_FIRST falls back to
     * the cell when there is no email.
     */
    static public enum ComStrategy {
        USE_ONLY_CELL, USE_ONLY_EMAIL, USE_EMAIL_FIRST
    }

    /**
     * One recipient: the chosen address or number, the patient it belongs to, and the appointment
     * summary shared by all contacts of that appointment.
     */
    static class ComContact {
        IPatient patient;
        String contact;
        ComAppointment appointment;

        ComContact(IPatient patient, String contact, ComAppointment appointment) {
            this.patient = patient;
            this.appointment = appointment;
            this.contact = contact;
        }
    }

    /**
     * Snapshot of the appointment fields that buildMapMails copies into each recipient's value
     * map.
     */
    static class ComAppointment {
        int id;
        String date;
        int start;
        String duree;
        String siteName;
        String profNames;

        ComAppointment(IAppointment appointment) {
            id = appointment.getId().intValue();
            date = appointment.getDate().formatSlash();
            // The start time is narrowed to a short before being stored as an int.
            start = appointment.getStartTime().shortValue();
            duree = appointment.getDuree();
            String siteName2 = "";
            XSite site = SitePlugin.getDefault().getSite(appointment.getSite());
            if (site != null && site.getNameCommon() != null) {
                siteName2 = site.getNameCommon().trim();
                // A site named "Site 1" is sent as an empty name. Names of 16 characters or more
                // become their first 14 characters plus ".", so a 20-character name becomes 15
                // characters, while a 15-character name is kept whole.
                if ("Site 1".equals(siteName2)) {
                    siteName2 = "";
                } else {
                    siteName2 = siteName2.length() < 16 ? siteName2 : new StringBuilder(siteName2.substring(0, 14)).append(".").toString();
                }
            }
            siteName = siteName2;
            JoinList list = new JoinList("; ");
            for (Integer idProf : appointment.getIdProfessionals()) {
                XBaseProfessionnal prof = PersonUiPlugin.getDefault().getBaseProfessionnal(idProf);
                // Each professional's full name is capitalized on spaces, hyphens, apostrophes and
                // periods, so "JEAN-PAUL O'NEIL" becomes "Jean-Paul O'Neil"; names are joined with
                // "; ".
                String name = WordUtils.capitalizeFully(new StringBuilder(String.valueOf(prof.getFirstName())).append(" ").append(prof.getLastName()).toString(), ' ', '-', '\'', '.');
                list.add(name);
            }
            profNames = list.toString();
        }
    }

    /**
     * Merges the contacts of every given appointment into one map; unlike buildContacts, a null
     * strategy is rejected here instead of defaulting.
     */
    public static HashMap<String, Map<String, Serializable>> toMapMails(List<IAppointment> appointments, ComStrategy comStrategy) {
        if (comStrategy == null) {
            throw new NullPointerException("comStrategy");
        }
        List<ComContact> contacts = new ArrayList<ComContact>();

        for (IAppointment appointment : appointments) {
            contacts.addAll(buildContacts(appointment, comStrategy));
        }
        HashMap<String, Map<String, Serializable>> mapMails = buildMapMails(contacts);
        return mapMails;
    }

    protected static HashMap<String, Map<String, Serializable>> buildMapMails(List<ComContact> contacts) {
        HashMap<String, Map<String, Serializable>> map = new HashMap<String, Map<String, Serializable>>(contacts.size());
        for (ComContact c : contacts) {
            String key = new StringBuilder(String.valueOf(c.contact)).append("~").append(WordUtils.capitalizeFully(new StringBuilder(String.valueOf(c.patient.getFirstName())).append(" ").append(c.patient.getLastName()).toString()))
                    .append("~").append(c.patient.getId()).toString();
            Map<String, Serializable> value = new HashMap<String, Serializable>();
            // The value keys id, date, start, duree, site and prof carry the ComAppointment fields
            // for the server to use with that recipient.
            value.put("id", c.appointment.id);
            value.put("date", c.appointment.date);
            value.put("start", c.appointment.start);
            value.put("duree", c.appointment.duree);
            value.put("site", c.appointment.siteName);
            value.put("prof", c.appointment.profNames);
            map.put(key, value);
        }
        return map;
    }

    /**
     * Produces at most one contact per patient id for the appointment, choosing the address or
     * number according to the strategy; patients with nothing usable under that strategy are left
     * out.
     */
    static List<ComContact> buildContacts(IAppointment appointment, ComStrategy comStrategy) {
        if (appointment == null) {
            throw new NullPointerException("appointment");
        }
        // A null strategy falls back to email first.
        comStrategy = comStrategy == null ? ComStrategy.USE_EMAIL_FIRST : comStrategy;

        ComAppointment comAppointment = new ComAppointment(appointment);
        List<ComContact> comContacts = new ArrayList<SendAppointmentsConfirmationDialog.ComContact>();

        // Patient ids are recorded only once a contact is added, so a repeated patient whose first
        // entry had no usable value can still match on a later entry.
        Set<Integer> setIdPt = new HashSet<Integer>();
        for (IPatient xp : appointment.getPatientsOrAdhoc(Application.get().getGsonProcessor())) {
            if (!setIdPt.contains(xp.getId())) {
                switch (comStrategy) {
                case USE_ONLY_CELL:
                    if (StringUtils.isNotEmpty(xp.getCell())) {
                        comContacts.add(new ComContact(xp, xp.getCell(), comAppointment));
                        setIdPt.add(xp.getId());
                    }
                    break;
                case USE_ONLY_EMAIL:
                    if (StringUtils.isNotEmpty(xp.getEmailPrincContact())) {
                        comContacts.add(new ComContact(xp, xp.getEmailPrincContact(), comAppointment));
                        setIdPt.add(xp.getId());
                    }
                    break;
                // Email is preferred; the cell is used only when the patient has no email, so each
                // patient gets a single channel.
                case USE_EMAIL_FIRST:
                    if (StringUtils.isNotEmpty(xp.getEmailPrincContact())) {
                        comContacts.add(new ComContact(xp, xp.getEmailPrincContact(), comAppointment));
                        setIdPt.add(xp.getId());
                    } else if (StringUtils.isNotEmpty(xp.getCell())) {
                        comContacts.add(new ComContact(xp, xp.getCell(), comAppointment));
                        setIdPt.add(xp.getId());
                    }
                    break;
                }
            }

        }
        return comContacts;
    }

}
