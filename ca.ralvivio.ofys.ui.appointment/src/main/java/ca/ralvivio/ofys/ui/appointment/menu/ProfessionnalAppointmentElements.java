/*
 * Represents one appointment as a leaf node in the navigation tree, supplying its label, tooltip,
 * icon and the editor class and input that open it in the appointment editor. Its context menu
 * offers three actions when the appointment has an id: mark the patient arrived, mark the patient
 * seen, and open the patient's record. The two status actions send a request through the
 * appointment accessor with a callback reporting to the default status handler, and kill that
 * callback when the request fails. Identity within the tree comes from the parent and the
 * appointment through hashCode and equals.
 */
package ca.ralvivio.ofys.ui.appointment.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.AppointmentAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.callback.Callback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.ui.appointment.editor.AppointmentMainEditor;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.PersonMultiEditorFactory;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorInput;

public class ProfessionnalAppointmentElements implements ITreeElements {

    private static final Logger logger = Logger.getLogger(ProfessionnalAppointmentElements.class.getName());
    private IAppointment appointment;
    private ITreeElements parent;
    /**
     * Holds the input built by the latest getEditorInput call; each call replaces it.
     */
    private EditorInput editorInput;

    public ProfessionnalAppointmentElements(ITreeElements parent, IAppointment appointment) {
        this.parent = parent;
        this.appointment = appointment;
    }

    @Override
    public Object[] getChildren() {
        // Leaf node: no children array is built, and hasChildren reports false.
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
        // The label is the appointment's own toString, so the appointment must be non-null here
        // and in hashCode.
        return appointment.toString();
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
    public String getEditorClass() {
        return AppointmentMainEditor.class.getName();
    }

    @Override
    public IEditorInput getEditorInput() {
        // A new EditorInput wrapping the appointment is built on every call.
        editorInput = new EditorInput(appointment);
        return editorInput;
    }

    @Override
    public XImageDecorator getDecorators() {
        return XImageDecorator.NULL_DECORATORS;
    }

    public IAppointment getAppointment() {
        return appointment;
    }

    @Override
    public void showContextMenu(Control control) {
        // The menu is created on the control and shown before items are added. No items are added
        // when the appointment is null or has no id yet, since the status updates pass that id to
        // the server.
        Menu menu = new Menu(control);
        menu.setVisible(true);
        if (appointment != null && appointment.getId()!= null){
            MenuItem item = new MenuItem(menu, SWT.CASCADE);
            item.setText(Messages.getString("PTARRIVE", new String[0]));
            item.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent event) {
                    // Each click gets its own callback, which reports through the shared default
                    // status handler.
                    Callback callback = new Callback(DefaultStatusHandler.getInstance());
                    try {
                        // The appointment's hashCode is passed as the first argument, along with
                        // the current session and the appointment id; the result goes to the
                        // callback.
                        AppointmentAccessorClient.getInstance().setPatientArrived(appointment.hashCode(), Application.get().getGlobalInstances().getSession(),appointment.getId(), callback);
                    } catch (CannotConnectToServerException e) {
                        // On a connection failure the standard message is shown and the callback
                        // is killed, unless it is already killed, since no result will arrive for
                        // it.
                        MessageUtil.cannotConnectToServerExceptionMsg();
                        if (callback != null && !callback.killed()) {
                            callback.kill();
                        }
                    } catch (Exception e) {
                        // Any other failure is logged with the appointment, and the callback is
                        // killed in the same way.
                        logger.log(Level.SEVERE, "Failed to set patient arrived " + appointment, e);
                        if (callback != null && !callback.killed()) {
                            callback.kill();
                        }
                    }
                }

            });
            item = new MenuItem(menu, SWT.CASCADE);
            item.setText(Messages.getString("PTVU", new String[0]));
            item.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent event) {
                    Callback callback = new Callback(DefaultStatusHandler.getInstance());
                    try {

                        // Same flow as the arrival item, but marks the patient as seen.
                        AppointmentAccessorClient.getInstance().setPatientSeen(appointment.hashCode(), Application.get().getGlobalInstances().getSession(),appointment.getId(), callback);

                    } catch (CannotConnectToServerException e) {
                        MessageUtil.cannotConnectToServerExceptionMsg();
                        if (callback!= null && !callback.killed()){
                            callback.kill();
                        }
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, "Failed to set patient seen " + appointment, e);
                        if (callback!= null && !callback.killed()){
                            callback.kill();
                        }
                    }
                }

            });
            item = new MenuItem(menu, SWT.CASCADE);
            item.setText(Messages.getString("OUVRIR_FICHE_PATIENT", new String[0]));
            item.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent event) {
                    try {

                        // The patient opens through the multi-window factory only when a session
                        // exists, it has client preferences and those preferences allow multiple
                        // patient windows; otherwise it opens in the standard patient
                        // multi-editor.
                        if (Application.get().getGlobalInstances().getSession() != null && Application.get().getGlobalInstances().getSession().getClientPreferences() != null && Application.get().getGlobalInstances().getSession().getClientPreferences().isMultiplePatientWindows()) {
                            PersonMultiEditorFactory.openPatient(appointment
                                    .getPatient());
                        } else {
                            BaseEditor.openEditor(
                                    new EditorInput(appointment.getPatient()),
                                    PatientMultiEditor.class.getName());
                        }
                    } catch (Exception e) {
                        // Failures here are only logged; no message is shown and there is no
                        // callback to kill.
                        logger.log(Level.SEVERE, "Failed to open patient " + appointment, e);
                    }
                }

            });

        }
    }

    @Override
    public int hashCode() {
        // Joins the parent's hash, the appointment's hash and the class name into one string and
        // hashes it. For example, parent 7 and appointment 42 give "7 42 " followed by the class
        // name. Both parent and appointment must be non-null.
        return new String(parent.hashCode() + " " + appointment.hashCode()+" "+this.getClass().getName()).hashCode();
    }

    @Override
    public boolean equals(Object toCompare) {
        boolean ret = false;
        // Equality is decided only by type and this combined hash, so it stays consistent with
        // hashCode.
        if (toCompare instanceof ProfessionnalAppointmentElements && (toCompare.hashCode()==hashCode())) {
            ret = true;
        }
        return ret;
    }

    /**
     * Key presses on this node are ignored.
     */
    @Override
    public void doKeyListener(Control control, KeyEvent ke) {

    }

    @Override
    public int getChildrenNumberForPastille() {
        // Appointment nodes contribute a count of zero.
        return 0;
    }
}
