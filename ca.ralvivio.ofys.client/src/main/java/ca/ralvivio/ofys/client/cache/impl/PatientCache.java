/*
 * Caches patients by id in a bounded Caffeine cache with soft values and loads misses from the
 * server through the patient accessor. The constructor registers a notification handler that swaps
 * in updated XPatient objects, but only for patients already cached. dispose unregisters that
 * handler, so each instance should be disposed when it is dropped.
 */
package ca.ralvivio.ofys.client.cache.impl;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.cache.IPatientCache;
import ca.ralvivio.ofys.data.dataaccess.IPatientAccessor;
import ca.ralvivio.ofys.data.dataaccess.util.notification.DataObjectNotificationHandler;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.util1.StringUtils;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PatientCache implements IPatientCache {

	private static final Logger logger = Logger.getLogger(PatientCache.class.getName());

	private final Cache<Integer, XPatient> cache;
	/**
	 * Resolved during construction, so the application's data accessors must exist before a
	 * PatientCache is created.
	 */
	private final IPatientAccessor patientAccessor = Application.get().getDataAccessors().getPatientAccessor();

	private final DataObjectNotificationHandler dataObjectNotificationHandler;

	/**
	 * Initial capacity is half the maximum: 1000 gives 500. Soft values let the garbage collector
	 * reclaim entries under memory pressure.
	 */
	public PatientCache(int maximumSize) {
		this.cache = Caffeine.newBuilder()
				.maximumSize(maximumSize)
				.initialCapacity(maximumSize/2)
				.softValues()
				.build();
		this.dataObjectNotificationHandler = new DataObjectNotificationHandler() {
			@Override
			public void handle(DataObjectUpdatedNotification notification) {
				try {
					if (notification == null) return;
					if (notification.getObject() instanceof XPatient) {
						PatientCache.this.refresh((XPatient) notification.getObject());
					}
				} catch (Exception e) {
					// Exceptions are logged and swallowed, so the notification system never sees
					// them.
					logger.log(Level.SEVERE, "Error refreshing patient cache from notification. " + StringUtils.safeToString(logger, notification), e);
				}
			}
		};
		Application.get().getGlobalInstances().getNotificationSystem().addDataObjectNotificationHandler(this.dataObjectNotificationHandler);
	}

	protected void refresh(XPatient patient) {
		// Uncached patients are ignored, so notifications never add new entries and only replace
		// existing ones.
		XPatient currentPatient = this.cache.getIfPresent(patient.getId());
		if (currentPatient != null) {
			logger.info("Refreshing cached patient " + currentPatient.getId() + " version " + currentPatient.getVersion() + " with version " + patient.getVersion());
			this.cache.put(patient.getId(), patient);
		}
	}

	/**
	 * A response object that is not an XPatient throws ClassCastException here. get logs it and
	 * returns null.
	 */
	protected XPatient load(Integer id) throws Exception {
		if (id == null) {
			throw new NullPointerException("id cant be null");
		}
		logger.log(Level.INFO, "Loading patient " + id + " from server");
		ReturnObject response = this.patientAccessor.getPatient(id);
		Object obj = response.getObj();
		XPatient patient = (XPatient) obj;
		return patient;
	}

	@Override
	public XPatient get(Integer id) {
		// This check only chooses a log message; the real lookup is the get below.
		if (this.cache.getIfPresent(id) != null) {
			logger.log(Level.INFO, "Getting patient " + id + " from cache");
		}
		// On a miss the loader runs and its result is stored. When it returns null, Caffeine
		// stores nothing and get returns null, so the next call tries again.
		return this.cache.get(id, k -> {
			try {
				logger.log(Level.INFO, "Trying to get patient from load with id " + id);
				return load(id);
			} catch (Exception e) {
				logger.log(Level.WARNING, "failed to get patient from load with id " + id, e);
				return null;
			}
		});
	}

	@Override
	public void put(Integer key, XPatient value) {
		// A null key or value is ignored; a mismatched id is rejected below.
		if (key == null || value == null) return;
		if (!key.equals(value.getId())) throw new IllegalArgumentException("key should be patient.id");

		this.cache.put(key, value);
	}

	@Override
	public void remove(Integer key) {
		logger.log(Level.INFO, "Removing patient " + key + " from cache");
		this.cache.invalidate(key);
	}

	public void clear() {
		this.cache.invalidateAll();
		this.cache.cleanUp();
	}

	@Override
	public void dispose() {
		Application.get().getGlobalInstances().getNotificationSystem().removeDataObjectNotificationHandler(dataObjectNotificationHandler);
	}

}
