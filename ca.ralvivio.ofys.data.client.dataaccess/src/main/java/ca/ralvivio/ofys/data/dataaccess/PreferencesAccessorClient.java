/*
 * Client-side wrapper around an IPreferencesAccessor covering preferences, web links, person
 * groups, station reactivation, patient exports, tasks and mail folders. Like the other accessor
 * clients, it keeps one static instance per connection info; getInstance rebuilds it on a change
 * and rejects a reused connection that reports it is not accessible. Most requests build a
 * function key and pass it to isOkToCallFunction. They then make the accessor call inside a
 * DoThread or directly, deliver the result or exception to the callback, and report
 * functionCallEnded in a finally block. setCourrielDossier returns its result instead, and save
 * only delegates to the base class.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.callback.Callback;
import ca.ralvivio.ofys.data.dataaccess.callback.SaveCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.library.log.Log;

import java.io.Serializable;
import java.util.logging.Level;

public class PreferencesAccessorClient extends BaseAccessorClient {

	/** The instance pref. */
	private static PreferencesAccessorClient instance;

	private final IPreferencesAccessor accessor;


	public static PreferencesAccessorClient getInstance() throws CannotConnectToServerException {
		return getInstance(Application.get().getGlobalInstances().getConnectionInfo());
	}
	public static PreferencesAccessorClient getInstance(final IConnectionInfo serverConnectionInfo) throws CannotConnectToServerException {
		// A missing instance or unequal connection info builds a new client without an
		// accessibility test; only an equal, reused connection is tested and rejected when
		// isAccessible is false.
		if (instance == null || !instance.getConnectionInfo().equals(serverConnectionInfo)){
			instance = new PreferencesAccessorClient(serverConnectionInfo);
		} else if (serverConnectionInfo.isAccessible() == false) {
			final CannotConnectToServerException connectionException = new CannotConnectToServerException(serverConnectionInfo);
			logger.throwing(instance.getClass().getName(), "getInstance", connectionException); //$NON-NLS-1$
			throw connectionException;
		}
		return instance;
	}

	private PreferencesAccessorClient(final IConnectionInfo connectionInfo) throws CannotConnectToServerException {
		super(connectionInfo);
		try {
			accessor = Application.get().getDataAccessors().getPreferencesAccessor();
		} catch (final Exception e) {
			final CannotConnectToServerException connectionException = new CannotConnectToServerException(connectionInfo,e);
			logger.throwing(getClass().getName(), "cinit", connectionException);
			throw connectionException;
		}
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient#getAccessor()
	 */
	@Override
	protected IPreferencesAccessor getAccessor() {
		return accessor;
	}

	/**
	 * Gets the preferences.
	 * @param uniqueKey the unique key
	 * @param session the session
	 * @param callback the callback
	 */
	public void getPreferencesContainer(final int uniqueKey, final XSession session, final Callback callback) {
		// The key includes uniqueKey so separate requests get separate keys. This method takes the
		// concrete Callback class rather than ICallback.
		final String function = "PreferencesAccessorClient.getPreferencesContainer" + uniqueKey;
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						callback.response(instance.accessor.getPreferencesContainer());
					} catch (final Exception e) {
						callback.exception(e);
						Log.severe("Erreur", e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}

	public void getWebLinks(final XSession session, final ICallback callback) {
		// There is no uniqueKey here, so every web link request uses this one fixed key.
		final String function = "PreferencesAccessorClient.getWebLinks";
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						callback.response(instance.accessor.getWebLinks());
					} catch (final Exception e) {
						callback.exception(e);
						Log.severe("Erreur", e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}

	public void findPersonGroups(final XSession session, final ICallback callback, final boolean isMultiThreaded) {
		final String function = "PreferencesAccessorClient.findPersonGroups";
		if (isOkToCallFunction(function, callback)) {
			// The flag decides where the accessor call runs: inside a DoThread's run, or directly
			// here. In the direct case, callback.response or callback.exception has already run
			// when the method returns.
			if (isMultiThreaded) {
				new DoThread() {
					@Override
					public ICallback run() {
						try {
							callback.response(instance.accessor.findPersonGroups());
						} catch (final Exception e) {
							callback.exception(e);
							Log.severe("Erreur", e);
						} finally {
							functionCallEnded(function, callback);
						}
						return callback;
					}
				};
			} else {
				try {
					callback.response(instance.accessor.findPersonGroups());
				} catch (final Exception e) {
					callback.exception(e);
					Log.severe("Erreur", e);
				} finally {
					functionCallEnded(function, callback);
				}
			}

		}
	}

	/**
	 * Reactivate stations.
	 * @param uniqueKey the unique key
	 * @param session the session
	 * @param callback the callback
	 */
	public void reactivateStations(final int uniqueKey, final XSession session, final ICallback callback) {
		final String function = "PreferencesAccessorClient.reactivateStations" + uniqueKey;
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						callback.response(instance.accessor.reactivateStations());
					} catch (final Exception e) {
						callback.exception(e);
						Log.severe("Erreur", e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}

	/**
	 * Export patients.
	 * @param delim
	 * @param session
	 * @param callback
	 */
	public void exportPatients(final char delim, final XSession session, final ICallback callback) {
		// The key leaves out delim, so exports with different delimiters share the single key
		// PreferencesAccessorClient.exportPatient.
		final String function = "PreferencesAccessorClient.exportPatient";
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						callback.response(instance.accessor.exportPatients(delim));
					} catch (final Exception e) {
						callback.exception(e);
						Log.severe("Erreur", e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}


	/**
	 * Export patients clinic datas.
	 * @param delim
	 * @param session
	 * @param callback
	 */
	public void exportPatientsClinicDatas(final char delim, final XSession session, final ICallback callback) {
		// As in exportPatients, the delimiter is not part of the key, so all clinic data exports
		// share one key.
		final String function = "PreferencesAccessorClient.exportPatientsClinicDatas";
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						callback.response(instance.accessor.exportPatientsClinicDatas(delim));
					} catch (final Exception e) {
						callback.exception(e);
						Log.severe("Erreur", e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}

	/**
	 * Execute task.
	 * @param taskName the task name
	 * @param taskParameter the task parameter
	 * @param session the session
	 * @param callback the callback
	 */
	public void executeTask(final String taskName, final Serializable taskParameter, final XSession session, final ICallback callback) {
		// The key uses taskName.hashCode(), so a null taskName throws NullPointerException here,
		// before the try and before the callback is reached. The accessor call then runs on the
		// caller's thread.
		final String function = "PreferencesAccessorClient.executeTask" + taskName.hashCode();
		try {
			callback.response(instance.accessor.executeTask(taskName, taskParameter));
		} catch(final Exception ex) {
			callback.exception(ex);
			Log.severe("Erreur",ex);
		} finally {
			functionCallEnded(function,callback);
		}
	}

	public Object setCourrielDossier(final Integer userAnchorid, final int courrielDossierId,
			final String newName, final Integer toFolder, final XSession session, final Callback callback) {
		// For example, userAnchorid 12 and courrielDossierId 3 give
		// PreferencesAccessorClient.setCourrielDossier,12:3; a null userAnchorid appears as null
		// in the key.
		final String function = "PreferencesAccessorClient.setCourrielDossier," + userAnchorid + ":" + courrielDossierId;
		if (isOkToCallFunction(function, callback)) {
			try {
				final ReturnObject returnObject = instance.accessor.setCourrielDossier(userAnchorid, courrielDossierId, newName, toFolder);
				// Returns the unwrapped object, or null when the accessor returns null or the call
				// is not allowed. Failures are logged at SEVERE with both ids and then rethrown.
				return returnObject == null? null : returnObject.getObj();
			} catch (final Exception e) {
				logger.log(Level.SEVERE, "Failed to setCourrielDossier " + userAnchorid + ":" + courrielDossierId, e);
				throw e;
			} finally {
				functionCallEnded(function);
			}
		}
		return null;
	}

	/**
	 * Declared final so subclasses cannot replace it; it passes every argument unchanged to
	 * BaseAccessorClient.save.
	 */
	@Override
	public final void save(final int uniqueKey,
			final XSession session, final SaveCallback callback,
			final Serializable dataObject, final boolean multiThread) {
		super.save(uniqueKey, session, callback, dataObject, multiThread);
	}



}
