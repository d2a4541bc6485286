package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.callback.Callback;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounter;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.util1.Pair;
import ca.ralvivio.util1.date.LocalDate;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Client side access to the encounter accessor of the server.
 */
@SuppressWarnings({ "serial" })
public class EncounterAccessorClient extends BaseAccessorClient {
	/** The Constant logger. */
	private static final Logger logger = Logger.getLogger(EncounterAccessorClient.class.getName());

	/** The instance. */
	private static EncounterAccessorClient instance;

	/** The accessor. */
	private IEncounterAccessor accessor;

	/**
	 * Gets the single instance of EncounterAccessorClient, using the application's connection info.
	 *
	 * @return single instance of EncounterAccessorClient
	 * @throws CannotConnectToServerException the cannot connect to server exception
	 */
	public static EncounterAccessorClient getInstance() throws CannotConnectToServerException {
		// This uses the application's connection info, with the same replace-or-check rules as the
		// overload.
		return getInstance(Application.get().getGlobalInstances().getConnectionInfo());
	}// getInstance()

	/**
	 * Gets the single instance of EncounterAccessorClient.
	 *
	 * @param serverConnectionInfo the server connection info
	 * @return single instance of EncounterAccessorClient
	 * @throws CannotConnectToServerException the cannot connect to server exception
	 */
	public static EncounterAccessorClient getInstance(final IConnectionInfo serverConnectionInfo)
			throws CannotConnectToServerException {
		/***************************
		 * Si on ne trouve pas l'instance ou que les serverConnectionInfos don't match
		 */
		if (instance == null || !instance.getConnectionInfo().equals(serverConnectionInfo)) {
			// A different connection info replaces the singleton outright. Earlier references keep
			// their own object but are no longer what getInstance returns. Only the reuse branch
			// below checks isAccessible, so a freshly built instance gets no accessibility test
			// here.
			instance = new EncounterAccessorClient(serverConnectionInfo);
		} else {
			// This is reached only when the existing instance matches. An unreachable server then
			// fails fast instead of returning a client for it.
			if (!serverConnectionInfo.isAccessible()) {
				final CannotConnectToServerException ex = new CannotConnectToServerException(serverConnectionInfo);
				logger.throwing(instance.getClass().getName(), "getInstance", ex);
				throw ex;
			} // if
		}
		return instance;
	}// getInstance()

	/**
	 * Construit une nouvelle Encounter accessor client.
	 *
	 * @param serverConnectionInfo the server connection info
	 *
	 * @throws CannotConnectToServerException the cannot connect to server exception
	 */
	private EncounterAccessorClient(final IConnectionInfo serverConnectionInfo) throws CannotConnectToServerException {
		super(serverConnectionInfo);
		try {
			// The accessor comes from the application's data accessors, not from
			// serverConnectionInfo, which only reaches the superclass. Any failure here, checked
			// or not, is rewrapped so callers see one exception type with the cause attached.
			accessor = Application.get().getDataAccessors().getEncounterAccessor();
		} catch (final Exception e) {
			final CannotConnectToServerException ex = new CannotConnectToServerException(serverConnectionInfo, e);
			// logger.throwing logs at FINER level, so nothing shows at default logging levels. The
			// exception still propagates to getInstance.
			logger.throwing(this.getClass().getName(), "cinit", ex);
			throw ex;
		} // catch
	}// cinit()

	// ----------------------------------------
	@Override
	protected IEncounterAccessor getAccessor() {
		return accessor;
	}

