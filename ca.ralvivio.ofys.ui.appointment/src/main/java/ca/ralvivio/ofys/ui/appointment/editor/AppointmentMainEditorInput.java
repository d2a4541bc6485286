/*
 * Editor input for the main appointment editor: it holds the editor id, date, professional,
 * optional appointment and mode, and builds one AppointmentMainController on first request. A
 * listener attached to that controller feeds professional and appointment changes back into the
 * input. equals and hashCode depend on the professional alone, so Eclipse treats two inputs for
 * the same professional as the same editor regardless of id or date. Every setProfessional call
 * also records in preferences that a single-professional editor was last opened, and for whom. A
 * static last-used professional serves as the fallback when the session has none.
 */
package ca.ralvivio.ofys.ui.appointment.editor;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.ui.appointment.control.IAppointmentMode;
import ca.ralvivio.ofys.ui.appointment.editor.controller.AppointmentControllerAdapter;
import ca.ralvivio.ofys.ui.appointment.editor.controller.AppointmentMainController;
import ca.ralvivio.ofys.ui.controls.IUserInteractionHelper;
import ca.ralvivio.ofys.ui.controls.util.PreferencesSettings;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class AppointmentMainEditorInput implements IEditorInput {
	/**
	 * Shared by all inputs; the setter keeps only null or a professional with useAppointment set.
	 */
	private static XBaseProfessionnal InMemoryLastUsedProfessionnal;
	
	public static void setInMemoryLastUsedProfessionnal(XBaseProfessionnal inMemoryLastUsedProfessionnal) {
		if (inMemoryLastUsedProfessionnal == null 
			|| inMemoryLastUsedProfessionnal.useAppointment) {
			InMemoryLastUsedProfessionnal = inMemoryLastUsedProfessionnal;
		}
	}

	private static final class AppointmentControllerAdapterExtension extends AppointmentControllerAdapter {
		private final AppointmentMainController controller;
		private final AppointmentMainEditorInput input;

		public AppointmentControllerAdapterExtension(AppointmentMainEditorInput input, AppointmentMainController controller) {
			this.input = input;
			this.controller = controller;
		}
		
		/* (non-Javadoc)
		 * @see ca.ralvivio.ofys.ui.appointment.editor.controller.AppointmentControllerAdapter#currentProfessionalChanged()
		 */
		@Override
		public void currentProfessionalChanged() {
			// A new professional invalidates the held appointment, so it is cleared and the date
			// goes back to today.
			this.input.setProfessional(this.controller.getCurrentProfessional());
			this.input.appointment = null;
			this.input.date = LocalDate.today();
		}
		
		/* (non-Javadoc)
		 * @see ca.ralvivio.ofys.ui.appointment.editor.controller.AppointmentControllerAdapter#appointmentsChanged()
		 */
		@Override
		public void appointmentsChanged() {
			if (this.input.appointment != null) {
				// Swaps the held appointment for the controller's current instance of it so the
				// input does not keep an outdated object.
				this.input.appointment = (IAppointment) this.controller.getAppointment(this.input.appointment);
			}
			super.appointmentsChanged();
		}
	}

	private String id;
	private LocalDate date;
	private XBaseProfessionnal professional;
	private IAppointment appointment;
	private IAppointmentMode.Mode mode;
	private List<AppointmentControllerAdapterExtension> controllerListeners;
	private AppointmentMainController controller;

	/**
	 * <p>This is the constructor for the AppointmentMainEditorInput class above</p>
	 */
	public AppointmentMainEditorInput(String id) {
		// The id is required because it is passed to every controller built from this input.
		if (id == null) {
			throw new IllegalArgumentException("id cant be null");
		}
		this.id = id;
		
		this.date	     = LocalDate.today();
		this.mode        = IAppointmentMode.Mode.APPOINTMENT;
		this.controllerListeners = new ArrayList<AppointmentControllerAdapterExtension>(4);
	}
	
	public AppointmentMainController buildController(IUserInteractionHelper helper) {
		Log.logOperation("AppointmentMainEditorInpu.buildController", new Object[] { this });
		// The controller is built only once; later calls return it and ignore the new helper.
		if (this.controller == null) {
			// An appointment takes precedence; otherwise the controller opens on the date with the
			// chosen or default professional, or with a null id when there is none.
			if (this.appointment != null) {
				this.controller = new AppointmentMainController(this.id, this.appointment, helper);
			} else {
				XBaseProfessionnal professionnal = this.professional;
				if (professionnal == null) {
					professionnal = this.getDefaultProfessional();
				}
				this.controller = new AppointmentMainController(this.id, this.date, professionnal == null ? null : professionnal.getId(), helper);
			}
			AppointmentControllerAdapterExtension listener = new AppointmentControllerAdapterExtension(this, controller);
			this.controllerListeners.add(listener);
			this.controller.addListener(listener);
		}
		return controller;
	}
	

	private XBaseProfessionnal getDefaultProfessional() {
		// Falls back from the session professional to the last-used one, and discards either if it
		// does not use appointments.
		XBaseProfessionnal prof = PersonUiPlugin.getDefault().getSessionProfessionnal();
		if (prof == null) {
			prof = InMemoryLastUsedProfessionnal;
		}
		if (prof != null && !prof.useAppointment) {
			prof = null;
		}
		return prof;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#exists()
	 */
	@Override
	public boolean exists() {
		// Returning false keeps this input out of the workbench's recently used list.
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
	 */
	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getName()
	 */
	@Override
	public String getName() {
		return Messages.getString("RENDEZVOUS", new String[0]);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getPersistable()
	 */
	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getToolTipText()
	 */
	@Override
	public String getToolTipText() {
		return "";
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	@Override
	public Object getAdapter(Class klass) {
		return null;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Hashes only the professional, matching equals.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.professional == null) ? 0 : this.professional.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (obj instanceof AppointmentMainEditorInput == false)
			return false;
		AppointmentMainEditorInput other = (AppointmentMainEditorInput) obj;
		if (this.professional == null) {
			if (other.professional != null)
				return false;
		} else if (!this.professional.equals(other.professional))
			return false;
		return true;
	}

	/**
	 * <p>This is the getDate method for the AppointmentMainEditorInput class above</p>
	 * 
	 * @return LocalDate 
	 */
	public LocalDate getDate() {
		return date;
	}

	/**
	 * <p>This is the getProfessional method for the AppointmentMainEditorInput class above</p>
	 * 
	 * @return XBaseProfessionnal 
	 */
	public XBaseProfessionnal getProfessional() {
		return professional;
	}

	/**
	 * <p>This is the getAppointment method for the AppointmentMainEditorInput class above</p>
	 * 
	 * @return IAppointment 
	 */
	public IAppointment getAppointment() {
		return appointment;
	}

	/**
	 * <p>This is the setDate method for the AppointmentMainEditorInput class above</p>
	 * 
	 * @param date LocalDate  
	 */
	public void setDate(LocalDate date) {
		this.date = date;
	}

	/**
	 * <p>This is the setProfessional method for the AppointmentMainEditorInput class above</p>
	 * 
	 * @param professional Integer  
	 */
	public void setProfessional(Integer professional) {
		// Looks up the professional for the given id and delegates to the object overload.
		this.setProfessional(PersonUiPlugin.getDefault().getBaseProfessionnal(professional));
	}

	/**
	 * <p>This is the setProfessional method for the AppointmentMainEditorInput class above</p>
	 * 
	 * @param professional XBaseProfessionnal  
	 */
	public void setProfessional(XBaseProfessionnal professional) {
		this.professional = (professional == null) ? null : professional;
		// Each call writes both preferences; a null professional is stored as an empty id.
		PreferencesSettings.getInstance().put("appointment/last-opened-editor-type", "single-prof");
		PreferencesSettings.getInstance().put("appointment/single-prof-input", "" + (this.professional == null ? "" : this.professional.getId()));
	}

	/**
	 * <p>This is the setAppointment method for the AppointmentMainEditorInput class above</p>
	 * 
	 * @param appointment IAppointment  
	 */
	public void setAppointment(IAppointment appointment) {
		this.appointment = appointment;
		if (appointment != null) {
			// The date and professional are taken from the appointment; passing null clears the
			// appointment but leaves them unchanged.
			this.setDate(appointment.getDate());
			this.setProfessional(PersonUiPlugin.getDefault().getBaseProfessionnal(appointment.getIdProfessional()));
		}
	}

	/**
	 * @return the mode
	 */
	public IAppointmentMode.Mode getMode() {
		return mode;
	}

	/**
	 * @param mode the mode to set
	 */
	public void setMode(IAppointmentMode.Mode mode) {
		this.mode = mode;
	}

	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return String
				.format("AppointmentMainEditorInput [id=%s, date=%s, professional=%s, appointment=%s, mode=%s, \ncontroller=%s]",
						id, date, professional, appointment, mode, controller);
	}
}
