/*
 * Tracks the patient currently selected in the person UI and serves cached lookups of
 * professionals, employees, users, replacements and person groups. Every patient change ends in
 * the three-argument setCurrentPatient, which drops repeated or too-early calls, moves the
 * notification routing key to the new patient and then tells property listeners and the workbench
 * source provider. Two listeners registered in the constructor feed the same path: a logout, or a
 * session whose client code differs from the last one seen, clears the patient, and an update
 * notification for the current patient forces a reload. dispose() releases the caches and
 * unregisters both listeners.
 */
package ca.ralvivio.ofys.ui.person;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.person.AbstractPersonPluginController;
import ca.ralvivio.ofys.client.modules.person.DefaultNamValidatorService;
import ca.ralvivio.ofys.client.modules.person.INamValidatorService;
import ca.ralvivio.ofys.data.dataaccess.util.GlobalInstancesAdapter;
import ca.ralvivio.ofys.data.dataaccess.util.notification.DataObjectNotificationHandler;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseUser;
import ca.ralvivio.ofys.data.middle.dataobjects.XEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonReplacement;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.mb.listener.property.PropertyListenerManager;
import ca.ralvivio.ofys.ui.person.patient.AdHocPatient;
import ca.ralvivio.ofys.ui.person.patient.PatientUtil;
import ca.ralvivio.ofys.util.MiscUtil;

import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.ISourceProviderService;

public class PersonPluginController extends AbstractPersonPluginController{
	
	private static final Logger logger = Logger.getLogger(PersonPluginController.class.getName());
	private INamValidatorService namValidatorService;

	private BaseProfCache baseProfCache;

	private BaseEmployeeCache baseEmployeeCache;

	private ProfCache profCache;

	private EmployeeCache employeeCache;
	
	private UserCache userCache;
	
	private ReplacementCache replacementCache;
	
	private PersonGroupCache personGroupCache;
	
	/**
	 * Last value accepted by setCurrentPatient2: the converted XPatient, or null after an
	 * AdHocPatient.
	 */
	private Object currentPatient2;
	private XPatient currentPatient;
	private GlobalInstancesAdapter globalInstancesListener;
	private DataObjectNotificationHandler dataObjectNotificationHandler;
	/**
	 * Starts at construction time, so the 200 ms window in setCurrentPatient also covers calls
	 * made right after the controller is built.
	 */
	private long timeItemInPatientClicked = System.currentTimeMillis();
	
	/**
	 * Records the time a patient item was clicked.
	 * Calls to setCurrentPatient() within 200ms of this time are ignored.
	 */
	public final void setTimeItemInPatientClicked(long itemClickedTime) {
		this.timeItemInPatientClicked = itemClickedTime;
	}	
	
	public PersonPluginController() {
		 namValidatorService = new DefaultNamValidatorService();
		 
		 baseProfCache = new BaseProfCache();
		 baseEmployeeCache = new BaseEmployeeCache();
		 
		 profCache = new ProfCache();
		 employeeCache = new EmployeeCache();

		 userCache = new UserCache();
		 
		 replacementCache = new ReplacementCache();

		 personGroupCache = new PersonGroupCache();
		 
		 
		// Both the session listener and the notification handler call back into setCurrentPatient,
		// so they share currentPatient with the public setters.
		globalInstancesListener = new GlobalInstancesAdapter() {
			
			@Override
			public void sessionChanged() {
				String newCodeClient = getNewCodeClient();
				
				// Clearing only on a real change of client code keeps the selected patient across
				// session events that leave the client unchanged.
				if (!MiscUtil.areObjectsEquals(codeClient, newCodeClient)) {
					codeClient = newCodeClient;
					setCurrentPatient(null, true);
				}
			}

			// Returns null both when there is no session and when reading the client code throws;
			// the exception is logged at WARNING level.
			private String getNewCodeClient() {
				try {
					
					XSession session = Application.get().getGlobalInstances().getSession();
					if (session == null) {
						return null;
					}
					
					return session.getClient().getClientCode();
				} catch (Exception e) {
					logger.log(Level.WARNING, "Failed to get codeClient from xsession bug", e);
				}
				return null;
			}

			@Override
			public void logout() {
				// The patient is cleared with forceNull before the superclass logout handling
				// runs.
				setCurrentPatient(null, true);
				super.logout();
			}
			
		};
		dataObjectNotificationHandler = new DataObjectNotificationHandler() {
			
			@Override
			public void handle(DataObjectUpdatedNotification notification) {
				if (notification == null) {
					return;
				}
				if (!(notification.getObject() instanceof XPatient)) {
					return;
				}
				XPatient notificationPatient = (XPatient) notification.getObject();
				// Only an update to the patient already selected matters; forceRefresh skips the
				// same-id check so the updated object is reloaded and listeners are notified
				// again.
				if (notificationPatient.equals(currentPatient)) {
					boolean forceNull = false;
					boolean forceRefresh = true;
					setCurrentPatient(notificationPatient, forceNull, forceRefresh);
				}
			}
		};
		Application.get().getGlobalInstances().addGlobalInstancesListener(globalInstancesListener);
		Application.get().getGlobalInstances().getNotificationSystem().addDataObjectNotificationHandler(dataObjectNotificationHandler);
		
		// Seeds codeClient: it starts as null, so a session with a client code counts as a change
		// and clears the patient.
		globalInstancesListener.sessionChanged();
	}


