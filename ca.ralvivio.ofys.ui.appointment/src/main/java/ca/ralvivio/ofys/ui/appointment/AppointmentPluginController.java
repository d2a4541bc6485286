/*
 * Caches appointment reference data from the current session's client preferences: appointment
 * types, period types, consultation reasons, template hours and scale, and the default type and
 * period type. load rebuilds all of it under a write lock whenever the session changes or a forced
 * refresh arrives, and clears it when no session exists; the id lookups read under the read lock.
 * For an updated appointment type or period type, the notification handler replaces that map entry
 * on the SWT display thread and rebuilds the list from the map. After each load, the lists and
 * maps are handed to PersonUiPlugin. The constructor registers both listeners, and dispose removes
 * them.
 */
package ca.ralvivio.ofys.ui.appointment;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.appointment.AbstractAppointmentPluginController;
import ca.ralvivio.ofys.data.dataaccess.util.GlobalInstancesAdapter;
import ca.ralvivio.ofys.data.dataaccess.util.IGlobalInstances;
import ca.ralvivio.ofys.data.dataaccess.util.notification.IConsumerListener;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriodType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XConsultationReason;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.Notification;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XClientPreferences;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.util1.JoinList;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.ReadLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.WriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Display;

public class AppointmentPluginController extends AbstractAppointmentPluginController {

	private static final Logger logger = Logger.getLogger(AppointmentPluginController.class.getName());

	/**
	 * Each list is kept in step with its id map; load rebuilds both, and the notification handler
	 * rebuilds a list from its map's values, which gives HashMap order rather than preference
	 * order.
	 */
	private List<XAppointmentPeriodType> periodTypes;
	private Map<Integer, XAppointmentPeriodType> idMapPeriodTypes;

	private List<XAppointmentType> appointmentTypes;
	private Map<Integer, XAppointmentType> idMapAppointmentTypes;

	/**
	 * Keyed by the reason's uid; whenever a session exists, load adds a placeholder under "-null"
	 * before the preference entries.
	 */
	private Map<String, XConsultationReason> idMapConsultationReasons;

	/**
	 * These fields are null until a session is loaded, and load resets them to null when the
	 * session goes away.
	 */
	private Integer defaultTemplateStartHour;
	private Integer defaultTemplateEndHour;
	private Integer defaultTemplateScale;
	private XAppointmentType defaultAppointmentType;
	private XAppointmentPeriodType defaultPeriodType;

	/**
	 * Guards the cached fields for the getters and for load; load also holds the object monitor,
	 * so two loads never interleave.
	 */
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * Every session change reloads all cached data, or clears it when the new session is null.
	 */
	private final GlobalInstancesAdapter sessionListener = new GlobalInstancesAdapter() {

		@Override
		public void sessionChanged() {

			load();
		}

	};

