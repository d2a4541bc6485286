/*
 * Wraps an appointment as an Eclipse editor input; the name is fixed when the input is built,
 * while the tooltip and existence are read from the appointment each time they are asked for.
 */
package ca.ralvivio.ofys.ui.appointment.editor.appointment;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.ui.appointment.XAppointmentFormatter;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * The Class AppointmentEditorInput.
 */
public class AppointmentEditorInput implements IEditorInput {

	private String name;

	private IAppointment appointment;

	/**
	 * Instantiates a new appointment editor input.
	 * 
	 * @param appointment
	 *            the appointment
	 */
	public AppointmentEditorInput(IAppointment appointment) {
		super();
		this.appointment = appointment;
		// The name is captured once from the appointment's string form, so later edits don't
		// rename the input; a null appointment gives the text "null".
		name = "" + appointment;
	}

	/**
	 * @see org.eclipse.ui.IEditorInput#exists()
	 */
	@Override
	public boolean exists() {
		// Only an appointment with an id counts as existing, so a new, unsaved one returns false.
		if (appointment != null && appointment.getId() != null) {
			return true;
		}
		return false;
	}

	/**
	 * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
	 */
	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	/**
	 * @see org.eclipse.ui.IEditorInput#getName()
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * @see org.eclipse.ui.IEditorInput#getPersistable()
	 */
	@Override
	public IPersistableElement getPersistable() {
		// With no persistable element, the workbench cannot restore this editor after a restart.
		return null;
	}

	/**
	 * @see org.eclipse.ui.IEditorInput#getToolTipText()
	 */
	@Override
	public String getToolTipText() {
		if (appointment != null) {
			return XAppointmentFormatter.format(appointment, true, true, false, false, true);
		}
		// With no appointment, the tooltip falls back to the localized new-appointment text.
		return Messages.getString("AppointmentEditorInput.NOUVEAU_RENDEZVOUS");
	}

	@Override
	public Object getAdapter(Class adapter) {
		return null;
	}
}