	public void setCurrentPatient2(Object patient2) {
		if (MiscUtil.areObjectsEquals(patient2, currentPatient2)) {
			return;
		}
		
		// An AdHocPatient clears both the raw selection and the current patient instead of being
		// converted.
		if (patient2 instanceof AdHocPatient) {
			try {
				currentPatient2 = null;
				setCurrentPatient(null, true);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Failed to get simple patient with arg " + patient2, e);
			}
			
			return;
		}
		
		
		// If conversion throws, the error is logged, currentPatient2 keeps its old value and null
		// is passed on.
		XPatient patient = null;
		try {
			patient = PatientUtil.getSimplePatient(patient2);
			currentPatient2 = patient;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to get simple patient with arg " + patient2, e);
		}
		
		setCurrentPatient(patient);
	}
	


	public XPatient getCurrentPatient() {
		return currentPatient;
	}
	

	/**
	 * Client code seen by the last sessionChanged call; compared with MiscUtil.areObjectsEquals.
	 */
	private String codeClient;


	public void setCurrentPatient(IPatient patient) {
		// AdHocPatient forces a clear; any other value, null included, goes through the non-forced
		// path, where null does not replace an existing patient.
		if (patient instanceof AdHocPatient) {
			setCurrentPatient(null, true);
		} else {
			setCurrentPatient(patient, false);
		}
	}
	

	public void setCurrentPatient(IPatient currentPatient, boolean forceNull) {
		setCurrentPatient(currentPatient, forceNull, false);
	}
	