	// ----------------------------------------
	public void findEncountersByPatient(final XSession session, final ICallback callback, final XPatient patient) {
		// The name must be the exact string later given to functionCallEnded. It is built once
		// here and captured by the thread body, and the appended key sets it apart from other
		// calls of this method.
		final String function = new StringBuilder("EncounterAccessorClient.findEncountersByPatient")
				.append(getNextUniqueKey2()).toString();
		if (isOkToCallFunction(function, callback)) {
			// Nothing keeps a reference to this DoThread. run() hands back the callback after the
			// call has been ended.
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						// patient.getId() runs inside the try, so a null patient is reported
						// through callback.exception rather than thrown to the caller.
						final ReturnObject returnObject = accessor
								.findEncountersByPatient(patient.getId());
						// Only a Collection payload is post-processed. Any other payload,
						// including a null obj, reaches the callback untouched. A null element in
						// the list throws inside the try, so the callback gets exception instead
						// of response.
						if ((returnObject != null) && (returnObject.getObj() instanceof Collection<?>)) {
							final Collection<? extends XEncounter> list = (Collection<? extends XEncounter>) returnObject
									.getObj();
							for (final XEncounter xEncounter : list) {
								// Every loaded encounter is linked to the same XPatient object the
								// caller passed. It is set to neutral with plain_set before the
								// callback sees it.
								xEncounter.setPatient(patient);
								xEncounter.modificationStatus.plain_set(ModificationStatus.STATUS_NEUTRAL);
							}
						}
						// The response is sent only after the fetch and the post-processing above
						// both complete. If response itself throws, that exception goes to
						// callback.exception too, so a callback can receive exception after
						// response.
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						// This runs whether the fetch succeeded or threw, and also if the callback
						// threw, so every accepted call is ended exactly once.
						functionCallEnded(function, callback);
					}
					// The callback is returned only after functionCallEnded has run.
					return callback;
				}
			};
		}
	}// findEncountersByPatient()

	/**
	 * Returns the most recent encounter of the patient.
	 *
	 * @param session the session
	 * @param patient the patient
	 * @return the return object
	 */
	public ReturnObject getMostRecentEncounterByPatientSync(final XSession session, final XPatient patient) {
		// Unlike the async variant, the sync name has no per-call key, so every call of this
		// method uses the same string.
		if (isOkToCallFunction("EncounterAccessorClient.getMostRecentEncounterByPatient")) {
			try {
				// A null patient throws here. The exception is caught, logged, and turned into a
				// null return.
				final ReturnObject returnObject = accessor
						.getMostRecentEncounterByPatient(patient.getId());

				if ((returnObject != null) && (returnObject.getObj() instanceof XEncounter)) {
					final XEncounter encounter = (XEncounter) returnObject.getObj();
					encounter.setPatient(patient);
					encounter.modificationStatus.plain_set(ModificationStatus.STATUS_NEUTRAL);
				}
				// The value is returned from inside the try, and the finally still ends the call
				// before the caller gets it.
				return returnObject;
			} catch (final Exception e) {
				logger.log(Level.SEVERE, "Erreur", e);
			} finally {
				functionCallEnded("EncounterAccessorClient.getMostRecentEncounterByPatient");
			}
		}
		// Null means either that the call was refused or that it failed and was logged. Callers
		// cannot tell the two apart.
		return null;
	}// getMostRecentEncounterByPatient()

	/**
	 * Returns the most recent encounter of the patient ASYNC.
	 *
	 * @param session   the session
	 * @param callback  the callback
	 * @param patientId the patient id
	 */
	public void getMostRecentEncounterByPatient(final XSession session, final ICallback callback,
			final int patientId) {
		final String function = new StringBuilder("EncounterAccessorClient.getMostRecentEncounterByPatient")
				.append(getNextUniqueKey2()).toString();
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						// Unlike the sync variant, this takes only an id. It does not set the
						// patient or reset the modification status on the returned encounter.
						final ReturnObject returnObject = accessor
								.getMostRecentEncounterByPatient(patientId);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}// getMostRecentEncounterByPatient()

	/**
	 * Find life habit by patient sync. NOT TO USE ON THE UI THREAD ONLY THREADS
	 *
	 * @param session    the session
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 * @return the return object
	 */
	public ReturnObject findLifeHabitByPatientSync(final XSession session, final int patientId,
			final boolean onlyActive) {
		// The calling thread blocks on the server call. Exceptions are logged and swallowed, so
		// failure shows up only as a null return.
		if (isOkToCallFunction("EncounterAccessorClient.findLifeHabitByPatient")) {
			try {
				return accessor.findLifeHabitByPatient(patientId, onlyActive);
			} catch (final Exception e) {
				logger.log(Level.SEVERE, "Erreur", e);
			} finally {
				functionCallEnded("EncounterAccessorClient.findLifeHabitByPatient");
			}
		}
		// Null means either that the call was refused or that it failed and was logged.
		return null;
	}

	/**
	 * Find life habit by patient ASYNC.
	 *
	 * @param session    the session
	 * @param callback   the callback
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 */
	public void findLifeHabitByPatient(final XSession session, final ICallback callback, final int patientId,
			final boolean onlyActive) {
		final String function = new StringBuilder("EncounterAccessorClient.findLifeHabitByPatient ")
				.append(getNextUniqueKey2()).toString();
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject = accessor
								.findLifeHabitByPatient(patientId, onlyActive);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}// findLifeHabitByPatient()

	/**
	 * Find documents by patient sync. NOT TO USE ON THE UI THREAD ONLY THREADS
	 *
	 * @param session    the session
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 * @return the return object
	 */
	public ReturnObject findDocumentsByPatientSync(final XSession session, final int patientId,
			final boolean onlyActive) {
		if (isOkToCallFunction("EncounterAccessorClient.findDocumentsByPatient")) {
			try {
				return accessor.findDocumentsByPatient(patientId, onlyActive);
			} catch (final Exception e) {
				logger.log(Level.SEVERE, "Erreur", e);
			} finally {
				functionCallEnded("EncounterAccessorClient.findDocumentsByPatient");
			}
		}
		return null;
	}

	/**
	 * Find documents by patient ASYNC.
	 *
	 * @param session    the session
	 * @param callback   the callback
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 */
	public void findDocumentsByPatient(final XSession session, final ICallback callback, final int patientId,
			final boolean onlyActive) {
		final String function = new StringBuilder("EncounterAccessorClient.findDocumentsByPatient ")
				.append(getNextUniqueKey2()).toString();
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject = accessor
								.findDocumentsByPatient(patientId, onlyActive);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}// findDocumentsByPatient()

	/**
	 * Find rappel by patient sync. NOT TO USE ON THE UI THREAD ONLY THREADS
	 *
	 * @param session    the session
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 * @return the return object
	 */
	public ReturnObject findRappelByPatientSync(final XSession session, final int patientId,
			final boolean onlyActive) {
		if (isOkToCallFunction("EncounterAccessorClient.findRappelByPatient")) {
			try {
				return accessor.findRappelByPatient(patientId, onlyActive);
			} catch (final Exception e) {
				logger.log(Level.SEVERE, "Erreur", e);
			} finally {
				functionCallEnded("EncounterAccessorClient.findRappelByPatient");
			}
		}
		return null;
	}

	/**
	 * Find rappel by patient ASYNC.
	 *
	 * @param session    the session
	 * @param callback   the callback
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 */
	public void findRappelByPatient(final XSession session, final ICallback callback, final int patientId,
			final boolean onlyActive) {
		final String function = new StringBuilder("EncounterAccessorClient.findRappelByPatient ")
				.append(getNextUniqueKey2()).toString();
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject = accessor
								.findRappelByPatient(patientId, onlyActive);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}// findRappelByPatient()

	/**
	 * Find over due rappel by prof ASYNC.
	 *
	 * @param session  the session
	 * @param callback the callback
	 * @param profId   the prof id
	 */
	public void findOverDueRappelByProf(final XSession session, final ICallback callback, final int profId) {
		final String function = new StringBuilder("EncounterAccessorClient.findOverDueRappelByProf ")
				.append(getNextUniqueKey2()).toString();
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject = accessor
								.findOverDueRappelByProf(profId);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}// findOverDueRappelByProf()

	/**
	 * Get the number of over due rappels by prof ASYNC.
	 *
	 * @param session  the session
	 * @param callback the callback
	 * @param profId   the prof id
	 */
	public void getNumberOverDueRappelByProf(final XSession session, final ICallback callback, final int profId) {

		final String function = new StringBuilder("EncounterAccessorClient.getNumberOverDueRappelByProf ")
				.append(getNextUniqueKey2()).toString();
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject = accessor
								.getNumberOverDueRappelByProf(profId);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}

	/**
	 * Find plan by patient sync. NOT TO USE ON THE UI THREAD ONLY THREADS
	 *
	 * @param session    the session
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 * @return the return object
	 */
	public ReturnObject findPlanByPatientSync(final XSession session, final int patientId,
			final boolean onlyActive) {
		if (isOkToCallFunction("EncounterAccessorClient.findPlanByPatient")) {
			try {
				return accessor.findPlanByPatient(patientId, onlyActive);
			} catch (final Exception e) {
				logger.log(Level.SEVERE, "Erreur", e);
			} finally {
				functionCallEnded("EncounterAccessorClient.findPlanByPatient");
			}
		}
		return null;
	}

	/**
	 * Find plan by patient ASYNC.
	 *
	 * @param session    the session
	 * @param callback   the callback
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 */
	public void findPlanByPatient(final XSession session, final ICallback callback, final int patientId,
			final boolean onlyActive) {
		final String function = new StringBuilder("EncounterAccessorClient.findPlanByPatient ")
				.append(getNextUniqueKey2()).toString();
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject = accessor
								.findPlanByPatient(patientId, onlyActive);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}// findPlanByPatient()

	/**
	 * Find recent labo results ASYNC.
	 *
	 * @param session         the session
	 * @param callback        the callback
	 * @param patientId       the patient id
	 * @param nbMoisInThePast the number of months in the past
	 */
	public void findRecentLaboResults(final XSession session, final ICallback callback, final int patientId,
			final int nbMoisInThePast) {
		final String function = new StringBuilder("EncounterAccessorClient.findRecentLaboreturnObjects ")
				.append(getNextUniqueKey2()).toString();
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject = accessor
								.findRecentLaboResults(patientId, nbMoisInThePast);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}// findRecentLaboResults()

	/**
	 * Find prevent by patient sync. NOT TO USE ON THE UI THREAD ONLY THREADS
	 *
	 * @param session    the session
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 * @return the return object
	 */
	public ReturnObject findPreventByPatientSync(final XSession session, final int patientId,
			final boolean onlyActive) {
		if (isOkToCallFunction("EncounterAccessorClient.findPreventByPatient")) {
			try {
				return accessor.findPreventByPatient(patientId, onlyActive);
			} catch (final Exception e) {
				logger.log(Level.SEVERE, "Erreur", e);
			} finally {
				functionCallEnded("EncounterAccessorClient.findPreventByPatient");
			}
		}
		return null;
	}

	/**
	 * Find prevent by patient ASYNC.
	 *
	 * @param session    the session
	 * @param callback   the callback
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 */
	public void findPreventByPatient(final XSession session, final ICallback callback, final int patientId,
			final boolean onlyActive) {
		final String function = new StringBuilder("EncounterAccessorClient.findPreventByPatient ")
				.append(getNextUniqueKey2()).toString();
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject = accessor
								.findPreventByPatient(patientId, onlyActive);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}

	}// findPreventByPatient()

	/**
	 * Find allergy and intolerance by patient sync. NOT TO USE ON THE UI THREAD ONLY THREADS
	 *
	 * @param session    the session
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 * @return the return object
	 */
	public ReturnObject findAllergyAndIntoleranceByPatientSync(final XSession session, final int patientId,
			final boolean onlyActive) {
		if (isOkToCallFunction("EncounterAccessorClient.findDiagnosticByPatient")) {
			try {
				return accessor.findAllergyAndIntoleranceByPatient(patientId, onlyActive);
			} catch (final Exception e) {
				logger.log(Level.SEVERE, "Erreur", e);
			} finally {
				functionCallEnded("EncounterAccessorClient.findDiagnosticByPatient");
			}
		}
		return null;
	}

	/**
	 * Find allergy and intolerance by patient ASYNC.
	 *
	 * @param session    the session
	 * @param callback   the callback
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 */
	public void findAllergyAndIntoleranceByPatient(final XSession session, final ICallback callback,
			final int patientId, final boolean onlyActive) {
		final String function = new StringBuilder("EncounterAccessorClient.findAllergyAndIntoleranceByPatient ")
				.append(getNextUniqueKey2()).toString();
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject = accessor
								.findAllergyAndIntoleranceByPatient(patientId, onlyActive);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}// findAllergyAndIntoleranceByPatient()

	/**
	 * Find prevention by patient sync. NOT TO USE ON THE UI THREAD ONLY THREADS
	 *
	 * @param session    the session
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 * @return the return object
	 */
	public ReturnObject findPreventionByPatientSync(final XSession session, final int patientId,
			final boolean onlyActive) {
		if (isOkToCallFunction("EncounterAccessorClient.findDiagnosticByPatient")) {
			try {
				return accessor.findPreventionByPatient(patientId, onlyActive);
			} catch (final Exception e) {
				logger.log(Level.SEVERE, "Erreur", e);
			} finally {
				functionCallEnded("EncounterAccessorClient.findDiagnosticByPatient");
			}
		}
		return null;
	}

	/**
	 * Find prevention by patient ASYNC.
	 *
	 * @param session    the session
	 * @param callback   the callback
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 */
	public void findPreventionByPatient(final XSession session, final ICallback callback, final int patientId,
			final boolean onlyActive) {
		final String function = new StringBuilder("EncounterAccessorClient.findPreventionByPatient ")
				.append(getNextUniqueKey2()).toString();
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject = accessor
								.findPreventionByPatient(patientId, onlyActive);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}// findPreventionByPatient()

	/**
	 * Find diagnostic by patient sync. NOT TO USE ON THE UI THREAD ONLY THREADS
	 *
	 * @param session    the session
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 * @return the return object
	 */
	public ReturnObject findDiagnosticByPatientSync(final XSession session, final int patientId,
			final boolean onlyActive) {
		if (isOkToCallFunction("EncounterAccessorClient.findDiagnosticByPatient")) {
			try {
				return accessor.findDiagnosticByPatient(patientId, onlyActive);
			} catch (final Exception e) {
				logger.log(Level.SEVERE, "Erreur", e);
			} finally {
				functionCallEnded("EncounterAccessorClient.findDiagnosticByPatient");
			}
		}
		return null;
	}

	/**
	 * Find diagnostic by patient ASYNC.
	 *
	 * @param session    the session
	 * @param callback   the callback
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 */
	public void findDiagnosticByPatient(final XSession session, final ICallback callback, final int patientId,
			final boolean onlyActive) {
		final String function = new StringBuilder("EncounterAccessorClient.findDiagnosticByPatient ")
				.append(getNextUniqueKey2()).toString();
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject = accessor
								.findDiagnosticByPatient(patientId, onlyActive);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}// findDiagnosticByPatient()

	/**
	 * Find intervention by patient sync. NOT TO USE ON THE UI THREAD ONLY THREADS
	 *
	 * @param session    the session
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 * @return the return object
	 */
	public ReturnObject findInterventionByPatientSync(final XSession session, final int patientId,
			final boolean onlyActive) {
		if (isOkToCallFunction("EncounterAccessorClient.findInterventionByPatient")) {
			try {
				return accessor.findInterventionByPatient(patientId, onlyActive);
			} catch (final Exception e) {
				logger.log(Level.SEVERE, "Erreur", e);
			} finally {
				functionCallEnded("EncounterAccessorClient.findInterventionByPatient");
			}
		}
		return null;
	}

	/**
	 * Find intervention by patient ASYNC.
	 *
	 * @param session    the session
	 * @param callback   the callback
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 */
	public void findInterventionByPatient(final XSession session, final ICallback callback, final int patientId,
			final boolean onlyActive) {
		final String function = new StringBuilder("EncounterAccessorClient.findInterventionByPatient ")
				.append(getNextUniqueKey2()).toString();
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject = accessor
								.findInterventionByPatient(patientId, onlyActive);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}// findInterventionByPatient()

	/**
	 * Find immunization by patient sync. NOT TO USE ON THE UI THREAD ONLY THREADS
	 *
	 * @param session    the session
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 * @return the return object
	 */
	public ReturnObject findImmunizationByPatientSync(final XSession session, final int patientId,
			final boolean onlyActive) {
		if (isOkToCallFunction("EncounterAccessorClient.findImmunizationByPatient")) {
			try {
				return accessor.findImmunizationByPatient(patientId, onlyActive);
			} catch (final Exception e) {
				logger.log(Level.SEVERE, "Erreur", e);
			} finally {
				functionCallEnded("EncounterAccessorClient.findImmunizationByPatient");
			}
		}
		return null;
	}

	/**
	 * Find immunization by patient ASYNC.
	 *
	 * @param session    the session
	 * @param callback   the callback
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 */
	public void findImmunizationByPatient(final XSession session, final ICallback callback, final int patientId,
			final boolean onlyActive) {
		final String function = new StringBuilder("EncounterAccessorClient.findImmunizationByPatient ")
				.append(getNextUniqueKey2()).toString();
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject = accessor
								.findImmunizationByPatient(patientId, onlyActive);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}// findImmunizationByPatient()

	/**
	 * Returns all the consultations for the patient
	 *
	 * @param session    the session
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 * @return the return object
	 */
	public ReturnObject findConsultationsByPatientSync(final XSession session, final int patientId,
			final boolean onlyActive) {
		// The name is fixed with no key. Failures are logged and return null.
		if (isOkToCallFunction("EncounterAccessorClient.findConsultationsByPatient")) {
			try {
				return accessor.findConsultationsByPatient(patientId, onlyActive);
			} catch (final Exception e) {
				logger.log(Level.SEVERE, "Erreur", e);
			} finally {
				functionCallEnded("EncounterAccessorClient.findConsultationsByPatient");
			}
		}
		return null;
	}// findConsultationsByPatientSync()

	/**
	 * Returns all the consultations for the patient.
	 *
	 * @param session    the session
	 * @param callback   the callback
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 */
	public void findConsultationsByPatientNoThread(final XSession session, final ICallback callback,
			final int patientId, final boolean onlyActive) {
		// This does the same work as findConsultationsByPatient but on the calling thread, so
		// callback.response runs before this method returns.
		final String function = new StringBuilder("EncounterAccessorClient.findConsultationsByPatient ")
				.append(getNextUniqueKey2()).toString();
		if (isOkToCallFunction(function, callback)) {
			try {
				final ReturnObject returnObject = accessor
						.findConsultationsByPatient(patientId, onlyActive);
				callback.response(returnObject);
			} catch (final Exception e) {
				callback.exception(e);
				logger.log(Level.SEVERE, "Erreur", e);
			} finally {
				functionCallEnded(function, callback);
			}
		}

	}// findConsultationsByPatientNoThread()

	/**
	 * Returns all the consultations for the patient.
	 *
	 * @param session    the session
	 * @param callback   the callback
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 */
	public void findConsultationsByPatient(final XSession session, final ICallback callback, final int patientId,
			final boolean onlyActive) {
		final String function = new StringBuilder("EncounterAccessorClient.findConsultationsByPatient ")
				.append(getNextUniqueKey2()).toString();
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject = accessor
								.findConsultationsByPatient(patientId, onlyActive);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}// findConsultationsByPatient()

	/**
	 * Find physical examination by patient sync. NOT TO USE ON THE UI THREAD ONLY
	 * THREADS
	 *
	 * @param session    the session
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 * @return the return object
	 */
	public ReturnObject findPhysicalExaminationByPatientSync(final XSession session, final int patientId,
			final boolean onlyActive) {
		if (isOkToCallFunction("EncounterAccessorClient.findPhysicalExaminationByPatient")) {
			try {
				return accessor.findPhysicalExaminationByPatient(patientId, onlyActive);
			} catch (final Exception e) {
				logger.log(Level.SEVERE, "Erreur", e);
			} finally {
				functionCallEnded("EncounterAccessorClient.findPhysicalExaminationByPatient");
			}
		}
		return null;
	}

	/**
	 * Find physical examination by patient ASYNC.
	 *
	 * @param session    the session
	 * @param callback   the callback
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 */
	public void findPhysicalExaminationByPatient(final XSession session, final ICallback callback, final int patientId,
			final boolean onlyActive) {
		final String function = new StringBuilder("EncounterAccessorClient.findPhysicalExaminationByPatient ")
				.append(getNextUniqueKey2()).toString();
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject = accessor
								.findPhysicalExaminationByPatient(patientId, onlyActive);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}// findPhysicalExaminationByPatient()

	/**
	 * Find measurement by patient sync. NOT TO USE ON THE UI THREAD ONLY THREADS
	 *
	 * @param session    the session
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 * @return the return object
	 */
	public ReturnObject findMeasurementByPatientSync(final XSession session, final int patientId,
			final boolean onlyActive) {
		if (isOkToCallFunction("EncounterAccessorClient.findMeasurementByPatient")) {
			try {
				return accessor.findMeasurementByPatient(patientId, onlyActive);
			} catch (final Exception e) {
				logger.log(Level.SEVERE, "Erreur", e);
			} finally {
				functionCallEnded("EncounterAccessorClient.findMeasurementByPatient");
			}
		}
		return null;
	}

	/**
	 * Find measurement by patient ASYNC.
	 *
	 * @param session    the session
	 * @param callback   the callback
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 */
	public void findMeasurementByPatient(final XSession session, final ICallback callback, final int patientId,
			final boolean onlyActive) {
		final String function = new StringBuilder("EncounterAccessorClient.findMeasurementByPatient ")
				.append(getNextUniqueKey2()).toString();
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject = accessor
								.findMeasurementByPatient(patientId, onlyActive);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}// findMeasurementByPatient()

	/**
	 * Find frequency by patient sync. NOT TO USE ON THE UI THREAD ONLY THREADS
	 *
	 * @param session    the session
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 * @return the return object
	 */
	public ReturnObject findFrequencyByPatientSync(final XSession session, final int patientId,
			final boolean onlyActive) {
		if (isOkToCallFunction("EncounterAccessorClient.findFrequencyByPatient")) {
			try {
				return accessor.findFrequencyByPatient(patientId, onlyActive);
			} catch (final Exception e) {
				logger.log(Level.SEVERE, "Erreur", e);
			} finally {
				functionCallEnded("EncounterAccessorClient.findFrequencyByPatient");
			}
		}
		return null;
	}

	/**
	 * Find frequency by patient ASYNC.
	 *
	 * @param session    the session
	 * @param callback   the callback
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 */
	public void findFrequencyByPatient(final XSession session, final ICallback callback, final int patientId,
			final boolean onlyActive) {
		final String function = new StringBuilder("EncounterAccessorClient.findFrequencyByPatient ")
				.append(getNextUniqueKey2()).toString();
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject = accessor
								.findFrequencyByPatient(patientId, onlyActive);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}// findFrequencyByPatient()

	/**
	 * Find body temperature by patient sync. NOT TO USE ON THE UI THREAD ONLY
	 * THREADS
	 *
	 * @param session    the session
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 * @return the return object
	 */
	public ReturnObject findBodyTemperatureByPatientSync(final XSession session, final int patientId,
			final boolean onlyActive) {
		if (isOkToCallFunction("EncounterAccessorClient.findBodyTemperatureByPatient")) {
			try {
				return accessor.findBodyTemperatureByPatient(patientId, onlyActive);
			} catch (final Exception e) {
				logger.log(Level.SEVERE, "Erreur", e);
			} finally {
				functionCallEnded("EncounterAccessorClient.findBodyTemperatureByPatient");
			}
		}
		return null;
	}

	/**
	 * Find body temperature by patient ASYNC.
	 *
	 * @param session    the session
	 * @param callback   the callback
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 */
	public void findBodyTemperatureByPatient(final XSession session, final ICallback callback, final int patientId,
			final boolean onlyActive) {
		final String function = new StringBuilder("EncounterAccessorClient.findBodyTemperatureByPatient ")
				.append(getNextUniqueKey2()).toString();
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject = accessor
								.findBodyTemperatureByPatient(patientId, onlyActive);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}// findBodyTemperatureByPatient()

	/**
	 * Find blood pressure by patient sync. NOT TO USE ON THE UI THREAD ONLY THREADS
	 *
	 * @param session    the session
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 * @return the return object
	 */
	public ReturnObject findBloodPressureByPatientSync(final XSession session, final int patientId,
			final boolean onlyActive) {
		if (isOkToCallFunction("EncounterAccessorClient.findBloodPressureByPatient")) {
			try {
				return accessor.findBloodPressureByPatient(patientId, onlyActive);
			} catch (final Exception e) {
				logger.log(Level.SEVERE, "Erreur", e);
			} finally {
				functionCallEnded("EncounterAccessorClient.findBloodPressureByPatient");
			}
		}
		return null;
	}

	/**
	 * Find blood pressure by patient ASYNC.
	 *
	 * @param session    the session
	 * @param callback   the callback
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 */
	public void findBloodPressureByPatient(final XSession session, final ICallback callback, final int patientId,
			final boolean onlyActive) {
		final String function = new StringBuilder("EncounterAccessorClient.findBloodPressureByPatient ")
				.append(getNextUniqueKey2()).toString();
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject = accessor
								.findBloodPressureByPatient(patientId, onlyActive);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}// findBloodPressureByPatient()

	/**
	 * Finds the codes of a classification by code ASYNC.
	 *
	 * @param uniqueKey      the unique key of the call
	 * @param session        the session
	 * @param callback       the callback
	 * @param code           the code
	 * @param classification the classification
	 */
	public void findCodeByCode(final int uniqueKey, final XSession session, final ICallback callback,
			final String code, final String classification) {
		// With uniqueKey 7 the name is "EncounterAccessorClient.findCodeBycode 7". No per-call key
		// is appended, so the caller's key is all that separates one call's name from another's.
		final String function = new StringBuilder("EncounterAccessorClient.findCodeBycode ").append(uniqueKey)
				.toString();
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						// This reads the accessor through the static instance, not through this
						// object's own field. Once getInstance replaces the singleton for another
						// connection, an older client object still calls the new instance's
						// accessor here.
						final ReturnObject returnObject = instance.accessor.findCodeByCode(code, classification);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}// findCodeByCode()

	/**
	 * Searches the codes of a classification ASYNC.
	 *
	 * @param uniqueKey          the unique key of the call
	 * @param session            the session
	 * @param callback           the callback
	 * @param search             the search text
	 * @param classificationName the classification name
	 */
	public void findCode(final int uniqueKey, final XSession session, final ICallback callback, final String search,
			final String classificationName) {
		// The caller supplies the key. With uniqueKey 7 the name is
		// "EncounterAccessorClient.findCode 7".
		final String function = new StringBuilder("EncounterAccessorClient.findCode ").append(uniqueKey).toString();
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						// This goes through instance.accessor, so it follows the current singleton
						// rather than this object.
						final ReturnObject returnObject = instance.accessor.findCode(search, classificationName);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}// findCode()

	/**
	 * Searches the reason of visit codes ASYNC.
	 *
	 * @param uniqueKey the unique key of the call
	 * @param session   the session
	 * @param callback  the callback
	 * @param search    the search text
	 */
	public void findCodeReasonVisit(final int uniqueKey, final XSession session, final ICallback callback,
			final String search) {
		final String function = new StringBuilder("EncounterAccessorClient.findCodeReasonVisit ").append(uniqueKey)
				.toString();
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						// This goes through instance.accessor, so it follows the current singleton
						// rather than this object.
						final ReturnObject returnObject = instance.accessor.findCodeReasonVisit(search);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}// findCodeReasonVisit()

	/**
	 * Searches the codes of a classification sync.
	 *
	 * @param session            the session
	 * @param search             the search text
	 * @param classificationName the classification name
	 * @return the return object
	 */
	public ReturnObject findCodeSync(final XSession session, final String search, final String classificationName) {
		// The name is fixed with no key, so every sync search uses the same string.
		if (isOkToCallFunction("EncounterAccessorClient.findCode")) {
			try {
				// This goes through instance.accessor, so it follows the current singleton rather
				// than this object. Failures are logged and return null.
				return instance.accessor.findCode(search, classificationName);
			} catch (final Exception e) {
				logger.log(Level.SEVERE, "Erreur", e);
			} finally {
				functionCallEnded("EncounterAccessorClient.findCode");
			}
		}
		return null;
	}// findCodeSync()

	/**
	 * Returns all the prescriptions for the patient
	 *
	 * @param session    the session
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 * @return the return object
	 */
	public ReturnObject findPrescriptionsByPatientSync(final XSession session, final int patientId,
			final boolean onlyActive) {
		if (isOkToCallFunction("EncounterAccessorClient.findPrescriptionsByPatient")) {
			try {
				return accessor.findPrescriptionsByPatient(patientId, onlyActive);
			} catch (final Exception e) {
				logger.log(Level.SEVERE, "Erreur", e);
			} finally {
				functionCallEnded("EncounterAccessorClient.findPrescriptionsByPatient");
			}
		}
		return null;
	}// findPrescriptionsByPatientSync()

	/**
	 * Returns all the prescriptions for the patient
	 *
	 * @param session    the session
	 * @param callback   the callback
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 */
	public void findPrescriptionsByPatient(final XSession session, final ICallback callback, final int patientId,
			final boolean onlyActive) {
		// patientId and the key are appended with no separator between them. For patientId 42 the
		// name is "EncounterAccessorClient.findPrescriptionsByPatient 42" directly followed by the
		// key. This method uses getNextUniqueKey, where most others use getNextUniqueKey2.
		final String function = new StringBuilder("EncounterAccessorClient.findPrescriptionsByPatient ")
				.append(patientId).append(getNextUniqueKey()).toString();
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject = accessor
								.findPrescriptionsByPatient(patientId, onlyActive);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}// findPrescriptionsByPatient()

	/**
	 * Returns the prescriptions for the patient between two dates
	 *
	 * @param session   the session
	 * @param callback  the callback
	 * @param start     the start
	 * @param end       the end
	 * @param patientId the patient id
	 */
	public void findPrescriptionsByPatient(final XSession session, final ICallback callback, final LocalDate start,
			final LocalDate end, final int patientId) {
		// The name is built the same way as in the onlyActive overload, and the server call is
		// findPrescriptions2 with the date range.
		final String function = new StringBuilder("EncounterAccessorClient.findPrescriptionsByPatient ")
				.append(patientId).append(getNextUniqueKey()).toString();
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject = accessor.findPrescriptions2(start, end,
								patientId);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}// findPrescriptionsByPatient()

	/**
	 * Returns the prescriptions for the patient between two dates
	 *
	 * @param session   the session
	 * @param start     the start
	 * @param end       the end
	 * @param patientId the patient id
	 * @return the return object
	 */
	public ReturnObject findPrescriptionsByPatient(final XSession session, final LocalDate start,
			final LocalDate end, final int patientId) {
		// There is no per-call key, so the name depends only on patientId: 42 gives
		// "EncounterAccessorClient.findPrescriptionsByPatient 42". A null callback is passed to
		// both isOkToCallFunction and functionCallEnded.
		final String function = new StringBuilder("EncounterAccessorClient.findPrescriptionsByPatient ")
				.append(patientId).toString();
		if (isOkToCallFunction(function, null)) {
			try {
				final ReturnObject returnObject =  accessor.findPrescriptions2(start, end,
						patientId);
				// The value is returned from inside the try. A refusal or a logged failure falls
				// through to the null at the end.
				return returnObject;
			} catch (final Exception e) {
				logger.log(Level.SEVERE, "Erreur", e);
			} finally {
				functionCallEnded(function, null);
			}
		}
		return null;
	}// findPrescriptionsByPatient()

	/**
	 * Async find last prescription for a specific medication.
	 *
	 * @param session        the session
	 * @param callback       the callback
	 * @param drugIdentifier the drug identifier
	 */
	public void asyncFindLastUsedPrescription(final XSession session, final ICallback callback,
			final String drugIdentifier) {
		// The name is built from drugIdentifier only, so two calls for the same drug share one
		// name. A null identifier gives a name ending in "null".
		final String function = new StringBuilder("EncounterAccessorClient.findLastUsedPrescription ")
				.append(drugIdentifier).toString();
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						// This goes through instance.accessor, so it follows the current singleton
						// rather than this object.
						final ReturnObject returnObject = instance.accessor
								.findLastUsedPrescriptionByDrug(drugIdentifier);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}// asyncFindLastUsedPrescription()

	/**
	 * Find last prescription for a specific medication.
	 *
	 * @param session        the session
	 * @param callback       the callback
	 * @param drugIdentifier the drug identifier
	 * @throws Exception
	 */
	public void findLastUsedPrescription(final XSession session, final ICallback callback, final String drugIdentifier)
			throws Exception {
		// This runs on the calling thread. Despite throws Exception, failures of the server call
		// go to callback.exception and do not reach the caller.
		final String function = new StringBuilder("EncounterAccessorClient.findLastUsedPrescription ")
				.append(drugIdentifier).toString();
		if (isOkToCallFunction(function, callback)) {
			try {
				// This goes through instance.accessor, so it follows the current singleton rather
				// than this object.
				final ReturnObject returnObject = instance.accessor.findLastUsedPrescriptionByDrug(drugIdentifier);
				callback.response(returnObject);
			} catch (final Exception e) {
				callback.exception(e);
				logger.log(Level.SEVERE, "Erreur", e);
			} finally {
				functionCallEnded(function, callback);
			}
		}
	}// findLastUsedPrescription()

	/**
	 * Find a user's favorite prescription.
	 *
	 * @param session        the session
	 * @param callback       the callback
	 * @param professionalId : id of the prescription's professional
	 * @throws Exception
	 */
	public void findFavPrescription(final XSession session, final ICallback callback, final Integer professionalId)
			throws Exception {
		// professionalId is boxed, so null gives a name ending in "null" and reaches the accessor
		// as is. The call runs on the calling thread.
		final String function = new StringBuilder("EncounterAccessorClient.findFavPrescription ")
				.append(professionalId).toString();
		if (isOkToCallFunction(function, callback)) {
			try {
				final ReturnObject returnObject = instance.accessor.findFavPrescription(professionalId);
				callback.response(returnObject);
			} catch (final Exception e) {
				callback.exception(e);
				logger.log(Level.SEVERE, "Erreur", e);
			} finally {
				functionCallEnded(function, callback);
			}
		}
	}// findFavPrescription()

	/**
	 * @param session
	 * @return the status and the default prescription
	 */
	public Pair<IStatus, XPrescription> getNewDefaultPrescription(final XSession session) {
		// The status starts at OK_STATUS. A refused call or a null returnObject therefore yields
		// (OK_STATUS, null), so callers must check the prescription for null as well as the
		// status.
		XPrescription prescription = null;
		IStatus status = Status.OK_STATUS;
		final String function = new StringBuilder("EncounterAccessorClient.getNewDefaultPrescription")
				.append(getNextUniqueKey2()).toString();
		if (isOkToCallFunction(function)) {
			try {
				final ReturnObject returnObject = accessor.getNewDefaultPrescription();
				if (returnObject != null) {
					// The cast is inside the try. A payload of another type raises
					// ClassCastException, leaving the prescription null and replacing the OK
					// status with a BUG status.
					prescription = (XPrescription) returnObject.getObj();
					status = returnObject.getStatus();
				}
			} catch (final Exception e) {
				logger.log(Level.SEVERE, "Erreur", e);
				// No exception leaves this method. Failures are reported only through this BUG
				// status, which carries the exception.
				status = new Status(IStatus.Severity.BUG, e);
			} finally {
				functionCallEnded(function);
			}
		}
		return Pair.newPair(status, prescription);
	}// getNewDefaultPrescription()

	/**
	 * @param session
	 * @param prescriptionId
	 * @return the status and the represcribed prescription
	 */
	public Pair<IStatus, XPrescription> represcribePrescription(final XSession session, final int prescriptionId) {
		// The same rules as getNewDefaultPrescription apply: a refusal or a null returnObject
		// gives (OK_STATUS, null), and an exception gives a BUG status.
		XPrescription prescription = null;
		IStatus status = Status.OK_STATUS;
		final String function = new StringBuilder("EncounterAccessorClient.represcribePrescription")
				.append(getNextUniqueKey2()).toString();
		if (isOkToCallFunction(function)) {
			try {
				final ReturnObject returnObject = accessor.represcribePrescription(prescriptionId);
				if (returnObject != null) {
					prescription = (XPrescription) returnObject.getObj();
					status = returnObject.getStatus();
				}
			} catch (final Exception e) {
				logger.log(Level.SEVERE, "Erreur", e);
				status = new Status(IStatus.Severity.BUG, e);
			} finally {
				functionCallEnded(function);
			}
		}
		return Pair.newPair(status, prescription);
	}// represcribePrescription()

	/**
	 * @param session
	 * @param prescriptionId
	 * @return the status and the stopped prescription
	 */
	public Pair<IStatus, XPrescription> stopPrescription(final XSession session, final int prescriptionId) {
		// The same rules as getNewDefaultPrescription apply: a refusal or a null returnObject
		// gives (OK_STATUS, null), and an exception gives a BUG status.
		XPrescription prescription = null;
		IStatus status = Status.OK_STATUS;
		final String function = new StringBuilder("EncounterAccessorClient.stopPrescription")
				.append(getNextUniqueKey2()).toString();
		if (isOkToCallFunction(function)) {
			try {
				final ReturnObject returnObject = accessor.stopPrescription(prescriptionId);
				if (returnObject != null) {
					prescription = (XPrescription) returnObject.getObj();
					status = returnObject.getStatus();
				}
			} catch (final Exception e) {
				logger.log(Level.SEVERE, "Erreur", e);
				status = new Status(IStatus.Severity.BUG, e);
			} finally {
				functionCallEnded(function);
			}
		}
		return Pair.newPair(status, prescription);
	}// stopPrescription()

	/**
	 * Obtient une encounter.
	 *
	 * @param session
	 * @param encounterId
	 * @return the encounter, or null if the session is null or the call is refused
	 * @throws Exception
	 */
	public XEncounter getEncounter(final XSession session, final int encounterId) throws Exception {
		XEncounter encounter = null;
		// There is no separator or per-call key: encounterId 15 gives
		// "EncounterAccessorClient.getEncounter15".
		final String function = new StringBuilder("EncounterAccessorClient.getEncounter").append(encounterId)
				.toString();
		// A null session and a refused call both return null without contacting the server.
		if (session != null) {
			if (isOkToCallFunction(function)) {
				try {
					// This goes through instance.accessor, so it follows the current singleton
					// rather than this object.
					final ReturnObject returnObject = instance.accessor.getEncounter(encounterId);
					// A null returnObject throws NullPointerException at this line. The generic
					// catch logs it and rethrows it to the caller.
					if (!returnObject.getStatus().isOkToProceed()) {
						throw new StatusException(returnObject.getStatus());
					}
					encounter = ((XEncounter) returnObject.getObj());
				} catch (final StatusException e) {
					throw e;
				} catch (final Exception e) {
					logger.log(Level.SEVERE, "Erreur", e);
					throw e;
				} finally {
					functionCallEnded(function);
				}
			} // if
		} // if
		return encounter;
	}// getEncounter()

	/**
	 * Finds the encounters matching the given criteria ASYNC.
	 *
	 * @param uniqueKey
	 * @param session
	 * @param callback
	 * @param notes
	 * @param dateBegin
	 * @param dateEnd
	 * @param patientId
	 * @param professionalId
	 * @param supervisorProfessionalId
	 * @param ToDo
	 * @param ToBeRevised
	 * @param mostRecent
	 */
	public void findEncounter(final int uniqueKey, final XSession session, final ICallback callback, final String notes,
			final LocalDate dateBegin, final LocalDate dateEnd, final Integer patientId,
			final Integer professionalId, final Integer supervisorProfessionalId, final Boolean ToDo,
			final Boolean ToBeRevised, final Boolean mostRecent) {
		// The caller supplies the key, and it is appended with no separator: 7 gives
		// "EncounterAccessorClient.findEncounter7".
		final String function = new StringBuilder("EncounterAccessorClient.findEncounter").append(uniqueKey)
				.toString();
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						// All criteria are passed through unchanged, nulls included. This goes
						// through instance.accessor.
						final ReturnObject returnObject = instance.accessor.findEncounter(notes, dateBegin, dateEnd,
								patientId, professionalId, supervisorProfessionalId, ToDo, ToBeRevised, mostRecent);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}// findEncounter()

	/**
	 * Find represcriptions ASYNC.
	 *
	 * @param session               the session
	 * @param callback              the callback
	 * @param drugName              the drug name
	 * @param prescribingProfessing the prescribing professing
	 * @param start                 the start
	 * @param end                   the end
	 * @throws Exception the exception
	 */
	public void findReprescriptions(final XSession session, final ICallback callback, final String drugName,
			final XBaseProfessionnal prescribingProfessing, final LocalDate start, final LocalDate end)
			throws Exception {
		// The session is checked before any work starts. A null session throws to the caller and
		// never reaches the callback.
		if (session == null) {
			throw new NullPointerException("session");
		}
		// The name is fixed with no key, so every call of this method uses the same string in
		// isOkToCallFunction and functionCallEnded.
		if (isOkToCallFunction("EncounterAccessorClient.findReprescriptions", callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						// This goes through instance.accessor, so it follows the current singleton
						// rather than this object.
						final ReturnObject returnObject = instance.accessor.findReprescriptions(drugName,
								prescribingProfessing, start, end);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded("EncounterAccessorClient.findReprescriptions", callback);
					}
					return callback;
				}
			};
		}
	}// findReprescriptions()

	/**
	 * Finds the prescriptions matching a patient name or record number and a drug name ASYNC.
	 *
	 * @param session                   the session
	 * @param callback                  the callback
	 * @param patientNameOrRecordNumber the patient name or record number
	 * @param drugName                  the drug name
	 * @param noLimit                   the no limit
	 * @throws Exception the exception
	 */
	public void findPrescriptionsByPatient(final XSession session, final ICallback callback,
			final String patientNameOrRecordNumber, final String drugName, final boolean noLimit)
			throws Exception {
		// A null session throws to the caller before any call starts. Here the session is also
		// forwarded to the server call.
		if (session == null) {
			throw new NullPointerException("session");
		}
		// The name is fixed with no key, so every call of this method uses the same string.
		if (isOkToCallFunction("EncounterAccessorClient.findPrescriptionsByPatient", callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						// Unlike most methods here, this one forwards the session to the server
						// call.
						final ReturnObject returnObject = instance.accessor.findPrescriptions(patientNameOrRecordNumber,
								drugName, noLimit, session);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded("EncounterAccessorClient.findPrescriptionsByPatient", callback);
					}
					return callback;
				}
			};
		}
	}// findPrescriptionsByPatient()

	/**
	 * Finds the medications for a specific patient.
	 *
	 * @param session the session
	 * @param callback the callback
	 * @param patientId the patient id
	 * @throws Exception the exception
	 */
	public void findMedicationsByPatient(final XSession session, final ICallback callback, final int patientId)
			throws Exception {
		// A null session throws to the caller. The call itself runs on the calling thread, and the
		// response is delivered before this method returns.
		if (session == null) {
			throw new NullPointerException("session");
		}
		// There is no separator: patientId 42 gives
		// "EncounterAccessorClient.findMedicationsByPatient42".
		final String function = new StringBuilder("EncounterAccessorClient.findMedicationsByPatient").append(patientId)
				.toString();
		if (isOkToCallFunction(function, callback)) {
			try {
				final ReturnObject returnObject = instance.accessor.findMedicationsByPatient(patientId);
				callback.response(returnObject);
			} catch (final Exception e) {
				callback.exception(e);
				logger.log(Level.SEVERE, "Erreur", e);
			} finally {
				functionCallEnded(function, callback);
			}
		}
	}// findMedicationsByPatient()

	/**
	 * Finds the patients to whom the drug was prescribed ASYNC.
	 *
	 * @param session                   the session
	 * @param callback                  the callback
	 * @param patientNameOrRecordNumber the patient name or record number
	 * @param drugName                  the drug name
	 * @param noLimit                   the no limit
	 * @throws Exception the exception
	 */
	public void findPatientsByDrugName(final XSession session, final ICallback callback,
			final String patientNameOrRecordNumber, final String drugName, final boolean noLimit)
			throws Exception {
		if (session == null) {
			throw new NullPointerException("session");
		}
		if (isOkToCallFunction("EncounterAccessorClient.findPatientsByDrugName", callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						// The session is forwarded to the server call. This goes through
						// instance.accessor.
						final ReturnObject returnObject = instance.accessor.findPatientsByDrugName(
								patientNameOrRecordNumber, drugName, noLimit, session);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded("EncounterAccessorClient.findPatientsByDrugName", callback);
					}
					return callback;
				}
			};
		}
	}// findPatientsByDrugName()

	/**
	 * Finds the prescription groups.
	 *
	 * @param session  the session
	 * @param callback the callback
	 * @throws Exception the exception
	 */
	public void findPrescriptionGroups(final XSession session, final ICallback callback) throws Exception {
		// Both session and callback are required. A null for either throws NullPointerException to
		// the caller before the server is contacted.
		if (session == null) {
			throw new NullPointerException("session");
		}
		if (callback == null) {
			throw new NullPointerException("callback");
		}
		if (isOkToCallFunction("EncounterAccessorClient.findPatientsByDrugName", callback)) {
			try {
				// This runs on the calling thread, through instance.accessor.
				final ReturnObject returnObject = instance.accessor.findPrescriptionGroups();
				callback.response(returnObject);
			} catch (final Exception e) {
				callback.exception(e);
				logger.log(Level.SEVERE, "Erreur", e);
			} finally {
				functionCallEnded("EncounterAccessorClient.findPatientsByDrugName", callback);
			}
		}
	}// findPrescriptionGroups()

	/**
	 * Find custom measure by patient.
	 *
	 * @param session    the session
	 * @param patientId  the patient id
	 * @param onlyActive the only active
	 * @return the return object
	 */
	public ReturnObject findCustomMeasureByPatientSync(final XSession session, final int patientId,
			final boolean onlyActive) {
		if (isOkToCallFunction("EncounterAccessorClient.findCustomMeasureByPatient")) {
			try {
				return accessor.findCustomMeasureByPatient(patientId, onlyActive);
			} catch (final Exception e) {
				logger.log(Level.SEVERE, "Erreur", e);
			} finally {
				functionCallEnded("EncounterAccessorClient.findCustomMeasureByPatient");
			}
		}
		return null;
	}

	/**
	 * Find custom measures by patient.
	 * 
	 * @param session session
	 * @param callback callback
	 * @param patientId patientID
	 * @param onlyActive onlyActive
	 */
	public void findCustomMeasuresByPatient(final XSession session, final Callback callback, final Integer patientId,
			final boolean onlyActive) {
		// String concatenation: patientId 42 gives
		// "EncounterAccessorClient.findCustomMeasuresByPatient42", and a null patientId gives a
		// name ending in "null".
		final String function = "EncounterAccessorClient.findCustomMeasuresByPatient" + patientId;
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						// This uses the same server method as findCustomMeasureByPatientSync, but
						// through instance.accessor.
						final ReturnObject returnObject = instance.accessor.findCustomMeasureByPatient(patientId,
								onlyActive);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						// The message includes the toString of the session and the callback. It is
						// formatted only when a call fails.
						logger.log(Level.SEVERE, String.format("Error in %s call. {session=%s, callback=%s, patientId=%s}",
								function, session, callback, patientId), e);
					} finally {
						functionCallEnded(function, callback);
					}

					return callback;
				}
			};
		}
	}

	/**
	 * Find follow up.
	 *
	 * @param session  the session
	 * @param callback the callback
	 */
	public void findFollowUp(final XSession session, final Callback callback) {
		// This runs on the calling thread with a fixed name. The response is delivered before this
		// method returns.
		if (isOkToCallFunction("EncounterAccessorClient.findFollowUp", callback)) {
			try {
				final ReturnObject returnObject = instance.accessor.findFollowUp();
				callback.response(returnObject);
			} catch (final Exception e) {
				callback.exception(e);
				// The message names the function, the session and the callback by their toString.
				logger.log(Level.SEVERE, String.format("Error in %s call. {session=%s, callback=%s}",
						"EncounterAccessorClient.findFollowUp", session, callback), e);
			} finally {
				functionCallEnded("EncounterAccessorClient.findFollowUp", callback);
			}
		}
	}

	/**
	 * Finds the lab type names.
	 *
	 * @param session the session
	 * @param callback the callback
	 */
	public void findLabTypeNames(final XSession session, final Callback callback) {
		// This runs on the calling thread with a fixed name. The response is delivered before this
		// method returns.
		if (isOkToCallFunction("EncounterAccessorClient.findLabTypeNames", callback)) {
			try {
				final ReturnObject returnObject = instance.accessor.findLabTypeNames();
				callback.response(returnObject);
			} catch (final Exception e) {
				callback.exception(e);
				logger.log(Level.SEVERE,
						String.format("Error in %s call. {session=%s, callback=%s}",
								"EncounterAccessorClient.findLabTypeNames", session, callback),
						e);
			} finally {
				functionCallEnded("EncounterAccessorClient.findLabTypeNames", callback);
			}
		}
	}

}// class EncounterAccessorClient
