/*
 * Names the appointment controller's listener type without adding any methods.
 */
package ca.ralvivio.ofys.ui.appointment.editor.controller;

public interface AppointmentControllerListener extends Controller.ControllerListener {

}
