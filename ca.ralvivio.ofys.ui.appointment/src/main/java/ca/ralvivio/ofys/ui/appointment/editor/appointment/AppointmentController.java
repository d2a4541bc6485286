package ca.ralvivio.ofys.ui.appointment.editor.appointment;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.callback.IStatusHandler;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriodType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.site.SiteAddedAs;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XPersonSite;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.mb.listener.object.ObjectListenerManager;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.ui.appointment.XAppointmentFormatter;
import ca.ralvivio.ofys.ui.appointment.editor.controller.AppointmentControllerAdapter;
import ca.ralvivio.ofys.ui.appointment.editor.controller.AppointmentMainController;
import ca.ralvivio.ofys.ui.appointment.editor.controller.XObjectContainer2;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.date.LocalDate;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.eclipse.core.runtime.IProgressMonitor;
import org.mb.listeners.GenListenerManager;
import org.mb.listeners.IListenerManager;

/**
 * This class contains the data part of an appointment editor.
 */
public class AppointmentController {

	/** The manager. */
	private final IListenerManager<IAppointmentControllerListener> manager;

	/** The proxy. */
	private final IAppointmentControllerListener proxy;
	
	
	

	/** The appointment controller. */
	private AppointmentMainController appointmentController;
	
	/**
	 * The controller listener.
	 * Listens to the main controller, the appointment and the current patient
	 * and forwards the events to this controller's listeners.
	 */
	private final AppointmentControllerAdapterExtension controllerListener;
	
	
	/** The appointment. */
	private XAppointment appointment;
	
	/** The current patient. */
	private IPatient currentPatient;

