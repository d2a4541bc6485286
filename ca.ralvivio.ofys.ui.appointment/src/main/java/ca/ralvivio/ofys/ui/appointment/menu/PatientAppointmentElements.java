/*
 * Leaf tree node for one appointment, with a formatted label, a fixed icon and a context menu. The
 * menu marks the patient arrived or seen, opens the patient file, or prints the appointment. The
 * node has no children and supplies no editor class or input; opening the appointment goes through
 * doDoubleClick, which hands it to the appointment plugin. Its identity comes from the parent and
 * appointment hash codes, so two nodes built for the same pair compare equal. The patient name
 * stays out of the label until setShowPatientName(true) is called.
 */
package ca.ralvivio.ofys.ui.appointment.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.AppointmentAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.Callback;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.ui.appointment.AppointmentPlugin;
import ca.ralvivio.ofys.ui.appointment.XAppointmentFormatter;
import ca.ralvivio.ofys.ui.appointment.control.AppointmentPrintDialog;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElements2;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonMultiEditorFactory;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;
import ca.ralvivio.util1.StringUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorInput;

public final class PatientAppointmentElements implements ITreeElements2, IFontProvider {

    private static final Logger logger = Logger.getLogger(PatientAppointmentElements.class.getName());

    private final ITreeElements parent;

    private final IAppointment appointment;

    /**
     * Passed to the formatter on each getText() call, so a change shows up at the next label
     * refresh.
     */
    private boolean showPatientName;

    public PatientAppointmentElements(ITreeElements parent, IAppointment appointment) {
        // Both references are required, because hashCode() dereferences them and every menu action
        // uses the appointment.
        if (parent == null || appointment == null)
            throw new IllegalArgumentException();
        this.parent = parent;
        this.appointment = appointment;
        this.showPatientName = false;
    }

    @Override
    public Object[] getChildren() {
        return null;
    }

