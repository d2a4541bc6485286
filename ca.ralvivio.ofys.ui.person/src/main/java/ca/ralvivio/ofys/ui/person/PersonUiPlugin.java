/*
 * Holds the person UI plugin's single shared instance, its optional resource strings and
 * client-side lookup tables for appointment types and consultation reasons. Patient, user,
 * professional, employee and group queries are forwarded to a PersonPluginController. The
 * constructor records the instance and fills empty tables; start then builds the controller and
 * hands it to the client Application, and stop disposes it. Every method that forwards to the
 * controller therefore needs start to have run first, because the field is null until then. The
 * lookup tables are set from outside and handed back by reference, so callers share them and see
 * one another's changes.
 */
package ca.ralvivio.ofys.ui.person;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.person.INamValidatorService;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.XBasePerson;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseUser;
import ca.ralvivio.ofys.data.middle.dataobjects.XEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XConsultationReason;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateRange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class PersonUiPlugin extends AbstractUIPlugin {

	private final static Logger logger = Logger.getLogger (PersonUiPlugin.class.getName ());

	/**
	 * Public, mutable and shared by all code in the process; nothing in this class reads or
	 * changes it.
	 */
	public static boolean showDisclaimerProfessionnal = true;

	public final static int PROP_CURRENT_PATIENT = 1;

	public final static int PROP_FORCE_REFRESH_CURRENT_PATIENT = 2;

	/**
	 * Set by the constructor rather than by start, so getDefault returns the instance as soon as
	 * the framework has created it, and null before that.
	 */
	private static PersonUiPlugin plugin;

	private ResourceBundle resourceBundle;

	/**
	 * The three tables start empty in the constructor, so their getters return null only after a
	 * setter has been given null.
	 */
	private List<XAppointmentType> appointmentTypes;

	private Map<Integer, XAppointmentType> idMapAppointmentTypes;

	private Map<String, XConsultationReason> idMapConsultationReasons;

	private PersonPluginController personPluginController;

	public PersonUiPlugin () {
		super ();
		// Recorded first so that static helpers such as getResourceString can reach this instance.
		plugin = this;
		appointmentTypes = new ArrayList<XAppointmentType>();
		idMapAppointmentTypes = new HashMap<Integer, XAppointmentType>();
		idMapConsultationReasons = new HashMap<String, XConsultationReason>();
		try {
			resourceBundle = ResourceBundle.getBundle("ca.ralvivio.ofys.ui.person.PersonUiPluginResources");
		} catch (MissingResourceException x) {
			// A missing bundle is tolerated: the field stays null and getResourceString then
			// returns each key unchanged.
			resourceBundle = null;
		}
	}

	@Override
	public void start(final BundleContext context) throws Exception {
		super.start(context);

		// The controller is created only here, after super.start, and is shared with the client
		// Application so that other code reaches the same instance.
		personPluginController = new PersonPluginController();

		ca.ralvivio.ofys.client.Application.get().setPersonPluginController(personPluginController);

	}

	@Override
	public void stop (final BundleContext context) throws Exception {
		// Disposed before super.stop, the reverse of the order used in start.
		personPluginController.dispose ();
		super.stop(context);
	}

	public static PersonUiPlugin getDefault() {
		return plugin;
	}

	/**
	 * Falls back to the key itself when the bundle is absent or lacks the key, so an unknown key
	 * "x" yields "x" rather than an exception. This needs getDefault to be non-null, that is, the
	 * plugin must already have been constructed.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = PersonUiPlugin.getDefault().getResourceBundle();
		try {
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	/**
	 * @return the currentPatient
	 */
	public XPatient getCurrentPatient() {
		// Read from the controller on each call; this class keeps no patient of its own.
		return personPluginController.getCurrentPatient ();

	}

	/**
	 * Takes any object, unlike the IPatient overloads; the startup listeners use it for an
	 * editor's base patient when that is not an IPatient, null included.
	 */
	public void setCurrentPatient2 (final Object patient) {
		personPluginController.setCurrentPatient2 (patient);
	}

	public void setCurrentPatient (final IPatient patient) {
		personPluginController.setCurrentPatient (patient);
	}

	/**
	 * forceNull is passed straight through; the startup code calls this with null and true when a
	 * patient editor for an unsaved patient closes.
	 */
	public void setCurrentPatient (final IPatient patient, final boolean forceNull) {
		personPluginController.setCurrentPatient (patient, forceNull);
	}

	/**
	 * This method will set the time clicked.
	 *
	 * @param timeItemInPatientClicked
	 */
	public void setTimeItemInPatientClicked (final long timeItemInPatientClicked) {
		personPluginController.setTimeItemInPatientClicked (timeItemInPatientClicked);
	}

	public String getUserCompleteName(final Integer idUser) {
		return personPluginController.getUserCompleteName(idUser);
	}

	public String getUserName (final Integer idUser) {
		return personPluginController.getUserName(idUser);
	}

	public String getUserPersonName (final Integer idUser) {
		return personPluginController.getUserPersonName (idUser);
	}
	public XBaseUser getUser (final Integer id) {
		return personPluginController.getUser (id);
	}

	public XBaseUser getUserByIdPerson (final Integer id) {
		return personPluginController.getUserByIdPerson (id);
	}

	public XBasePerson getBasePersonByIdPerson (final Integer id) {
		return personPluginController.getBasePersonByIdPerson (id);
	}

	public Set<XBaseUser> getUsers () {
		return personPluginController.getUsers ();
	}

	public XBaseProfessionnal getSessionProfessionnal () {
		return personPluginController.getSessionProfessionnal ();
	}

	public XBaseProfessionnal getSessionSuperviseur () {
		return personPluginController.getSessionSuperviseur ();
	}

	public void setSessionSuperviseur (final Integer id) {
		personPluginController.setSessionSuperviseur (id);
	}

	public XBaseProfessionnal getProfessionnalByNoProf (final String noprof) {
		return personPluginController.getProfessionnalByNoProf (noprof);
	}

	public XBaseProfessionnal getBaseProfessionnal (final Integer id) {
		return personPluginController.getBaseProfessionnal (id);
	}

	public XBaseProfessionnal getBaseProfessionnalByIdPerson (final Integer idPerson) {
		return personPluginController.getBaseProfessionnalByIdPerson (idPerson);
	}

	/**
	 * The extra flags are passed on unchanged; the shorter overloads leave them to the
	 * controller's own defaults.
	 */
	public XBaseProfessionnal getBaseProfessionnalByIdPerson (final Integer idPerson, final boolean logIfNotFound) {
		return personPluginController.getBaseProfessionnalByIdPerson (idPerson, logIfNotFound);
	}

	public XBaseProfessionnal getBaseProfessionnalByIdPerson (final Integer idPerson, final boolean logIfNotFound, final boolean mustTryFindServer) {
		return personPluginController.getBaseProfessionnalByIdPerson (idPerson, logIfNotFound, mustTryFindServer);
	}

	public Stream <XBaseProfessionnal> getBaseProfessionnals () {
		return personPluginController.getTreatingProfessionnals ();
	}

	public Stream <XBaseProfessionnal> getTreatingProfessionnals () {
		return personPluginController.getTreatingProfessionnals ();
	}

	public XProfessionnal getProfessionnal (final Integer id) {
		return personPluginController.getProfessionnal (id);
	}

	public XProfessionnal getProfessionnalByIdPerson (final Integer idPerson) {
		return personPluginController.getProfessionnalByIdPerson (idPerson);
	}

	public XProfessionnal getProfessionnalByIdPerson (final Integer idPerson, final boolean logIfNotFound) {
		return personPluginController.getProfessionnalByIdPerson (idPerson, logIfNotFound);
	}

	public XProfessionnal getProfessionnalByIdPerson (final Integer idPerson, final boolean logIfNotFound, final boolean mustTryFindServer) {
		return personPluginController.getProfessionnalByIdPerson (idPerson, logIfNotFound, mustTryFindServer);
	}

	public XPersonGroup getPersonGroupById (final Integer id, final boolean logIfNotFound) {
		return personPluginController.getPersonGroupById (id, logIfNotFound);
	}

	public XPersonGroup getPersonGroupById (final Integer id, final boolean logIfNotFound, final boolean mustTryToFindServer) {
		return personPluginController.getPersonGroupById (id, logIfNotFound, mustTryToFindServer);
	}

	public Stream <XPersonGroup> getAllPersonGroups () {
		return personPluginController.getAllPersonGroups ();
	}

	public Stream <XPersonGroup> getActivePersonGroups () {
		return personPluginController.getActivePersonGroups ();
	}

	public XBaseEmployee getSessionEmployee () {
		return personPluginController.getSessionEmployee ();
	}

	public BaseEmployeeCache getBaseEmployeeCache () {
		return personPluginController.getBaseEmployeeCache ();
	}

	public EmployeeCache getEmployeeCache () {
		return personPluginController.getEmployeeCache ();
	}

	public XBaseEmployee getBaseEmployeeByIdPerson (final Integer idPerson) {
		return personPluginController.getBaseEmployeeByIdPerson (idPerson);
	}

	public XBaseEmployee getBaseEmployeeByIdPerson (final Integer idPerson, final boolean mustLogFailed) {
		return personPluginController.getBaseEmployeeByIdPerson (idPerson, mustLogFailed);
	}

	/**
	 * mustLogFailed and mustTryFindServer are forwarded as given, like the flags on the
	 * professional lookups.
	 */
	public XBaseEmployee getBaseEmployeeByIdPerson (final Integer idPerson, final boolean mustLogFailed, final boolean mustTryFindServer) {
		return personPluginController.getBaseEmployeeByIdPerson (idPerson, mustLogFailed, mustTryFindServer);
	}

	public XEmployee getEmployeeByIdPerson (final Integer idPerson) {
		return personPluginController.getEmployeeByIdPerson (idPerson);
	}

	public XEmployee getEmployeeByIdPerson (final Integer idPerson, final boolean mustLogFailed) {
		return personPluginController.getEmployeeByIdPerson (idPerson, mustLogFailed);
	}

	public XEmployee getEmployeeByIdPerson (final Integer idPerson, final boolean mustLogFailed, final boolean mustTryFindServer) {
		return personPluginController.getEmployeeByIdPerson (idPerson, mustLogFailed, mustTryFindServer);
	}

	public INamValidatorService getNamValidatorService () {
		return personPluginController.getNamValidatorService ();
	}

	public Stream <XBaseProfessionnal> getWhoProfReplace (final Integer id, final LocalDate baseDate) {
		return personPluginController.getWhoProfReplace (id, baseDate);
	}

	public boolean doesProfReplace (final Integer id, final LocalDate baseDate) {
		return personPluginController.doesProfReplace (id, baseDate);
	}

	public Stream <XBaseProfessionnal> getWhoProfReplace (final Integer id, final LocalDateRange baseRange) {
		return personPluginController.getWhoProfReplace (id, baseRange);
	}

	public XBaseProfessionnal getWhoReplaceProf (final Integer id, final LocalDate baseDate) {
		return personPluginController.getWhoReplaceProf (id, baseDate);
	}

	/**
	 * Refusal is signalled by throwing StatusException rather than by returning a flag, unlike
	 * isPatientClinicalFileAccessGrantedForSessionProfessionnal below.
	 */
	public void checkAgainstPatientSensibleMarker (final IPatient patient) throws StatusException {
		personPluginController.checkAgainstPatientSensibleMarker (patient);
	}

	public boolean isPatientClinicalFileAccessGrantedForSessionProfessionnal (final IPatient patient) {
		return personPluginController.isPatientClinicalFileAccessGrantedForSessionProfessionnal (patient);
	}

	public List<XAppointmentType> getAppointmentTypes() {
		// Returns the live list, not a copy, so any change a caller makes is seen by every other
		// user of the plugin.
		return appointmentTypes;
	}

	public void setAppointmentTypes(final List<XAppointmentType> appointmentTypes) {
		// Replaces the reference outright; a null argument makes later calls to the getter return
		// null.
		this.appointmentTypes = appointmentTypes;
	}

	public Map<Integer, XAppointmentType> getIdMapAppointmentTypes() {
		return idMapAppointmentTypes;
	}

	public void setIdMapAppointmentTypes(
			final Map<Integer, XAppointmentType> idMapAppointmentTypes) {
		// Same rule as setAppointmentTypes: the given map becomes the shared table itself.
		this.idMapAppointmentTypes = idMapAppointmentTypes;
	}

	public Map<String, XConsultationReason> getMapConsultationReasons() {
		return idMapConsultationReasons;
	}

	public void setMapConsultationReasons(final Map<String, XConsultationReason> consultationReasons) {
		// The given map becomes the table that getConsultationReason searches, keyed by string id.
		this.idMapConsultationReasons = consultationReasons;
	}

	public XConsultationReason getConsultationReason(final String id) {
		// A null id returns null without logging.
		if (id == null) {
			return null;
		}

		final XConsultationReason type = idMapConsultationReasons.get(id);

		if (type == null) {
			// An id absent from the map is logged at SEVERE with the current stack trace, and null
			// is still returned, so callers must handle null in both cases.
			logger.log(Level.SEVERE, new StringBuilder("Failed to get XAppointmentType for id ").append(id).append(". \n").append(Log.getPrintedStackTrace()).toString());
		}

		return type;
	}
}