	/**
	 * Instantiates a new appointment controller.
	 *
	 * @param controller
	 *            the controller
	 */
	public AppointmentController(final AppointmentMainController controller) {
		super();
		if (controller == null) {
			throw new IllegalArgumentException();
		}
		// The listener manager and forwarding listener must exist before the main controller and
		// appointment are set, because both setters register controllerListener and setAppointment
		// fires proxy.appointmentChanged.
		manager = new GenListenerManager<IAppointmentControllerListener>(IAppointmentControllerListener.class);
		proxy = manager.getProxy();
		controllerListener = new AppointmentControllerAdapterExtension();
		setAppointmentController(controller);
		IAppointment appointment = appointmentController.getCurrentAppointment();
		setAppointment(appointment);
		
		List<XPatient> patients = appointment.getPatientsOrAdhoc(Application.get().getGsonProcessor());
		// Only an appointment with no regular or adhoc patient is searched for patient data in its
		// note.
		if(patients.isEmpty()) {
			//check if the appointment note can be parsed to extract the patient
			//Format needs to be:
			//Nom/lastname = 
			//Prenom/firstname = 
			//DDN/DOB = 
			//Sex = 
			//NAM/HIN = 
			//Tel = 
			//Email = 
			//Cell = 
			//Lang = FR
			
			final String noteString = appointment.getNote();
			if(StringUtils.isNotBlank(noteString)) {
				// The note is read with Properties rules: one "key = value" per line, keys matched
				// exactly and case-sensitively, and a missing key gives null.
				Properties props = new Properties();
				try {
					props.load(new StringReader(noteString));
					String ln = props.getProperty("Nom/lastname");
					String fn = props.getProperty("Prenom/firstname");
					String dob = props.getProperty("DDN/DOB");
					String sex = props.getProperty("Sex");
					String nam = props.getProperty("NAM/HIN");
					String tel = props.getProperty("Tel");
					String email = props.getProperty("Email");
					String cell = props.getProperty("Cell");
					String lang = props.getProperty("Lang");
					
					// A patient is created only when the health insurance number is present, or
					// when last name, first name, sex and birth date all are.
					if(StringUtils.isNotBlank(nam) || (StringUtils.isNotBlank(fn) && StringUtils.isNotBlank(ln) && StringUtils.isNotBlank(sex) && StringUtils.isNotBlank(dob))) {
						final String log = String.format("%s, %s, %s, %s, %s, %s, %s, %s, %s", ln, fn, dob, sex, nam, tel, email, cell, lang);
						System.out.println(log);
						
						// Reuses an existing empty new patient of the appointment when there is
						// one, instead of adding another.
						XPatient patient = addNewPatient();
						patient.firstName = fn;
						patient.lastName = ln;
						
						patient.gender = sex;
						patient.healthInsuranceNumber = nam;
						
						if(StringUtils.isNotBlank(dob)) {
							try {
								// The birth date must be yyyy-MM-dd, as in "1980-03-15"; a date
								// that fails to parse leaves birthDate unset with no message.
								FastDateFormat dateSdf = FastDateFormat.getInstance("yyyy-MM-dd");
								Calendar c = Calendar.getInstance();
								c.setTime(dateSdf.parse(dob));
								patient.birthDate = LocalDate.fromCalendar(c);
							}catch(ParseException pe) {
								
							}
						}
						

						//Add the phone, cell and email contacts; the first one present gets importance 0
						XContactInformation phoneContact = null;
						XContactInformation cellContact = null;
						XContactInformation emailContact = null;
						// Each value is checked against null, not blank, so a key written with an
						// empty value still adds a contact. With only Cell and Email given, the
						// cell gets importance 0 and the email 512.
						if(tel != null) {
							phoneContact = new XContactInformation();
							phoneContact.setTypeContact(XContactInformation.CONTACT_TYPE_PHONE);
							phoneContact.setContact(tel);
							phoneContact.setImportance((short)0);
							patient.addContactInformation(phoneContact);
						}
						if(cell != null) {
							cellContact = new XContactInformation();
							cellContact.setTypeContact(XContactInformation.CONTACT_TYPE_CELL_TEXTO);
							cellContact.setContact(cell);
							cellContact.setImportance((short)256);
							if(phoneContact == null) {
								cellContact.setImportance((short)0);
							}
							patient.addContactInformation(cellContact);
						}
						if(email != null) {
							emailContact = new XContactInformation();
							emailContact.setTypeContact(XContactInformation.CONTACT_TYPE_EMAIL);
							emailContact.setContact(email);
							emailContact.setImportance((short)512);
							if(cellContact == null && phoneContact == null) {
								emailContact.setImportance((short)0);
							}
							patient.addContactInformation(emailContact);
						}

						// Making it the current patient registers the forwarding listener, so
						// later edits to it raise patientModified.
						setCurrentPatient(patient);
						
					}
					
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sets the appointment.
	 *
	 * @param appointmentToSet
	 *            the new appointment
	 */
	private void setAppointment(final IAppointment appointmentToSet) {
		System.out.println("AppointmentController.setAppointment() "+appointmentToSet);
		// Resolves the main controller's own instance of the given appointment; the result must be
		// an XAppointment or the cast fails.
		final XAppointment xAppointment = (XAppointment) getAppointmentMainController().getAppointment(appointmentToSet);		
		// The listener leaves the previous appointment before the field changes, so that
		// appointment's edits stop reaching this controller's listeners.
		ObjectListenerManager.removeListener(this.appointment, controllerListener);
		this.appointment = xAppointment;
		ObjectListenerManager.addListener(this.appointment, this.controllerListener);
		
		// The first patient, or the adhoc one, becomes current only when the user can see and
		// modify the appointment; in every other case the current patient is cleared.
		if(this.appointment == null) {
			setCurrentPatient(null);
		} else if(getAppointmentMainController().canSeeAndModifyAppointment(this.appointment)){
			List<XPatient> patients = this.appointment.getPatientsOrAdhoc(Application.get().getGsonProcessor());
			if (patients.size() > 0) {
				setCurrentPatient(patients.iterator().next());
			}else {
				setCurrentPatient(null);
			}
		}else {
			setCurrentPatient(null);
		}

		
		// Fired last, so listeners already see both the new appointment and the new current
		// patient.
		proxy.appointmentChanged();		
	}

	/**
	 * Checks for appointment.
	 *
	 * @return true, if successful
	 */
	public boolean hasAppointment() {
		if (getAppointment() != null) {
			return true;
		}
		return false;
	}

	/**
	 * Extends reservation.
	 *
	 * @param reservation
	 *            the reservation
	 * @return the i status
	 */
	public IStatus extendsReservation(final XObjectContainer2 reservation) {
		return getAppointmentMainController().extendsReservation(reservation);
	}

	/**
	 * Save.
	 *
	 * @param monitor
	 *            the monitor
	 * @param askQuestion
	 *            the ask question
	 * @param statusHandler
	 *            the status handler
	 * @return the i status
	 */
	public IStatus save(final IProgressMonitor monitor, final boolean askQuestion,
			final IStatusHandler statusHandler) {
		// Saves through the main controller. Returns null without saving when there is no
		// appointment, and wraps any exception in a RuntimeException.
		final XAppointment appointment = getAppointment();
		Log.logOperation("AppointmentController.save", new Object[] {appointment});

		try{
			if(appointment != null) {
				// The adhoc patient is moved into the regular patient list and cleared from the
				// appointment before saving.
				XPatient adhocPatient = appointment.getAdhocPatient(Application.get().getGsonProcessor());
				if(adhocPatient != null) {
					appointment.getPatients().add(adhocPatient);
					appointment.setAdhocPatient(Application.get().getGsonProcessor(), null);
				}

				// Drops placeholder patients that have no id and no first or last name. This is
				// the same test addNewPatient uses to pick a patient to reuse.
				for(Iterator<XPatient> iterator = getAppointment().getPatients().iterator(); iterator.hasNext(); ){
					XPatient patient = iterator.next();
					if(patient.getId() == null && StringUtils.isEmpty(patient.getFirstName()) && StringUtils.isEmpty(patient.getLastName())) {
						iterator.remove();
					}
				}


				final IStatus status = getAppointmentMainController().saveAll(askQuestion, statusHandler);
				if(monitor!=null){ monitor.done(); }
				return status;
			}
			return null;
			
		}catch(Exception e) {
			throw new RuntimeException(e);
		}finally {
			// monitor.done() runs on every exit, including when there is no appointment and on
			// failure.
			if(monitor!=null){ monitor.done(); }
		}
	}

	/**
	 * Cancel.
	 */
	public void cancel() {
		// The dirty state is logged before cancelAll, so it reflects the edits being discarded.
		Log.logOperation("AppointmentController.cancel isDirty=" + isDirty());
		final XAppointment appointment = getAppointment();
		if (appointment != null) {
			getAppointmentMainController().cancelAll();
		}
	}
	

	/**
	 * Format the appointment according the given attribute.
	 *
	 * @param includeDate
	 *            if the date needs to be included in the format
	 * @param includeProfessional
	 *            if the professional needs to be included in the format
	 * 
	 * @return the string
	 */
	public String format(final boolean includeDate, final boolean includeProfessional) {
		final XAppointment appointment = getAppointment();
		if (appointment != null) {
			return XAppointmentFormatter.format(appointment, includeDate, includeProfessional, false, false,
					false);
		}
		return "";
	}

	/**
	 * Gets the version.
	 *
	 * @return the version
	 */
	public Integer getVersion() {
		return getAppointment() == null ? null : getAppointment().getVersion();
	}

	/**
	 * Gets the checks if is dirty.
	 *
	 * @return the isDirty
	 */
	public boolean isDirty() {
		final XAppointment appointment = getAppointment();
		if (appointment != null) {
			if (appointment.isDirty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets the lst appointment type.
	 *
	 * @return the lst appointment type
	 */
	public Collection<XAppointmentType> getLstAppointmentType() {
		return getAppointmentMainController().getLstAppointmentType();
	}

	/**
	 * Gets the lst appointment period type.
	 *
	 * @return the lst appointment period type
	 */
	public Collection<XAppointmentPeriodType> getLstAppointmentPeriodType() {
		return getAppointmentMainController().getLstAppointmentPeriodType();
	}

	/**
	 * Gets the arrivedTime.
	 *
	 * @return the arrivedTime
	 */
	public Integer getArrivedTime() {
		// The short-valued time fields are widened to Integer; a missing value stays null.
		return getAppointment() == null || getAppointment().getArrivedTime() == null ? null
				: getAppointment().getArrivedTime().intValue();
	}
	
	/**
	 * Gets the dateTimeDuree.
	 *
	 * @return the dateTimeDuree
	 */
	public String getDateTimeDuree() {
		return getAppointment() == null ? null : getAppointment().getDateTimeDuree();
	}

	/**
	 * Gets the date.
	 *
	 * @return the date
	 */
	public LocalDate getDate() {
		return getAppointment() == null ? null : getAppointment().getDate();
	}
	
	/**
	 * Gets the dateCreated.
	 *
	 * @return the dateCreated
	 */
	public Long getDateCreated() {
		return getAppointment() == null ? null : getAppointment().getDateCreated();
	}
	
	/**
	 * Gets the dateEntryLast.
	 *
	 * @return the dateEntryLast
	 */
	public Long getDateEntryLast() {
		return getAppointment() == null ? null : getAppointment().getDateEntryLast();
	}
	
	/**
	 * Gets the nameUser.
	 *
	 * @return the nameUser
	 */
	public String getNameUser() {
		return getAppointment() == null ? null : getAppointment().getNameUser();
	}

	/**
	 * Gets the duree.
	 *
	 * @return the duree
	 */
	public String getDuree() {
		return getAppointment() == null ? null : getAppointment().getDuree();
	}

	/**
	 * Gets the endTime.
	 *
	 * @return the endTime
	 */
	public Integer getEndTime() {
		return getAppointment() == null || getAppointment().getEndTime() == null ? null
				: getAppointment().getEndTime().intValue();
	}

	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	public Integer getId() {
		return getAppointment() == null ? null : getAppointment().getId();
	}
	
	/**
	 * Gets the isAnnualExam.
	 *
	 * @return the isAnnualExam
	 */
	public Boolean getIsAnnualExam() {
		return getAppointment() == null ? null : getAppointment().getIsAnnualExam();
	}

	/**
	 * Gets the isDeleted.
	 *
	 * @return the isDeleted
	 */
	public Boolean getIsDeleted() {
		return getAppointment() == null ? null : getAppointment().getIsDeleted();
	}

	/**
	 * Gets the modificationStatus.
	 *
	 * @return the modificationStatus
	 */
	public ModificationStatus getModificationStatus() {
		return getAppointment() == null ? null : getAppointment().getModificationStatus();
	}

	/**
	 * Gets the note.
	 *
	 * @return the note
	 */
	public String getNote() {
		return getAppointment() == null ? null : getAppointment().getNote();
	}

	/**
	 * Gets the patientStatus.
	 *
	 * @return the patientStatus
	 */
	public XPatientStatus getPatientStatus() {
		return getAppointment() == null ? null : getAppointment().getPatientStatus();
	}

	/**
	 * Gets the seenTime.
	 *
	 * @return the seenTime
	 */
	public Integer getSeenTime() {
		return getAppointment() == null || getAppointment().getSeenTime() == null ? null
				: getAppointment().getSeenTime().intValue();
	}

	/**
	 * Gets the startTime.
	 *
	 * @return the startTime
	 */
	public Integer getStartTime() {
		return getAppointment() == null || getAppointment().getStartTime() == null ? null
				: getAppointment().getStartTime().intValue();
	}

	/**
	 * Gets the status.
	 *
	 * @return the status
	 */
	public XAppointmentStatus getStatus() {
		return getAppointment() == null ? null : getAppointment().getStatus();
	}

	/**
	 * Gets the statusNote.
	 *
	 * @return the statusNote
	 */
	public String getStatusNote() {
		return getAppointment() == null ? null : getAppointment().getStatusNote();
	}

	/**
	 * Gets the typeAppointment.
	 *
	 * @return the typeAppointment
	 */
	public XAppointmentType getAppointmentType() {
		if (getAppointment() == null) {
			return null;
		}
		return getAppointmentMainController().getObjectResolver().getAppointmentType(getAppointment().getTypeAppointment());
	}

	/**
	 * Get the note of the patient.
	 *
	 * @return notePatient
	 */
	public String getNotePatient() {
		// Requires an appointment; there is no null check here.
		return getAppointment().getNotePatient();
	}

	/**
	 * Gets the wasProfNameHidden.
	 *
	 * @return the wasProfNameHidden
	 */
	public boolean getWasProfNameHidden() {
		// A null flag counts as false. Requires an appointment.
		return Boolean.TRUE.equals(getAppointment().getWasProfNameHidden());
	}

	/**
	 * Gets the appointment professionnal referer.
	 *
	 * @return the appointment professionnal referer
	 */
	public XBaseProfessionnal getAppointmentProfessionnalReferer() {
		if (getAppointment() != null) {
			Integer idProf = getAppointment().getProfessionnalReferer();
			if (idProf != null) {
				return getAppointmentMainController().getObjectResolver().getProfessionnal(idProf);
			}
		}
		return null;
	}
	
	/**
	 * Gets the id Professionals.
	 *
	 * @return Ids professionals
	 */
	public Set<Integer> getIdProfessionals(){
		return getAppointment() == null ? null : getAppointment().getIdProfessionals();
	}

	/**
	 * Can see and modify appointment.
	 *
	 * @return true, if successful
	 */
	public boolean canSeeAndModifyAppointment() {
		return appointmentController.canSeeAndModifyAppointment(getAppointment());
	}

	/**
	 * Checks if is deleted.
	 *
	 * @return true, if is deleted
	 */
	public final boolean isDeleted() {
		return getAppointment() == null ? false : getAppointment().isStatusDeleted();
	}

	/**
	 * Sets the isConfidential.
	 *
	 * @param value
	 *            the isConfidential to set
	 */
	public void setIsConfidential(final boolean value) {
		if (getAppointment() != null) {
			getAppointment().setIsConfidential(value);
		}
	}

	/**
	 * Gets the isConfidential.
	 *
	 * @return the isConfidential
	 */
	public Boolean getIsConfidential() {
		return getAppointment() == null ? null : getAppointment().getIsConfidential();
	}

	/**
	 * Sets the arrivedTime.
	 *
	 * @param arrivedTime
	 *            the arrivedTime to set
	 */
	public void setArrivedTime(final Integer arrivedTime) {
		if (getAppointment() != null) {
			// Narrowed to short, so values outside -32768..32767 wrap; for example, 40000 is
			// stored as -25536.
			getAppointment().setArrivedTime(arrivedTime == null ? null : arrivedTime.shortValue());
		}
	}

	/**
	 * Sets the endTime.
	 *
	 * @param endTime
	 *            the endTime to set
	 */
	public void setEndTime(final Integer endTime) {
		// Compares with the current end time first, so setting an unchanged value leaves the
		// appointment untouched.
		if (getAppointment() != null && !MiscUtil.areObjectsEquals(getEndTime(), endTime)) {
			getAppointment().setEndTime(endTime == null ? null : endTime.shortValue());
		}
	}

	/**
	 * Sets the id.
	 *
	 * @param id
	 *            the id to set
	 */
	public void setId(final Integer id) {
		if (getAppointment() != null) {
			getAppointment().setId(id);
		}
	}
	
	/**
	 * Sets the isAnnualExam.
	 *
	 * @param isAnnualExam
	 *            the isAnnualExam to set
	 */
	public void setIsAnnualExam(final Boolean isAnnualExam) {
		if(getAppointment() != null) {
			getAppointment().setIsAnnualExam(isAnnualExam);
		}
	}

	/**
	 * Sets the isDeleted.
	 *
	 * @param isDeleted
	 *            the isDeleted to set
	 */
	public void setIsDeleted(final Boolean isDeleted) {
		if (getAppointment() != null) {
			getAppointment().setIsDeleted(isDeleted);
		}
	}

	/**
	 * Sets the listener enabled.
	 *
	 * @param enable
	 *            the new listener enabled
	 */
	public void setListenerEnabled(final boolean enable) {
		if (getAppointment() != null) {
			getAppointment().setListenerEnabled(enable);
		}
	}

	/**
	 * Sets the note.
	 *
	 * @param note
	 *            the note to set
	 */
	public void setNote(final String note) {
		if (getAppointment() != null) {
			getAppointment().setNote(note);
		}
	}

	/**
	 * Sets the statusNote.
	 *
	 * @param note
	 *            the statusNote to set
	 */
	public void setStatusNote(final String note) {
		if (getAppointment() != null) {
			getAppointment().setStatusNote(note);
		}
	}

	/**
	 * Sets the patientStatus.
	 *
	 * @param patientStatus
	 *            the patientStatus to set
	 */
	public void setPatientStatus(final XPatientStatus patientStatus) {
		if (getAppointment() != null) {
			getAppointment().setPatientStatus(patientStatus);
		}
	}

	/**
	 * Sets the seenTime.
	 *
	 * @param seenTime
	 *            the seenTime to set
	 */
	public void setSeenTime(final Integer seenTime) {
		if (getAppointment() != null) {
			getAppointment().setSeenTime(seenTime == null ? null : seenTime.shortValue());
		}
	}

	/**
	 * Sets the startTime.
	 *
	 * @param startTime
	 *            the startTime to set
	 */
	public void setStartTime(final Integer startTime) {
		if (getAppointment() != null) {
			getAppointment().setStartTime(startTime == null ? null : startTime.shortValue());
		}
	}

	/**
	 * Sets the status.
	 *
	 * @param status
	 *            the status to set
	 */
	public void setStatus(final XAppointmentStatus status) {
		if (getAppointment() != null) {
			getAppointment().setStatus(status);
		}
	}

	/**
	 * Sets the professionnal referer.
	 *
	 * @param idProfessionnal
	 *            the id of the professionnal referer to set
	 */
	public void setProfessionnalReferer(final Integer idProfessionnal) {
		if (getAppointment() != null) {
			getAppointment().setProfessionnalReferer(idProfessionnal);
		}
	}

	/**
	 * Sets the type appointment.
	 *
	 * @param type
	 *            the new type appointment
	 */
	public void setAppointmentType(final XAppointmentType type) {

		// A type change is detected by id, and a null type counts as id null. Requires an
		// appointment.
		final boolean changed = !MiscUtil.areObjectsEquals(type == null ? null : type.getId(),
				getAppointment().getTypeAppointment());
		if (changed) {
			// Change the end time when the type changes and its duration is > 0
			final Integer startTime = getStartTime();
			if (type != null && startTime != null) {
				final Short duree = type.getDuree();
				int duration = 0;
				if (duree != null) {
					duration = duree;
				}
				// The end time becomes start plus the new type's duration, but only when that
				// duration is set and nonzero. For example, start 540 and duree 30 give 570, which
				// is then narrowed to short by setEndTime.
				if (duree != null && duree != 0) {
					setEndTime(startTime + duration);
				}
			}
		}
		// The type id is written even when it is unchanged.
		getAppointment().setTypeAppointment(type == null ? null : type.getId());
	}

	/**
	 * Gets the service type.
	 *
	 * @return the service type
	 */
	public XAppointmentPeriodType getServiceType() {
		if (getAppointment() == null || getAppointment().getIdService() == null) {
			return null;
		}
		return getAppointmentMainController().getObjectResolver().getPeriodType(getAppointment().getIdService());
	}

	/**
	 * Sets the service type.
	 *
	 * @param type
	 *            the new service type
	 */
	public void setServiceType(final XAppointmentPeriodType type) {
		// Requires an appointment; a null type clears the service id.
		getAppointment().setIdService(type == null ? null : type.getId());
	}

	/**
	 * Adds the listener.
	 *
	 * @param listener
	 *            the listener
	 */
	public void addListener(final IAppointmentControllerListener listener) {
		manager.addListener(listener);
	}

	/**
	 * Removes the listener.
	 *
	 * @param listener
	 *            the listener
	 */
	public void removeListener(final IAppointmentControllerListener listener) {
		manager.removeListener(listener);
	}

	/**
	 * Dispose.
	 */
	public void dispose() {
		// Detaching is skipped when the main controller is already disposed.
		if(!getAppointmentMainController().isDisposed()) {
			ObjectListenerManager.removeListener(controllerListener);
			getAppointmentMainController().removeListener(controllerListener);
		}
	}

	/**
	 * This is the listener that will be notified.
	 */
	public static interface IAppointmentControllerListener {

		/**
		 * Appointment changed.
		 */
		void appointmentChanged();
		
		/**
		 * Appointment modified.
		 */
		void appointmentModified();
		
		/**
		 * Patient modified
		 */
		void patientModified();

	}

	/**
	 * Sets the site.
	 *
	 * @param site the new site
	 */
	public void setSite(XSite site) {
		if (getAppointment() != null) {
			getAppointment().setSite(site == null?null:site.getId());
		}
	}

	/**
	 * Gets the site.
	 *
	 * @return the site
	 */
	public XSite getSite() {
		if (getAppointment() == null) {
			return null;
		}
		return getAppointmentMainController().getObjectResolver().getSite(getAppointment().getSite());
	}
	
	/**
	 * Describes this controller and its appointment.
	 *
	 * @return the description
	 */
	@Override
	public String toString() {
		return String.format("AppointmentController [appointment=%s]", getAppointment());
	}

	/**
	 * Sets the appointment controller.
	 *
	 * @param appointmentController
	 *            the appointmentController to set
	 */
	public void setAppointmentController(AppointmentMainController appointmentController) {
		// Rejects null and disposed main controllers.
		if (appointmentController == null) {
			throw new NullPointerException("appointmentController");
		}
		if (appointmentController.isDisposed()) {
			throw new IllegalArgumentException("appointmentController is disposed");
		}
		// Setting the same controller again is a no-op, so the listener is never registered twice
		// on it. A previous controller that is still live is detached first.
		if (this.appointmentController != appointmentController) {
			if (this.appointmentController != null && ! this.appointmentController.isDisposed()) {
				this.appointmentController.removeListener(controllerListener);
			}
			this.appointmentController = appointmentController;
			this.appointmentController.addListener(controllerListener);			
		}
	}

	/**
	 * Gets the appointment controller.
	 *
	 * @return the appointmentController
	 */
	public AppointmentMainController getAppointmentMainController() {
		return appointmentController;
	}

	/**
	 * Gets the appointment.
	 *
	 * @return the appointment
	 */
	public XAppointment getAppointment() {
		return appointment;
	}

	/**
	 * Gets the patient.
	 *
	 * @return regular/adhoc patient  
	 */
	public IPatient getCurrentPatient() {
		return currentPatient;
	}
	

	/**
	 * @param currentPatient the currentPatient to set
	 */
	public void setCurrentPatient(IPatient currentPatient) {
		// The listener moves from the old patient to the new one, so only the current patient's
		// edits raise patientModified.
		ObjectListenerManager.removeListener(this.currentPatient, controllerListener);
		this.currentPatient = currentPatient;
		ObjectListenerManager.addListener(this.currentPatient, controllerListener);
	}

	/**
	 * Controller listener adapter extension.
	 *
	 */
	private final class AppointmentControllerAdapterExtension extends AppointmentControllerAdapter {

		/**
		 * @see ca.ralvivio.ofys.ui.appointment.editor.controller.AppointmentControllerAdapter#objectModified(java.lang.Object)
		 */
		@Override
		public void objectModified(final Object object) {
			if(object != null) {
				// Identity comparison: only the exact instances held here trigger notifications.
				if(object == getAppointment()) {
					proxy.appointmentModified();
				}
				if(object == getCurrentPatient()) {
					proxy.patientModified();
				}	
			}
		}
		
		/**
		 * Appointment changed.
		 *
		 * @param changed
		 *            the changed
		 */
		@Override
		public void appointmentChanged(final IAppointment changed) {
			// Only an update for the same appointment (equal, or with the same tag) is taken;
			// setAppointment then re-resolves it and fires appointmentChanged.
			if(isEquals(getAppointment(), changed)) {
				setAppointment(changed);
			}
		}
		
		/**
		 * Appointments changed.
		 */
		@Override
		public void appointmentsChanged() {
			// A change to the set of appointments is reported to listeners as appointmentModified.
			proxy.appointmentModified();
		}

		/**
		 * Current appointment changed.
		 *
		 * @param changed
		 *            the changed
		 */
		@Override
		public void currentAppointmentChanged(final IAppointment changed) {
			//Replace the appointment only if it is the same one (equal or same tag)
			if (isEquals(getAppointment(), changed)) {
				setAppointment(changed);
			}
		}

		/**
		 * Checks if is equals.
		 *
		 * @param first
		 *            the first
		 * @param second
		 *            the second
		 * @return true, if is equals
		 */
		public boolean isEquals(IAppointment first, IAppointment second) {
			// Two nulls count as equal. Otherwise equals is tried first, then equalsByTag.
			if (first == null && second == null) {
				return true;
			}
			if (first == null || second == null) {
				return false;
			}
			if (!first.equals(second)) {
				if (!first.equalsByTag(second)) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Returns the first empty new patient of the appointment, or creates and adds a new one
	 * attached to the appointment site (or the context site).
	 *
	 * @return the patient
	 */
	public XPatient addNewPatient() {
		XAppointment appointment = getAppointment();
		Integer siteId = appointment.getSite();
		if(siteId == null) {
			// Without an appointment site, the new patient gets the context site.
			siteId = getAppointmentMainController().getObjectResolver().getContextSite().getId();
		}
		List<XPatient> patients = getAppointment().getPatients();
		// An existing patient with no id and empty names is returned as is, and its sites are not
		// changed.
		for(Iterator<XPatient> iterator = patients.iterator(); iterator.hasNext(); ){
			XPatient patient = iterator.next();
			if(patient.getId() == null && StringUtils.isEmpty(patient.getFirstName()) && StringUtils.isEmpty(patient.getLastName())) {
				return patient;
			}
		}
		// A new patient carries one new person-site entry added as work site. Both are marked new
		// before the patient is added.
		XPatient patient = new XPatient();
		XPersonSite personSite = new XPersonSite();
		personSite.setIdSite(siteId);
		personSite.setAddedAs(SiteAddedAs.WORK_SITE);
		personSite.setNew();
		patient.getLstSites().add(personSite);
		patient.setNew();
		addPatient(patient);
		return patient;
	}

	/**
	 * Adds the patient.
	 *
	 * @param patient the patient
	 * @return true, if successful
	 */
	public boolean addPatient(XPatient patient) {
		if (patient == null) {
			throw new NullPointerException("patient");
		}
		List<XPatient> patients = getAppointment().getPatients();
		// When the only patient is an unsaved placeholder with no id and the incoming patient has
		// an id, the placeholder is replaced.
		if(patients.size() == 1) {
			XPatient existing = patients.iterator().next();
			if(existing.getId() == null && existing.isNewOrNewUpdated() && patient.getId() != null) {
				//Change the adhoc patient with this one
				patients.remove(existing);
			}
		}
		// A patient already in the list per equals is not added again, and false is returned.
		if (patients.contains(patient)) {
			return false;
		}
		patients.add(patient);
		return true;
	}
	
	

	/**
	 * Removes the patient.
	 *
	 * @param list the list
	 * @return true, if successful
	 */
	public boolean removePatient(Collection<IPatient> list) {
		List<XPatient> patients = getAppointment().getPatients();
		// Removal matches by equals; true is returned even when nothing matched.
		patients.removeAll(list);
		return true;
	}

	/**
	 * Replace patient.
	 *
	 * @param newPatient the new patient
	 * @return true, if successful
	 */
	public boolean replacePatient(XPatient newPatient) {
		List<XPatient> patients = getAppointment().getPatients();
		// Only an empty or single-patient list is replaced. More than one patient, or a null
		// patient, gives false and leaves the list unchanged.
		if(patients.size() > 1) {
			return false;
		}
		if(newPatient == null) {
			return false;
		}
		patients.clear();
		patients.add(newPatient);
		return true;
	}
}