    @Override
    public Object getParent() {
        return parent;
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public String getText() {
        try {
            // All the other formatter flags are fixed; only the patient-name flag varies.
            return XAppointmentFormatter.format(appointment, true, true, showPatientName, false, true);
        }
        catch (Exception e) {
            // A formatting failure becomes the label text instead of breaking the tree rendering;
            // the exception message may be null.
            return e.getMessage();
        }
    }

    @Override
    public String getTooltipText() {
        // The tooltip is recomputed from the label on each call, so it always matches it.
        return getText();
    }

    @Override
    public Image getImage() {
        return ResourceGetter.getImage("images/rendez-vous.gif");
    }

    @Override
    public String getEditorClass() {
        // Utiliser doDoubleClick() pour ouvrir l'éditeur rendez-vous
        return null;
    }

    @Override
    public IEditorInput getEditorInput() {
        // Utiliser doDoubleClick() pour ouvrir l'éditeur rendez-vous
        return null;
    }

    @Override
    public XImageDecorator getDecorators() {
        return XImageDecorator.NULL_DECORATORS;
    }

    @Override
    public void doKeyListener(Control control, KeyEvent ke) {
    }

    /**
     * Affiche le popup du cochage de la catégorie du patient arrivé ou vu pour ce rendez-vous.
     */
    @Override
    public void showContextMenu(Control control) {
        // An appointment without an id gets no menu, since the arrived and seen calls need that
        // id.
        if (appointment == null || appointment.getId() == null) {
            return;
        }
        // A new menu is created on every call and made visible only after all four entries are
        // added.
        final Menu menu = new Menu(control);
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(Messages.getString("PTARRIVE")); //$NON-NLS-1$
        item.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent event) {
                try {
                    // Sends the appointment's hash code, the current session, the appointment id
                    // and a callback wrapping the default status handler; an exception while
                    // sending is only logged.
                    AppointmentAccessorClient.getInstance().setPatientArrived(
                            appointment.hashCode(), Application.get().getGlobalInstances().getSession(), appointment.getId(), new Callback(DefaultStatusHandler.getInstance()));
                }
                catch (Exception e) {
                    logger.log(Level.SEVERE, "Failed to set appointment-patient arrived. "
                            + StringUtils.safeToString(logger, appointment), e);
                }
            }
        });
        item = new MenuItem(menu, SWT.PUSH);
        item.setText(Messages.getString("PTVU")); //$NON-NLS-1$
        item.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent event) {
                try {
                    // Same call shape as the arrived action, but marks the patient as seen.
                    AppointmentAccessorClient.getInstance().setPatientSeen(
                            appointment.hashCode(), Application.get().getGlobalInstances().getSession(), appointment.getId(), new Callback(DefaultStatusHandler.getInstance()));
                }
                catch (Exception e) {
                    logger.log(Level.SEVERE, "Failed to set appointment-patient seen. "
                            + StringUtils.safeToString(logger, appointment), e);
                }
            }
        });

        item = new MenuItem(menu, SWT.PUSH);
        item.setText(Messages.getString("OUVRIR_FICHE_PATIENT")); //$NON-NLS-1$
        item.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                try {
                    // When a session exists and its client preferences allow multiple patient
                    // windows, the patient opens through the multi-window factory. Otherwise,
                    // including when the session or its preferences are null, a PatientMultiEditor
                    // is opened through BaseEditor.
                    if (Application.get().getGlobalInstances().getSession() != null && Application.get().getGlobalInstances().getSession().getClientPreferences() != null
                            && Application.get().getGlobalInstances().getSession().getClientPreferences().isMultiplePatientWindows())
                        PersonMultiEditorFactory.openPatient(appointment.getPatient());
                    else
                        BaseEditor.openEditor(new EditorInput(appointment.getPatient()), PatientMultiEditor.class.getName());
                }
                catch (Exception e) {
                    logger.log(Level.SEVERE, "Failed open patient file from appointment. " + StringUtils.safeToString(logger, appointment), e);
                }
            }
        });
        item = new MenuItem(menu, SWT.PUSH);
        item.setText(Messages.getString("IMPRIMER"));//$NON-NLS-1$
        item.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The print dialog opens on the workbench shell for this node's appointment.
                AppointmentPrintDialog dialog = new AppointmentPrintDialog(UI.getWorkbenchShell(), getAppointment());
                dialog.open();
            }
        });

        menu.setVisible(true);
    }

    @Override
    public int hashCode() {
        // Joins the parent hash, the appointment hash and the class name into one string and
        // hashes that. For example, parent 10 and appointment 20 give the hash of "10 20 "
        // followed by the fully qualified class name.
        return new String(this.parent.hashCode() + " " + this.appointment.hashCode() + " " + this.getClass().getName()).hashCode(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    @Override
    public boolean equals(Object toCompare) {
        boolean ret = false;
        // Among nodes of this class equality is decided by the hash alone, so it follows the
        // parent and appointment hash codes rather than object identity.
        if (toCompare instanceof PatientAppointmentElements && toCompare.hashCode() == this.hashCode()) {
            ret = true;
        }
        return ret;
    }

    public IAppointment getAppointment() {
        return appointment;
    }

    @Override
    public void doDoubleClick() {
        // The simple class name is passed with the appointment to the plugin's editor opener.
        AppointmentPlugin.getDefault().openAppointmentEditor(this.getClass().getSimpleName(), appointment);
    }

    @Override
    public void doSelect() {
    }

    public boolean isShowPatientName() {
        return showPatientName;
    }

    public void setShowPatientName(boolean showPatientName) {
        this.showPatientName = showPatientName;
    }

    @Override
    public int getChildrenNumberForPastille() {
        return 0;
    }

    @Override
    public Font getFont(Object element) {
        // The same normal font is returned whatever element is asked about.
        return ResourceGetter.getFontNormal();
    }

}
