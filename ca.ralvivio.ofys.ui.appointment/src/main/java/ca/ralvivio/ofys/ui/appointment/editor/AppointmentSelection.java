/*
 * Holds one appointment, or null for an empty selection, and exposes it and its patient through
 * the patient-selection interface by returning clone() results instead of the held instance.
 */
package ca.ralvivio.ofys.ui.appointment.editor;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.MessageLink;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.ui.person.actions.IPatientSelection;

public class AppointmentSelection implements IPatientSelection{
    private final IAppointment appointment;

    public AppointmentSelection(IAppointment appointment) {
        this.appointment = appointment;
    }
    /**
     * Creates an empty selection: isEmpty() is true and both getters return null.
     */
    public AppointmentSelection() {
        this(null);
    }
    @Override
    public boolean isEmpty() {
        if (appointment == null) {
            return true;
        }
        return false;
    }
    /**
     * return un objet modifiable
     */
    public IAppointment getAppointment() {
        // Changes made to the returned object do not touch the held appointment reference itself.
        return appointment == null ? null : appointment.clone();
    }
    /**
     * return un objet modifiable
     */
    public IPatient getPatient() {
        return appointment == null ? null : appointment.getPatient().clone();
    }
    /**
     * This selection never supplies a message link.
     */
    public MessageLink getMessageLink() {
        return null;
    }
}