	private final IConsumerListener notificationHandlerImplementation = new IConsumerListener() {

		@Override
		public void handle(DataObjectUpdatedNotification notification) {
			try {

				final IDataObject object = notification.getObject();

				// Only appointment types and period types are applied; any other updated object is
				// ignored.
				if (object instanceof XAppointmentType) {
					// The change is applied later on the SWT display thread, so a caller of
					// getAppointmentTypes can see the old contents until this runnable has run.
					Display.getDefault().asyncExec(new Runnable() {

						@Override
						public void run() {
							XAppointmentType t = (XAppointmentType) object;
							// put replaces the entry with the same id or adds a new one, and the
							// list is then rebuilt from all map values.
							idMapAppointmentTypes.put(t.getId(), t);

							appointmentTypes.clear();
							appointmentTypes.addAll(idMapAppointmentTypes.values());
						}
					});
				} else if (object instanceof XAppointmentPeriodType) {
					Display.getDefault().asyncExec(new Runnable() {

						@Override
						public void run() {
							XAppointmentPeriodType t = (XAppointmentPeriodType) object;
							idMapPeriodTypes.put(t.getId(), t);

							periodTypes.clear();
							periodTypes.addAll(idMapPeriodTypes.values());
						}
					});
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error in " + IConsumerListener.class.getSimpleName() + ".handle", e);
			}
		}

		// Other notification kinds need no action here.
		@Override
		public void handleOther(Notification notification) {

		}

		@Override
		public void forceRefresh() {

			// A forced refresh reloads from the current session; a failure is logged and not
			// rethrown.
			try {
				load();
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error in AppointmentPlugin.forceRefresh", e);
			}
		}

	};

	/**
	 * The containers are created before the first load, because the clear branch and the reload
	 * reuse these same maps.
	 */
	public AppointmentPluginController() {
		periodTypes = new CopyOnWriteArrayList<>();
		idMapPeriodTypes = new HashMap<>();
		appointmentTypes = new CopyOnWriteArrayList<>();
		idMapAppointmentTypes = new HashMap<>();
		idMapConsultationReasons = new HashMap<>();

		Application.get().getGlobalInstances().addGlobalInstancesListener(sessionListener);

		// Loads immediately for whatever session already exists, instead of waiting for the next
		// session change.
		sessionListener.sessionChanged();

		Application.get().getGlobalInstances().getNotificationSystem().addListener(notificationHandlerImplementation);
	}

	public XAppointmentPeriodType getPeriodType(Integer idType) {

		// A null id returns at once, without taking the lock or logging.
		if (idType == null) {

			return null;
		}

		final ReadLock readLock = lock.readLock();

		try {
			readLock.lock();

			XAppointmentPeriodType type = idMapPeriodTypes.get(idType);

			// A missing id is logged as SEVERE with the current stack trace, which shows the
			// calling code; null is still returned.
			if (type == null) {

				logger.log(Level.SEVERE, "Failed to get " + XAppointmentPeriodType.class.getSimpleName() + " for id "
						+ idType + ". \n" + Log.getPrintedStackTrace());
			}

			return type;
		} finally {

			readLock.unlock();
		}
	}

	public List<XAppointmentPeriodType> getPeriodTypes() {

		final ReadLock readLock = lock.readLock();

		try {
			readLock.lock();

			// The read lock covers only reading the field; the list returned is the live one, so
			// notification updates show through it, but a later load swaps in a new list that the
			// caller does not see.
			return periodTypes;
		} finally {

			readLock.unlock();
		}
	}

	public XAppointmentType getAppointmentType(Integer id) {

		if (id == null) {

			return null;
		}

		final ReadLock readLock = lock.readLock();

		try {
			readLock.lock();

			XAppointmentType type = idMapAppointmentTypes.get(id);

			if (type == null) {

				logger.log(Level.SEVERE, "Failed to get " + XAppointmentType.class.getSimpleName() + " for id " + id
						+ ". \n" + Log.getPrintedStackTrace());
			}

			return type;
		} finally {

			readLock.unlock();
		}
	}

	public List<XAppointmentType> getAppointmentTypes() {

		final ReadLock readLock = lock.readLock();

		try {
			readLock.lock();

			return appointmentTypes;
		} finally {

			readLock.unlock();
		}
	}

	public XConsultationReason getConsultationReason(String id) {

		if (id == null) {

			return null;
		}

		final ReadLock readLock = lock.readLock();

		try {
			readLock.lock();

			XConsultationReason type = idMapConsultationReasons.get(id);

			if (type == null) {

				logger.log(Level.SEVERE, "Failed to get " + XAppointmentType.class.getSimpleName() + " for id " + id
						+ ". \n" + Log.getPrintedStackTrace());
			}

			return type;
		} finally {

			readLock.unlock();
		}
	}

	/**
	 * Returns null when no session is active, instead of failing.
	 */
	protected XClientPreferences getContextClientPreferences() {

		XSession session = Application.get().getGlobalInstances().getSession();

		if (session != null)
			return session.getClientPreferences();
		else
			return null;
	}

	/**
	 * Synchronized and holding the write lock, so getters block while the fields are replaced.
	 */
	private synchronized void load() {

		final WriteLock writeLock = lock.writeLock();

		try {
			writeLock.lock();

			XSession session = Application.get().getGlobalInstances().getSession();

			// The session is read once here, so the whole rebuild uses one session's preferences.
			if (session != null) {
				System.out.println("AppointmentPlugin.load()");

				XClientPreferences pref = session.getClientPreferences();
											
				defaultTemplateStartHour = pref.getAppointmentStartHour();
				defaultTemplateEndHour = pref.getAppointmentEndHour();
				defaultTemplateScale = pref.getAppointmentBaseTime();

				// New lists are built from the preference lists, so later in-place notification
				// changes do not alter the preference data.
				appointmentTypes = new CopyOnWriteArrayList<>(pref.getAppointmentTypes());
				periodTypes = new CopyOnWriteArrayList<>(pref.getAppointmentPeriodTypes());

				idMapAppointmentTypes.clear();

				for (XAppointmentType type : appointmentTypes) {
					
					idMapAppointmentTypes.put(type.getId(), type);
					
					// If several types are flagged as default, the last one in list order wins,
					// since each match overwrites the field.
					if (Boolean.TRUE.equals(type.getIsDefault()))
						defaultAppointmentType = type;
				}

				idMapPeriodTypes.clear();

				for (XAppointmentPeriodType type : periodTypes) {
					
					idMapPeriodTypes.put(type.getId(), type);
					
					if (Boolean.TRUE.equals(type.getIsDefault()))
						defaultPeriodType = type;
				}

				idMapConsultationReasons.clear();

				// Builds a placeholder reason with uid "null" and titles S/O and N/A; it is stored
				// under "-" + uid, which is "-null", so it cannot collide with a preference reason
				// whose uid is "null".
				XConsultationReason nullType = new XConsultationReason();
				
				nullType.uid = "null";
				nullType.title_fr = "S/O";
				nullType.title_en = "N/A";
				nullType.desc_fr = " ...";
				nullType.desc_en = " ...";
				
				idMapConsultationReasons.put("-" + nullType.uid, nullType);

				// A null preference list leaves only the placeholder in the map.
				if (pref.lstConsultationReason != null) {

					for (XConsultationReason type : pref.lstConsultationReason) {

						idMapConsultationReasons.put(type.uid, type);
					}
				}

				// Fallback example: with types [A, B], none flagged as default and the field still
				// null, A becomes the default.
				if (defaultAppointmentType == null && appointmentTypes.size() > 0) {
					
					defaultAppointmentType = appointmentTypes.get(0);
				}

				if (defaultPeriodType == null && periodTypes.size() > 0) {
					
					defaultPeriodType = periodTypes.get(0);
				}
			} else {
				System.out.println("AppointmentPlugin.clear()");

				// periodTypes is replaced by an immutable empty list here, while the other
				// collections are cleared in place.
				periodTypes = Collections.emptyList();
				idMapPeriodTypes.clear();

				appointmentTypes.clear();
				idMapAppointmentTypes.clear();

				idMapConsultationReasons.clear();

				defaultTemplateStartHour = null;
				defaultTemplateEndHour = null;
				defaultTemplateScale = null;
				defaultAppointmentType = null;
				defaultPeriodType = null;
			}

			// merge in person plugin
			PersonUiPlugin.getDefault().setAppointmentTypes(appointmentTypes);
			// These calls run in both branches, so the person plugin also receives emptied
			// collections when the session ends.
			PersonUiPlugin.getDefault().setIdMapAppointmentTypes(idMapAppointmentTypes);
			PersonUiPlugin.getDefault().setMapConsultationReasons(idMapConsultationReasons);

		} finally {

			writeLock.unlock();
		}
	}

	public int getDefaultTemplateStartHour() {

		// Unboxing throws NullPointerException while the value is null, that is, before any
		// session has loaded.
		return defaultTemplateStartHour;
	}

	public int getDefaultTemplateEndHour() {

		return defaultTemplateEndHour;
	}

	public int getDefaultTemplateScale() {

		return defaultTemplateScale;
	}

	/**
	 * Still null if the preferences list no appointment types.
	 */
	public XAppointmentType getDefaultAppointmentType() {

		return defaultAppointmentType;
	}

	public XAppointmentPeriodType getDefaultAppointmentPeriodType() {

		return defaultPeriodType;
	}

	public List<XBaseProfessionnal> findNonDeletedProfessionnalsThatUseAppointments() {

		List<XBaseProfessionnal> list = PersonUiPlugin.getDefault().getBaseProfessionnals().filter(p -> {

			if (p.useAppointment && !Boolean.TRUE.equals(p.getIsDeleted())) {

				return true;
			}

			return false;

		}).collect(Collectors.toList());

		{
			// Logs every professional, not only the filtered ones, at INFO level, one line each
			// with the name and its flags.
			JoinList l = new JoinList("\n");
			List<XBaseProfessionnal> liste = PersonUiPlugin.getDefault().getBaseProfessionnals().collect(Collectors.toList());
			for (XBaseProfessionnal a : liste) {
				JoinList j = new JoinList(", ");
				j.add(a.firstName).add(a.lastName);
				j.add("IsProdTx=", String.valueOf(a.isProfTx));
				j.add("IsDeleted=", String.valueOf(a.isDeleted));
				j.add("UseAppointment=", String.valueOf(a.useAppointment));
				l.add(j.toString());
			}
			logger.info(l.toString());
		}

		return list;
	}

	/**
	 * Returns the live map, which load clears and refills.
	 */
	public Map<String, XConsultationReason> getMapConsultationReasons() {
		
		return idMapConsultationReasons;
	}

	/**
	 * Removes both listeners the constructor added; after this, session changes and notifications
	 * no longer reload the caches.
	 */
	public void dispose() {
		
		IGlobalInstances globalInstances = Application.get().getGlobalInstances();
		globalInstances.removeGlobalInstancesListener(sessionListener);

		globalInstances.getNotificationSystem().removeListener(notificationHandlerImplementation);
	}
}
