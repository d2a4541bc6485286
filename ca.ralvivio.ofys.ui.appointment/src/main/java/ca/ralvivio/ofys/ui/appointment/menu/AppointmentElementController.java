/*
 * Holds one appointment for a tree node and tells its listeners when that appointment or one of
 * its patients changes. The constructor registers a listener with the main appointment controller,
 * and that listener may swap in a newer instance of the same appointment, so readers should call
 * getReadOnlyAppointment each time rather than keep the result. Status changes go back through the
 * main controller.
 */
package ca.ralvivio.ofys.ui.appointment.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.mb.listener.property.PropertyListenerManager;
import ca.ralvivio.ofys.ui.appointment.editor.controller.AppointmentControllerAdapter;
import ca.ralvivio.ofys.ui.appointment.editor.controller.AppointmentMainController;

import java.util.ArrayList;
import java.util.List;

public class AppointmentElementController {

	/**
	 * Filters the main controller's events down to this controller's appointment and fires
	 * PROPERTY_APPOINTMENT_CHANGED with this controller as the source.
	 */
	private final class AppointmentControllerAdapterExtension extends
			AppointmentControllerAdapter {
		@Override
		public void objectModified(final Object object) {
			if (object != null) {
				// The test is by identity, so a modified copy of the appointment does not match
				// here; copies arrive through appointmentChanged instead.
				if (object == appointment) {
					PropertyListenerManager.firePropertyChanged(
							AppointmentElementController.this,
							PROPERTY_APPOINTMENT_CHANGED);
				}
				// A change to any patient in the appointment's list also counts as an appointment
				// change, so the node's label and tooltip get redrawn.
				if (AppointmentElementController.this.getReadOnlyPatients()
						.contains(object)) {
					PropertyListenerManager.firePropertyChanged(
							AppointmentElementController.this,
							PROPERTY_APPOINTMENT_CHANGED);
				}
			}
		}
		
		@Override
		public void appointmentChanged(IAppointment changed) {
			// On a match, the incoming instance replaces the stored one, so later reads see the
			// updated data before listeners are told.
			if (isEquals(appointment, changed)) {
				appointment = changed;
				PropertyListenerManager.firePropertyChanged(
						AppointmentElementController.this,
						PROPERTY_APPOINTMENT_CHANGED);
			}
		}
		@Override
		public void currentAppointmentChanged(IAppointment current) {
			if (isEquals(appointment, current)) {
				appointment = current;
				PropertyListenerManager.firePropertyChanged(
						AppointmentElementController.this,
						PROPERTY_APPOINTMENT_CHANGED);
			}
		}
		
		
		/**
		 * Two nulls match and a single null never does. Otherwise the appointments match when
		 * equals holds or when equalsByTag does.
		 */
		public boolean isEquals(final IAppointment first, final IAppointment second) {
			if (first == null && second == null) {
				return true;
			} else if (first == null || second == null) {
				return false;
			}
			if (first.equals(second) || first.equalsByTag(second)) {
				return true;
			}
			return false;
		}
	}

	public static final int PROPERTY_APPOINTMENT_CHANGED = 1;
	private AppointmentMainController controller;
	private IAppointment appointment;
	private AppointmentControllerAdapterExtension controllerListener;

	public AppointmentElementController(final AppointmentMainController controller,
			final IAppointment appointment) {
		super();
		this.appointment = appointment;
		this.controller = controller;
		this.controllerListener = new AppointmentControllerAdapterExtension();
		this.controller.addListener(this.controllerListener);
	}

	/**
	 * The synchronized getters lock this object, which is why the status setters below stay
	 * unsynchronized.
	 */
	public synchronized IAppointment getReadOnlyAppointment() {
		return appointment;
	}

	public synchronized List<? extends IPatient> getReadOnlyPatients() {
		return appointment.getPatients();
	}

	/**
	 * Each patient is cloned into a fresh ArrayList, so the caller can hand these objects to
	 * editors without passing on the appointment's own list.
	 */
	public synchronized List<IPatient> getClonePatients() {
		ArrayList<IPatient> list = new ArrayList<IPatient>();
		for (IPatient patient : appointment.getPatients()) {
			list.add(patient.clone());
		}
		return list;
	}

	/**
	 * Not synchronized: the status change waits for the UI thread, which may itself be waiting
	 * for this object's lock in getReadOnlyAppointment.
	 */
	public void setPatientArrived() {
		controller.setPatientStatus(getReadOnlyAppointment(), XPatientStatus.ARRIVED);
	}

	/**
	 * Same threading rule as setPatientArrived: this runs on the forked ModalContext thread and
	 * must not hold this object's lock.
	 */
	public void setPatientSeen() {
		controller.setPatientStatus(getReadOnlyAppointment(), XPatientStatus.SEEN);
	}

	/**
	 * Depends only on the appointment now held; with a null appointment the result is 31 * 1 + 0 =
	 * 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((appointment == null) ? 0 : appointment.hashCode());
		return result;
	}

	/**
	 * Two controllers are equal when their current appointments are equal, whatever main
	 * controller they listen to.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final AppointmentElementController other = (AppointmentElementController) obj;
		if (appointment == null) {
			if (other.appointment != null)
				return false;
		} else if (!appointment.equals(other.appointment))
			return false;
		return true;
	}

}