	/**
	 * Central setter; every other patient-changing path in this class ends here.
	 */
	void setCurrentPatient(IPatient currentPatient, boolean forceNull, boolean forceRefresh) {
		
		// Applies to every caller, forced clears included. Example: click recorded at t=1000 and a
		// call at t=1150 gives 150 < 200, so the call is dropped before any state changes or
		// listeners fire.
		if (System.currentTimeMillis() - timeItemInPatientClicked < 200) {
			// This event should be canceled.
			System.out.println("setCurrentPatient Called too soon!");
			return;
		}
		
		// A forced clear resets the field directly, without the routing-key handling below.
		if (currentPatient == null && forceNull) {
			this.currentPatient = null;
		} else {
			if (!forceRefresh) {
				// Without forceRefresh, a null argument never replaces a selected patient, and a
				// patient with the same id as the current one is ignored. Example: current id 42,
				// new id 42 returns here.
				if (currentPatient == null && this.currentPatient != null) {
					return;
				}
				
				if (currentPatient != null && currentPatient.getId() != null
						&& this.currentPatient != null
						&& currentPatient.getId().equals(this.currentPatient.getId())) {
					return;
				}
			}

			// The old patient's routing key is removed before the field is replaced, so
			// notifications stay registered only for the newly selected patient.
			if (this.currentPatient != null) {
				Application.get().getGlobalInstances().getNotificationSystem().removePatientEformRessRoutingKey(this.currentPatient.getId());
			}
			// The IPatient is converted by PatientUtil.getXPatient before being stored, since the
			// field holds an XPatient.
			this.currentPatient = PatientUtil.getXPatient(currentPatient);
			if (currentPatient != null) {
				Application.get().getGlobalInstances().getNotificationSystem().addPatientEformRessRoutingKey(currentPatient.getId());
			}
		}
		
		


		// Runs on every path that reaches here, including forced clears and forced refreshes.
		PropertyListenerManager.firePropertyChanged(PersonUiPlugin.getDefault(), 1);
		ISourceProviderService service = PlatformUI.getWorkbench().getService(ISourceProviderService.class);
		CurrentPatientProvider provider = (CurrentPatientProvider) service.getSourceProvider(CurrentPatientProvider.NAME);
		// The provider is looked up on the calling thread, but its refresh is queued on the SWT
		// display thread and runs later.
		Display.getDefault().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				provider.refresh();
			}
			
		});
		
	}


	public XBaseUser getUser(Integer id) {
		return this.userCache.getById(id, true);
	}


	public XBaseUser getUserByIdPerson(Integer idPerson) {
		return this.userCache.getByIdPerson(idPerson, true);
	}
	
	
	public Set<XBaseUser> getUsers() {
		return this.userCache.getAll();
	}


	@Override
	public XBaseProfessionnal getProfessionnalByNoProf(String noprof) {
		// A null number returns null without touching the cache.
		if (noprof == null) {
			return null;
		}
		return this.baseProfCache.getByNoProf(noprof);
	}


	@Override
	public XBaseProfessionnal getBaseProfessionnalByIdPerson(Integer idClient, Integer idPerson, boolean logIfNotFound, boolean mustTryFindServer) {
		// idClient is ignored; lookup goes by person id only.
		return getBaseProfessionnalByIdPerson(idPerson, logIfNotFound, mustTryFindServer);
	}


	@Override
	public XBaseProfessionnal getBaseProfessionnalByIdPerson(Integer idPerson, boolean logIfNotFound, boolean mustTryFindServer) {
		if (idPerson == null) {
			return null;
		}
		return this.baseProfCache.getByIdPerson(idPerson, logIfNotFound, mustTryFindServer);
	}


	@Override
	public Stream<XBaseProfessionnal> getTreatingProfessionnals() {
		// Sorted by the natural ordering of XBaseProfessionnal; the stream is lazy, so sorting
		// happens when it is consumed.
		return this.baseProfCache.getAllTreatingPhysicians().sorted();
	}


	@Override
	public XBaseProfessionnal getBaseProfessionnal(Integer id) {
		// Integer.MIN_VALUE is excluded before the negation below, since negating it overflows
		// back to itself.
		if (id == null || id == Integer.MIN_VALUE || id == - 1) {
			return null;
		}
		
		// A negative id refers to a person group: for example -7 loads group 7 and returns a
		// synthetic professional with id -7, the group name as first name and useAppointment set,
		// so groups can appear where professionals are expected.
		if (id < 0) {
			var xg = this.personGroupCache.getById(-id, true);
	
			var x = new XBaseProfessionnal();
			x.setId(-xg.getId());
			x.setLastName("一GRP");
			x.setFirstName(xg.getName());
			x.useAppointment = true;
			x.str = "Groupe de prof.";
			
			return x;
		}

		return this.baseProfCache.getById(id, true);
	}


	@Override
	public XProfessionnal getProfessionnalByIdPerson(Integer idPerson) {
		if (idPerson == null) {
			return null;
		}
		// Passes false for logIfNotFound and true for mustTryFindServer, the same argument order
		// as the overloads below.
		return this.profCache.getByIdPerson(idPerson, false, true);
	}
	
	@Override
	public XProfessionnal getProfessionnalByIdPerson(Integer idPerson, boolean logIfNotFound) {
		if (idPerson == null) {
			return null;
		}
		return this.profCache.getByIdPerson(idPerson, logIfNotFound, true);
	}
	

	@Override
	public XProfessionnal getProfessionnalByIdPerson(Integer idClient, Integer idPerson, boolean logIfNotFound, boolean mustTryFindServer) {
		if (idPerson == null) {
			return null;
		}
		return this.profCache.getByIdPerson(idPerson, logIfNotFound, mustTryFindServer);
	}


	@Override
	public XProfessionnal getProfessionnalByIdPerson(Integer idPerson, boolean logIfNotFound, boolean mustTryFindServer) {
		if (idPerson == null) {
			return null;
		}
		return this.profCache.getByIdPerson(idPerson, logIfNotFound, mustTryFindServer);
	}


	@Override
	public XProfessionnal getProfessionnal(Integer id) {
		if (id == null) {
			return null;
		}

		return this.profCache.getById(id, false, true);
	}

	@Override
	public XBaseEmployee getBaseEmployeeByIdPerson(Integer idPerson, boolean mustLogFailed, boolean mustTryFindServer) {
		if (idPerson == null) {
			return null;
		}
		return this.baseEmployeeCache.getByIdPerson(idPerson, mustLogFailed, mustTryFindServer);
	}


	@Override
	public List<XBaseEmployee> getAllBaseEmployees() {
		return this.baseEmployeeCache.getAll();
	}
	
	public BaseEmployeeCache getBaseEmployeeCache() {
		return this.baseEmployeeCache;
	}

	public EmployeeCache getEmployeeCache() {
		return this.employeeCache;
	}

	public INamValidatorService getNamValidatorService() {
		return this.namValidatorService;
	}


	@Override
	public Stream<XPersonReplacement> findAllReplacements() {
		return this.replacementCache.getAll();
	}


	@Override
	public XPersonGroup getPersonGroupById(Integer id, boolean logIfNotFound) {
		// Defaults mustTryToFindServer to true.
		return getPersonGroupById(id, logIfNotFound, true);
	}

	@Override
	public XPersonGroup getPersonGroupById(Integer id, boolean logIfNotFound, boolean mustTryToFindServer) {
		if (id == null) {
			return null;
		}
		return this.personGroupCache.getById(id, logIfNotFound, mustTryToFindServer);
	}


	@Override
	public Stream<XPersonGroup> getAllPersonGroups() {
		return this.personGroupCache.getAll();
	}

	@Override
	public Stream<XPersonGroup> getActivePersonGroups() {
		return this.personGroupCache.getAllActive();
	}


	/**
	 * Unregistering both listeners stops session and notification callbacks from reaching this
	 * controller after disposal.
	 */
	public void dispose() {
		baseProfCache.dispose();
		profCache.dispose();
		baseEmployeeCache.dispose();
		employeeCache.dispose();
		userCache.dispose();
		replacementCache.dispose();
		personGroupCache.dispose();
		Application.get().getGlobalInstances().removeGlobalInstancesListener(globalInstancesListener);
		Application.get().getGlobalInstances().getNotificationSystem().removeDataObjectNotificationHandler(dataObjectNotificationHandler);
	}


	@Override
	public XEmployee getEmployeeByIdPerson(Integer idPerson) {
		if (idPerson == null) {
			return null;
		}
		// Defaults to no logging on failure and a server lookup, matching the argument order of
		// the three-flag overload.
		return this.employeeCache.getByIdPerson(idPerson, false, true);
	}
	
	@Override
	public XEmployee getEmployeeByIdPerson(Integer idPerson, boolean mustLogFailed) {
		if (idPerson == null) {
			return null;
		}
		return this.employeeCache.getByIdPerson(idPerson, mustLogFailed, true);
	}
	

	@Override
	public XEmployee getEmployeeByIdPerson(Integer idPerson, boolean mustLogFailed, boolean mustTryFindServer) {
		if (idPerson == null) {
			return null;
		}
		return this.employeeCache.getByIdPerson(idPerson, mustLogFailed, mustTryFindServer);
	}

}
