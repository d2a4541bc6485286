/*
 * Forwards appointment, reservation, recall, messaging and schedule requests to an
 * IAppointmentAccessor taken from the Application's data accessors, and hands results back through
 * callbacks or return values. One client is kept in a static field, and getInstance rebuilds it
 * whenever the requested connection info differs from the stored one. Each public method builds a
 * key string and asks isOkToCallFunction whether the call may go ahead. It then makes the accessor
 * call and calls functionCallEnded with the same key in a finally block, so every permitted call
 * is ended even when the accessor or the callback throws. Some methods run the accessor call
 * inline on the calling thread; others put it in the run method of an anonymous DoThread, whose
 * run returns the callback, or null when there is none.
 */
package ca.ralvivio.ofys.data.dataaccess;

import static java.lang.String.format;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.callback.SaveCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateDeGardeType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateMessageType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentObjects;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecall;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecallSearchCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XSearchPeriodCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateRange;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * 
 * Use {@link BaseAccessorClient#getNextUniqueKey()} to get a unique key to pass
 * to this method. That unique key will allow this Util to make sure only one call is made
 * at a time to a specific method.
 * 
 */
public class AppointmentAccessorClient extends BaseAccessorClient {
	//// statics
	private static AppointmentAccessorClient	instance;

	/**
	 * Takes the connection info from the application's global instances, so callers that do not
	 * manage a connection get the client for the current one.
	 */
	public static AppointmentAccessorClient getInstance() throws CannotConnectToServerException {
		return getInstance(Application.get().getGlobalInstances().getConnectionInfo());
	}

	/**
	 * Returns the shared client for the given connection. A new client is built when none exists
	 * yet or when the stored one's getConnectionInfo is not equal to the argument, and building it
	 * can itself throw CannotConnectToServerException. The isAccessible check runs only when the
	 * existing client is reused, so a freshly built client is returned without that check here.
	 */
	public static AppointmentAccessorClient getInstance(final IConnectionInfo serverConnectionInfo)
																														throws CannotConnectToServerException {
		// Replacing the static field also changes what the DoThread bodies below see, because they
		// read instance.accessor when run executes, not when the method was called.
		if ((instance == null) || !instance.getConnectionInfo().equals(serverConnectionInfo)) {
			instance = new AppointmentAccessorClient(serverConnectionInfo);
		} else if (!serverConnectionInfo.isAccessible()) {
			final CannotConnectToServerException connectionException = new CannotConnectToServerException(serverConnectionInfo);
			logger.throwing(instance.getClass().getName(), "getInstance", connectionException);
			throw connectionException;
		}
		return instance;
	}

	////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////
	//// Variables
	private final IAppointmentAccessor	accessor;

	////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////
	//// Constructors
	private AppointmentAccessorClient(final IConnectionInfo connectionInfo) throws CannotConnectToServerException {
		// The connection info goes to the superclass first; it is this object's getConnectionInfo
		// that later getInstance calls compare against.
		super(connectionInfo);
		try {
			// The accessor is fetched from the application's data accessors, not built from
			// connectionInfo. Any exception while fetching it is wrapped, so construction fails
			// only with CannotConnectToServerException.
			accessor = Application.get().getDataAccessors().getAppointmentAccessor();
		} catch (final Exception e) {
			// The original exception is kept as the cause, and "cinit" is the method name reported
			// to logger.throwing.
			final CannotConnectToServerException connectionException = new CannotConnectToServerException(connectionInfo, e);
			logger.throwing(getClass().getName(), "cinit", connectionException);
			throw connectionException;
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////
	//// Methods
	
	

	public void findTodayAppointmentsByPatient(	final int uniqueKey,
																							final XSession session,
																							final ICallback callback,
																							final int patientId) {
		// The key joins the method name and uniqueKey with no separator. For example, uniqueKey 12
		// gives "AppointmentAccessorClient.findTodayAppointmentsByPatient12", so calls made with
		// different keys are gated separately.
		final String function = "AppointmentAccessorClient.findTodayAppointmentsByPatient" + uniqueKey;
		// If isOkToCallFunction refuses the key, nothing else happens: no DoThread is created and
		// this method gives the callback neither a response nor an exception.
		if (isOkToCallFunction(function, callback)) {
			// The server call is placed in the run method of an anonymous DoThread. This method
			// starts nothing itself, so when run executes is decided by DoThread.
			new DoThread() {

				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject;
						// Only patientId is sent to the server; the session appears only in the
						// error log. The accessor is read through the static instance, not through
						// this object.
						returnObject = instance.accessor.findTodayAppointmentsByPatient(patientId);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE,
											format("Error in %s call. {session=%s, callback=%s, patientId=%s}", function, session, callback,
															patientId),
											e);
					} finally {
						// Placing this in finally ends the key after response or exception has
						// been delivered, including when callback.exception itself throws.
						functionCallEnded(function, callback);
					}
					// The callback is handed back to DoThread as the result of run.
					return callback;
				}
			};
		}
	}

	// Réservation de rendez-vous
	public void getReservedAppointment(	final int uniqueKey,
																			final XSession xSession,
																			final ICallback callback) {
		// uniqueKey only shapes the key: getReservedAppointment takes no parameters, and the
		// session is used only in the log message.
		final String function = "AppointmentAccessorClient.getReservedAppointment" + uniqueKey;
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject;
						// The reply goes to callback.response. If the accessor or response throws,
						// callback.exception gets the error before it is logged.
						returnObject = instance.accessor.getReservedAppointment();
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE,
											format("Error in %s call. {session=%s, callback=%s}", function, xSession, callback),
											e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}

	/**
	 * Runs inline on the calling thread, unlike getReservedAppointment. With one fixed key and no
	 * uniqueKey parameter, every call to this method shares the same gate.
	 */
	public void extendsReservedAppt(final XSession xSession,
																	final ArrayList<Serializable> xObjectToSave,
																	final SaveCallback saveCallback) {
		// null is passed here as the callback, while saveCallback is passed to functionCallEnded
		// below. A refused call gives saveCallback neither response nor exception.
		if (isOkToCallFunction("AppointmentAccessorClient.extendsReservedAppt", null)) {
			try {

				final ReturnObject returnObject;

				// The list is sent to the accessor as given; the session is not part of the
				// request.
				returnObject = instance.accessor.extendsReservedAppt(xObjectToSave);
				saveCallback.response(returnObject);

			} catch (final Exception e) {
				// On failure the error is passed to saveCallback and then logged.
				saveCallback.exception(e);
				logger.log(Level.SEVERE,
									format("Error in %s call. {session=%s}", "AppointmentAccessorClient.extendsReservedAppt",
													xSession),
									e);
			} finally {
				functionCallEnded("AppointmentAccessorClient.extendsReservedAppt", saveCallback);
			}
		}
	}

	public void saveReservedAppt(	final XSession xSession,
																final ArrayList<Serializable> xObjectToSave,
																final SaveCallback saveCallback) {
		// Same single fixed key and same failure handling as extendsReservedAppt: one save at a
		// time, and errors are passed to saveCallback and logged.
		if (isOkToCallFunction("AppointmentAccessorClient.saveReservedAppt", null)) {
			try {

				final ReturnObject returnObject;

				// Because this runs inline, the caller waits for the server save before
				// saveCallback.response is delivered.
				returnObject = instance.accessor.saveReservedAppt(xObjectToSave);
				saveCallback.response(returnObject);

			} catch (final Exception e) {
				saveCallback.exception(e);
				logger.log(Level.SEVERE,
									format("Error in %s call. {session=%s}", "AppointmentAccessorClient.saveReservedAppt",
													xSession),
									e);
			} finally {
				functionCallEnded("AppointmentAccessorClient.saveReservedAppt", saveCallback);
			}
		}
	}

	/**
	 * Has no callback parameter, so the caller learns of neither success nor failure; errors reach
	 * only the log. The gate key is fixed, so every call to this method shares it.
	 */
	public void deleteReservedAppt(	final XSession xSession,
																	final ArrayList<Serializable> xObjectToDelete) {
		if (isOkToCallFunction("AppointmentAccessorClient.deleteReservedAppt", null)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						// Any value returned by deleteReservedAppt is ignored.
						instance.accessor.deleteReservedAppt(xObjectToDelete);
					} catch (final Exception e) {
						logger.log(Level.SEVERE,
											format("Error in %s call. {session=%s}",
															"AppointmentAccessorClient.deleteReservedAppt", xSession),
											e);
					} finally {
						// Ends the same fixed key with a null callback, matching the null given to
						// isOkToCallFunction above.
						functionCallEnded("AppointmentAccessorClient.deleteReservedAppt", null);
					}
					// run returns null because there is no callback to hand back.
					return null;
				}
			};

		}
	}

	/**
	 * Blocking variant that returns the server's ReturnObject directly. Accessor exceptions
	 * propagate to the caller after the key is ended. null is returned only when
	 * isOkToCallFunction refuses the key, meaning no request was sent.
	 */
	public ReturnObject sendEmails(	final XSession xSession,
																	final int id,
																	final HashMap<String, Map<String, Serializable>> xInformationMap)
																																		throws Exception {
		// A dot separates the name from the id here. For example, id 3 gives
		// "AppointmentAccessorClient.sendEmails.3", and both sendEmails overloads build this same
		// key for the same id, so they share one gate.
		final String function = new StringBuilder().append("AppointmentAccessorClient.sendEmails.")
																							 .append(id)
																							 .toString();
		if (isOkToCallFunction(function, null)) {
			try {
				final ReturnObject returnObject;

				// Only xInformationMap is sent; the session is not used anywhere in this method.
				// The call goes through this client's own accessor field rather than the static
				// instance.
				returnObject = accessor.sendEmails(xInformationMap);

				return returnObject;
			} catch (final Exception e) {
				throw e;
			} finally {
				functionCallEnded(function, null);
			}
		}
		return null;

	}

	/**
	 * Same as the other sendEmails, but it also hands the result to callback.response before
	 * returning it. Exceptions are not given to callback.exception; they propagate. The callback
	 * is not touched when the key is refused.
	 */
	public ReturnObject sendEmails(	final XSession xSession,
																	final int id,
																	final HashMap<String, Map<String, Serializable>> xInformationMap,
																	final ICallback callback) throws Exception {
		final String function = new StringBuilder().append("AppointmentAccessorClient.sendEmails.")
																							 .append(id)
																							 .toString();
		if (isOkToCallFunction(function, null)) {
			try {
				final ReturnObject returnObject;

				returnObject = accessor.sendEmails(xInformationMap);

				// If callback.response throws, that exception leaves the method and the
				// ReturnObject is not returned, though the key is still ended.
				callback.response(returnObject);

				return returnObject;
			} catch (final Exception e) {
				throw e;
			} finally {
				functionCallEnded(function, null);
			}

		}
		return null;

	}

	/**
	 * Blocking text-message send under one fixed key with no id, so all callers share one gate.
	 * Returns null when refused, and rethrows accessor failures after ending the key.
	 */
	public ReturnObject sendTexto(final XSession xSession, final HashMap<String, Serializable> xInformationMap)
																																						throws Exception {
		if (isOkToCallFunction("AppointmentAccessorClient.sendTexto", null)) {

			try {
				final ReturnObject returnObject;
				returnObject = accessor.sendTexto(xInformationMap);
				return returnObject;
			} catch (final Exception e) {
				throw e;
			} finally {
				functionCallEnded("AppointmentAccessorClient.sendTexto", null);
			}
		}
		return null;
	}

	/**
	 * Takes a callback but runs inline, so response or exception is delivered before this method
	 * returns.
	 */
	public void getProfessionalsWithSchedule(	final int id,
																						final XSession xSession,
																						final LocalDate startDate,
																						final ICallback callback) {
		// For example, id 5 gives "AppointmentAccessorClient.getProfessionalsWithSchedule5".
		final String function = new StringBuilder().append("AppointmentAccessorClient.getProfessionalsWithSchedule")
																							 .append(id)
																							 .toString();
		if (isOkToCallFunction(function, callback)) {
			try {
				final ReturnObject returnObject;

				// Uses this client's accessor field rather than the static instance. startDate is
				// the only value sent.
				returnObject = accessor.getProfessionalsWithSchedule(startDate);
				callback.response(returnObject);
			} catch (final Exception e) {
				callback.exception(e);
				logger.log(Level.SEVERE,
									format("Error in %s call. {session=%s, callback=%s, startDate=%s}", function, xSession,
													callback, startDate),
									e);
			} finally {
				functionCallEnded(function, callback);
			}
		}
	}

	/**
	 * The key takes id with no separator. The server call runs in a DoThread and the result goes
	 * to the callback.
	 */
	public void findFutureAppointmentsByPatient(final int id, final XSession xSession, final ICallback callback,
																							final int patientId) {
		final String function = new StringBuilder().append("AppointmentAccessorClient.findFutureAppointmentsByPatient")
																							 .append(id)
																							 .toString();
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject;
						// The second and third arguments of findFutureAppointmentsByPatient are
						// always null from this client; callers cannot supply them.
						returnObject = instance.accessor.findFutureAppointmentsByPatient(patientId, null, null);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE,
											format("Error in %s call. {session=%s, callback=%s, patientId=%s}", function, xSession,
															callback, patientId),
											e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}

	/**
	 * Inline counterpart of findFutureAppointmentsByPatient. It builds the identical key string
	 * from id, so for a given id the two variants share one gate.
	 */
	public void findFutureAppointmentsByPatientSync(final int id, final XSession xSession, final ICallback callback,
																		final int patientId) {
		final String function = new StringBuilder().append("AppointmentAccessorClient.findFutureAppointmentsByPatient")
																							 .append(id)
																							 .toString();
		if (isOkToCallFunction(function, callback)) {
			try {
				final ReturnObject returnObject;
				returnObject = instance.accessor.findFutureAppointmentsByPatient(patientId, null, null);
				callback.response(returnObject);
			} catch (final Exception e) {
				callback.exception(e);
				logger.log(Level.SEVERE,
									format("Error in %s call. {session=%s, callback=%s, patientId=%s}", function, xSession,
													callback, patientId),
									e);
			} finally {
				functionCallEnded(function, callback);
			}
		}
	}

	/**
	 * The key uses uniqueKey with no separator, and the accessor's second argument is always null
	 * here.
	 */
	public void findFutureFamillyAppointmentsByPatient(	final int uniqueKey,
																											final XSession session,
																											final ICallback callback,
																											final int patientId) {
		final String function = "AppointmentAccessorClient.findFutureFamillyAppointmentsByPatient" + uniqueKey;
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject;
						returnObject = instance.accessor.findFutureFamillyAppointmentsByPatient(patientId, null);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE,
											format("Error in %s call. {session=%s, callback=%s, patientId=%s}", function, session, callback,
															patientId),
											e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}

	/**
	 * Same shape as findFutureAppointmentsByPatient, with null for the accessor's two extra
	 * arguments; the callback receives the past-appointment reply.
	 */
	public void findPastAppointmentsByPatient(final int id, final XSession xSession, final ICallback callback,
																						final int patientId) {
		final String function = new StringBuilder().append("AppointmentAccessorClient.findPastAppointmentsByPatient")
																							 .append(id)
																							 .toString();
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject;
						returnObject = instance.accessor.findPastAppointmentsByPatient(patientId, null, null);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE,
											format("Error in %s call. {session=%s, callback=%s, patientId=%s}", function, xSession,
															callback, patientId),
											e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}

	/**
	 * The appointment id and the XPatientStatus are passed through unchanged; the session is used
	 * only for logging. Keys are per uniqueKey, so status changes made under different keys are
	 * gated separately.
	 */
	public void setPatientStatus(	final int uniqueKey,
																final XSession xSession,
																final int appointmentId,
																final XPatientStatus ptStatusId,
																final ICallback callback) {
		final String function = "AppointmentAccessorClient.setPatientStatus" + uniqueKey;
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject;
						returnObject = instance.accessor.setPatientStatus(appointmentId, ptStatusId);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE,
											format("Error in %s call. {session=%s, appointmentId=%s}", function, xSession, appointmentId),
											e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}

	/**
	 * Sends only the appointment id. The reply or the error goes to the callback from within
	 * DoThread.run, and the key is ended afterwards.
	 */
	public void setPatientArrived(final int uniqueKey, final XSession xSession, final int appointmentId,
																final ICallback callback) {
		final String function = "AppointmentAccessorClient.setPatientArrived" + uniqueKey;
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject;
						returnObject = instance.accessor.setPatientArrived(appointmentId);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE,
											format("Error in %s call. {session=%s, appointmentId=%s}", function, xSession, appointmentId),
											e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}

	/**
	 * Same pattern as setPatientArrived, calling setPatientSeen with the appointment id.
	 */
	public void setPatientSeen(	final int uniqueKey,
															final XSession xSession,
															final int appointmentId,
															final ICallback callback) {
		final String function = "AppointmentAccessorClient.setPatientSeen" + uniqueKey;
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject;
						returnObject = instance.accessor.setPatientSeen(appointmentId);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE,
											format("Error in %s call. {session=%s, appointmentId=%s}", function, xSession, appointmentId),
											e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}

	/**
	 * Runs inline despite taking a callback. The given appointmentObjects are sent to
	 * getAppointmentObjects, and the reply goes to callback.response.
	 */
	public void refreshFromServerSync(final int uniqueKey,
																		final ICallback callback,
																		final XSession session,
																		final XAppointmentObjects appointmentObjects) {
		// The key prefix lacks "Sync"; for example, uniqueKey 4 gives
		// "AppointmentAccessorClient.refreshFromServer4".
		final String function = "AppointmentAccessorClient.refreshFromServer" + uniqueKey;
		if (isOkToCallFunction(function, callback)) {
			try {
				final ReturnObject returnObject;
				returnObject = instance.accessor.getAppointmentObjects(appointmentObjects);
				callback.response(returnObject);
			} catch (final Exception e) {
				callback.exception(e);
				logger.log(Level.SEVERE,
									format("Error in %s call. {session=%s, appointmentId=%s}", function, session, appointmentObjects),
									e);
			} finally {
				functionCallEnded(function, callback);
			}
		}
	}

	/**
	 * Gets the complete appointment dates of the given period and professionals from the server and calls
	 * {@link ICallback#response(ReturnObject)} with the server call result.
	 * 
	 * @param session
	 *          {@link XSession} object required if <code>null</code> the nothing will be done, the callback's
	 *          {@link ICallback#response(ReturnObject)} function won't be called.
	 * @param callback
	 *          callback to call after the getAppointmentCompleteDateContainer function of the
	 *          AppointmentAccessor has been called.
	 * @see ICallback
	 */
	@SuppressWarnings("boxing")
	public void synchronizedGetCompleteAppointmentDatasFromServer(final XSession session, final ICallback callback,
																																final LocalDate fromDate,
																																final LocalDate endDate,
																																final List<Integer> professionalIds) {
		// The key suffix comes from getNextUniqueKey on every call instead of from the caller, so
		// repeated calls are not gated against one another by a shared key.
		final String function = new StringBuilder().append("AppointmentAccessorClient.synchronizedGetCompleteAppointmentDatas")
																							 .append(getNextUniqueKey())
																							 .toString();
		if (isOkToCallFunction(function, callback)) {
			try {
				// When session is null, the server is not called and the callback gets nothing,
				// but the finally block still ends the key.
				if (session != null) {
					final ReturnObject returnObject = accessor.getAppointmentCompleteDateContainer(fromDate, endDate,
																																												 professionalIds);
					callback.response(returnObject);
				}
			} catch (final Exception e) {
				callback.exception(e);
				logger.log(Level.SEVERE,
									format("Error in %s call. {session=%s, callback=%s, startDate=%s, endDate=%s, professionalIds=%s}",
													function, session, callback, fromDate, endDate, professionalIds),
									e);
			} finally {
				functionCallEnded(function, callback);
			}
		}
	}

	/**
	 * Fixed key with no id, so all callers share one gate. It runs inline and calls
	 * getAppointmentAppointmentDatesDeGarde for the single date. The log label
	 * dateIntervalsByProfessionnals here holds that date.
	 */
	public void getBaseAppointmentDatesDeGarde(final XSession session, final ICallback callback,
																						 final LocalDate date) {
		if (isOkToCallFunction("AppointmentAccessorClient.getAppointmentAppointmentDatesDeGarde", callback)) {
			try {
				final ReturnObject returnObject = accessor.getAppointmentAppointmentDatesDeGarde(date);
				callback.response(returnObject);
			} catch (final Exception e) {
				callback.exception(e);
				logger.log(Level.SEVERE,
									format("Error in %s call. {session=%s, callback=%s, dateIntervalsByProfessionnals=%s}",
													"AppointmentAccessorClient.getAppointmentAppointmentDatesDeGarde", session, callback,
													date),
									e);
			} finally {
				functionCallEnded("AppointmentAccessorClient.getAppointmentAppointmentDatesDeGarde", callback);
			}
		}
	}

	/**
	 * Inline request for base appointment dates from startDate to endDate for the listed
	 * professionals. The key is built from id.
	 */
	public void synchronizedGetBaseAppointmentDatesFromServer(final int id, final XSession session,
																														final ICallback callback,
																														final LocalDate startDate,
																														final LocalDate endDate,
																														final List<Integer> professionalIds) {
		final String function = new StringBuilder().append("AppointmentAccessorClient.synchronizedGetBaseAppointmentDatesFromServer")
																							 .append(id)
																							 .toString();
		if (isOkToCallFunction(function, callback)) {
			try {
				final ReturnObject returnObject = accessor.getAppointmentBaseAppointmentDates(startDate, endDate,
																																											professionalIds);
				callback.response(returnObject);
			} catch (final Exception e) {
				callback.exception(e);
				logger.log(Level.SEVERE,
									format("Error in %s call. {session=%s, callback=%s, startDate=%s, endDate=%s, professionalIds=%s}",
													function, session, callback, startDate, endDate, professionalIds),
									e);
			} finally {
				functionCallEnded(function, callback);
			}
		}
	}

	/**
	 * Sends a map from professional id to LocalDateRange, so each professional carries its own
	 * interval. synchronizedGetBaseAppointmentDatesFromServer, by contrast, applies one start and
	 * end to every listed id.
	 */
	public void getBaseAppointmentDates2(	final int id,
																				final XSession session,
																				final ICallback callback,
																				final HashMap<Integer, LocalDateRange> dateIntervalsByProfessionnals) {
		final String function = new StringBuilder().append("AppointmentAccessorClient.getBaseAppointmentDates2")
																							 .append(id)
																							 .toString();
		if (isOkToCallFunction(function, callback)) {
			try {
				final ReturnObject returnObject = accessor.getAppointmentBaseAppointmentDates2(dateIntervalsByProfessionnals);
				callback.response(returnObject);
			} catch (final Exception e) {
				callback.exception(e);
				logger.log(Level.SEVERE,
									format("Error in %s call. {session=%s, callback=%s, dateIntervalsByProfessionnals=%s}", function,
													session, callback, dateIntervalsByProfessionnals),
									e);
			} finally {
				functionCallEnded(function, callback);
			}
		}
	}

	/**
	 * Inline request that calls getAppointmentAppointmentDates rather than the base-dates method,
	 * with one start and end for all professionalIds.
	 */
	@SuppressWarnings("boxing")
	public void synchronizedGetAppointmentDatesFromServer(	final int id,
																												 final XSession session,
																												 final ICallback callback,
																												 final LocalDate start,
																												 final LocalDate end,
																												 final List<Integer> professionalIds) {
		final String function = new StringBuilder().append("AppointmentAccessorClient.synchronizedGetAppointmentDatesFromServer")
																							 .append(id)
																							 .toString();
		if (isOkToCallFunction(function, callback)) {
			try {
				final ReturnObject returnObject = accessor.getAppointmentAppointmentDates(start, end, professionalIds);
				callback.response(returnObject);
			} catch (final Exception e) {
				callback.exception(e);
				logger.log(Level.SEVERE,
									format("Error in %s call. {session=%s, callback=%s, startDate=%s, endDate=%s, professionalIds=%s}",
													function, session, callback, start, end, professionalIds),
									e);
			} finally {
				functionCallEnded(function, callback);
			}
		}
	}

	/**
	 * Saves the given objects to the server in the calling thread and then calls
	 * {@link ICallback#response(ReturnObject)} with the server call result.
	 * 
	 * @param id
	 *          unique id of the call.
	 * @param session
	 *          session object, used for logging.
	 * @param callback
	 *          callback object to which the response will be sent.
	 * @param objectsToSave
	 *          objects to save.
	 * @see ICallback
	 * @see #asynchronizedSave(int, XSession, SaveCallback, boolean, Serializable)
	 */
	public void synchronizedSave(	final int id,
																final XSession session,
																final SaveCallback callback,
																final boolean askQuestion,
																final Serializable objectsToSave) {
		// The key name mentions AppointmentDateContainer, but any Serializable is accepted. For
		// example, id 9 gives
		// "AppointmentAccessorClient.synchronizedSaveAppointmentDateContainer9", which differs
		// from the asynchronous key, so a synchronous and an asynchronous save with the same id
		// are gated separately.
		final String function = new StringBuilder().append("AppointmentAccessorClient.synchronizedSaveAppointmentDateContainer")
																							 .append(id)
																							 .toString();
		if (isOkToCallFunction(function, callback)) {
			try {
				// This client and the object are set on the callback before the save, so both are
				// already in place when response or exception is delivered.
				callback.setAccessorClient(this);
				callback.setDataObject(objectsToSave);
				// askQuestion is forwarded unchanged to accessor.save together with the object.
				final ReturnObject returnObject = instance.accessor.save(objectsToSave, askQuestion);
				callback.response(returnObject);
			} catch (final Exception e) {
				callback.exception(e);
				logger.log(Level.SEVERE,
									format("Error in %s call. {session=%s, callback=%s, objectsToSave=%s}", function, session, callback,
													objectsToSave),
									e);
			} finally {
				functionCallEnded(function, callback);
			}
		}
	}

	/**
	 * Asynchronously saves the given objects to the server and then calls
	 * {@link ICallback#response(ReturnObject)} with the server call result.
	 * 
	 * @param id
	 *          unique id of the call.
	 * @param session
	 *          session object, used for logging.
	 * @param callback
	 *          callback object to which the response will be sent.
	 * @param objectsToSave
	 *          objects to save.
	 * @see ICallback
	 * @see #synchronizedSave(int, XSession, SaveCallback, boolean, Serializable)
	 */
	public void asynchronizedSave(final int id, final XSession session, final SaveCallback callback,
																final boolean askQuestion,
																final Serializable objectsToSave) {
		// Same save as synchronizedSave, but the work is placed in a DoThread and the key has the
		// "asynchronized" prefix.
		final String function = new StringBuilder().append("AppointmentAccessorClient.asynchronizedSaveAppointmentDateContainer")
																							 .append(id)
																							 .toString();
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						// AppointmentAccessorClient.this names the enclosing client, not the
						// anonymous DoThread. The save itself still goes through the static
						// instance's accessor.
						callback.setAccessorClient(AppointmentAccessorClient.this);
						callback.setDataObject(objectsToSave);
						final ReturnObject returnObject = instance.accessor.save(objectsToSave, askQuestion);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE,
											format("Error in %s call. {session=%s, callback=%s, objectsToSave=%s}", function, session,
															callback, objectsToSave),
											e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}

	/**
	 * Fixed key with no id, so every recall search shares one gate. Errors go to
	 * callBack.exception and to Log.severe, not to the class logger.
	 */
	public void findPatientRecall(final XSession session, final ICallback callBack,
																final XPatientRecallSearchCriteria criteria) {
		if (isOkToCallFunction("AppointmentAccessorClient.findPatientRecall", callBack)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject;
						// Reads this client's accessor through AppointmentAccessorClient.this
						// rather than the static instance.
						returnObject = AppointmentAccessorClient.this.accessor.findPatientRecall(criteria);
						callBack.response(returnObject);
					} catch (final Exception e) {
						callBack.exception(e);
						Log.severe("Erreur", e);
					} finally {
						functionCallEnded("AppointmentAccessorClient.findPatientRecall", callBack);
					}

					return callBack;
				}
			};
		}
	}

	/**
	 * Blocking recall search that returns the list directly. It returns an empty list when the key
	 * is refused, when the server replies with null, or when an exception occurs, which is only
	 * logged.
	 */
	public List<XPatientRecall> findPatientRecallSync(final XSession session,
																										final XPatientRecallSearchCriteria criteria) {

		final String function = "AppointmentAccessorClient.findPatientRecallSync";
		List<XPatientRecall> result = Collections.emptyList();
		// Uses the one-argument isOkToCallFunction and functionCallEnded, since there is no
		// callback to pass.
		if (isOkToCallFunction(function)) {
			try {
				final ReturnObject returnObject;
				returnObject = accessor.findPatientRecall(criteria);
				// A null reply becomes an empty list; otherwise the object from getObj is returned
				// as the result list.
				result = (List<XPatientRecall>) (returnObject == null ? Collections.emptyList() : returnObject.getObj());
			} catch (final Exception e) {
				logger.log(Level.SEVERE,
									format("Error in %s call. {session=%s, criteria=%s}", function, session, criteria),
									e);
			} finally {
				functionCallEnded(function);
			}
		}
		return result;
	}

	/**
	 * Runs inline despite the callback. The id parameter is sent as the patient id, and the fixed
	 * key means all callers share one gate.
	 */
	public void countPatientRecallAndFutureAppointmentSync(final XSession xSession, final ICallback callback,
																												 final int id) {
		final String function = "AppointmentAccessorClient.countPatientRecallAndFutureAppointmentSync";
		if (isOkToCallFunction(function, callback)) {
			try {
				final ReturnObject returnObject = accessor.countPatientRecallAndFutureAppointment(id);

				callback.response(returnObject);

			} catch (final Exception e) {
				callback.exception(e);
				logger.log(Level.SEVERE, format("Error in %s call. {session=%s, callback=%s, patientId=%s}", function, xSession,
																				callback, id),
									 e);
			} finally {
				functionCallEnded(function, callback);
			}
		}

	}

	/**
	 * Same shape as countPatientRecallAndFutureAppointmentSync but calls
	 * suppressPatientRecallAndFutureAppointment, also under a fixed key with the id sent as the
	 * patient id.
	 */
	public void suppressPatientRecallAndFutureAppointment(final XSession xSession, final ICallback callback,
																												final int id) {
		final String function = "AppointmentAccessorClient.suppressPatientRecallAndFutureAppointment";
		if (isOkToCallFunction(function, callback)) {
			try {
				final ReturnObject returnObject = accessor.suppressPatientRecallAndFutureAppointment(id);

				callback.response(returnObject);

			} catch (final Exception e) {
				callback.exception(e);
				logger.log(Level.SEVERE, format("Error in %s call. {session=%s, callback=%s, patientId=%s}", function, xSession,
																				callback, id),
									 e);
			} finally {
				functionCallEnded(function, callback);
			}
		}
	}

	public void changePatientRecallStatus(final int id, final XSession xSession, final ICallback callBack,
																				final int patientRecallId, final XStatus newStatus) {
		// The key is spelled "ApplointmentAccessorClient.changePatientRecallStatus" plus id, while
		// changePatientRecallStatusSync uses "AppointmentAccessorClient". The two are therefore
		// gated under different keys even for the same id.
		if (isOkToCallFunction("ApplointmentAccessorClient.changePatientRecallStatus" + id, callBack)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject;

						returnObject = instance.accessor.changePatientRecallStatus(patientRecallId, newStatus);

						callBack.response(returnObject);

					} catch (final Exception e) {
						callBack.exception(e);
						Log.severe("Erreur", e);
					} finally {
						functionCallEnded("ApplointmentAccessorClient.changePatientRecallStatus" + id, callBack);
					}

					return callBack;
				}
			};
		}
	}

	/**
	 * Blocking variant that returns only the MultiStatus of the reply. A refused call returns
	 * null, and failures are logged via Log.severe and then rethrown after the key is ended.
	 */
	public MultiStatus changePatientRecallStatusSync(final int id, final XSession xSession, final int patientRecallId,
																									 final XStatus newStatus) throws Exception {
		if (isOkToCallFunction("AppointmentAccessorClient.changePatientRecallStatus" + id)) {
			try {
				final ReturnObject returnObject;

				returnObject = instance.accessor.changePatientRecallStatus(patientRecallId, newStatus);
				// Only the status is taken from the reply; any object it carries is not returned.
				return returnObject.getStatus();
			} catch (final Exception e) {
				Log.severe("Erreur", e);
				throw e;
			} finally {
				functionCallEnded("AppointmentAccessorClient.changePatientRecallStatus" + id);
			}
		}
		return null;
	}

	/**
	 * Uses the "ApplointmentAccessorClient" key prefix with id appended. The note string is sent
	 * as given with the recall id.
	 */
	public void setPatientRecallNote(	final int id,
																		final XSession xSession,
																		final ICallback callBack,
																		final int patientRecallId,
																		final String note) {
		if (isOkToCallFunction("ApplointmentAccessorClient.setPatientRecallNote" + id, callBack)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject;

						returnObject = instance.accessor.setPatientRecallNote(patientRecallId, note);

						callBack.response(returnObject);

					} catch (final Exception e) {
						callBack.exception(e);
						Log.severe("Erreur", e);
					} finally {
						functionCallEnded("ApplointmentAccessorClient.setPatientRecallNote" + id, callBack);
					}

					return callBack;
				}
			};
		}
	}

	/**
	 * Has no callback, so results are not reported to the caller and errors are only logged. The
	 * key is fixed and reads "addAppointmentDateMessage", even though the accessor method called
	 * is changeAppointmentDateMessage.
	 */
	public void changeAppointmentDateMessage(	final XSession xSession,
																						final List<LocalDate> xAppointmentDates,
																						final List<Integer> professionnalIds,
																						final String title,
																						final XAppointmentDateMessageType type) {
		if (isOkToCallFunction("AppointmentAccessorClient.addAppointmentDateMessage", null)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						instance.accessor.changeAppointmentDateMessage(xAppointmentDates, professionnalIds, title, type);
					} catch (final Exception e) {
						logger.log(Level.SEVERE,
											format("Error in %s call. {session=%s}", "AppointmentAccessorClient.addAppointmentDateMessage",
															xSession),
											e);
						// Returning from the catch still runs the finally block, so the key is
						// ended on failure too.
						return null;
					} finally {
						functionCallEnded("AppointmentAccessorClient.addAppointmentDateMessage", null);
					}
					return null;
				}
			};
		}
	}

	/**
	 * Shares the key "AppointmentAccessorClient.addAppointmentDateDeGardeType" with
	 * changeAppointmentDateDeGardeType, so the plural and singular calls are gated together. null
	 * is given to isOkToCallFunction and functionCallEnded even though a callback exists, so a
	 * refused call leaves the callback untouched.
	 */
	public void changeAppointmentDateDeGardeTypes(final XSession session,
																								final List<LocalDate> xAppointmentDates,
																								final List<Integer> professionnals,
																								final List<XAppointmentDateDeGardeType> xAppointmentDeGardeTypes,
																								final ICallback callback) {
		if (isOkToCallFunction("AppointmentAccessorClient.addAppointmentDateDeGardeType", null)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject;
						returnObject = instance.accessor.changeAppointmentDateDeGardeTypes(xAppointmentDates, professionnals,
																																											 xAppointmentDeGardeTypes);
						// The callback is given the response. On failure it gets the exception and
						// the error is logged.
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE,
											format("Error in %s call. {session=%s}", "AppointmentAccessorClient.addAppointmentDateDeGardeType",
															session),
											e);
						return null;
					} finally {
						functionCallEnded("AppointmentAccessorClient.addAppointmentDateDeGardeType", null);
					}
					return null;
				}
			};
		}
	}

	/**
	 * Applies one XAppointmentDateDeGardeType to all the given dates and professionals, instead of
	 * a list of types, under the same key as the plural variant.
	 */
	public void changeAppointmentDateDeGardeType(	final XSession session,
																								final List<LocalDate> xAppointmentDates,
																								final List<Integer> professionnals,
																								final XAppointmentDateDeGardeType xAppointmentDeGardeType,
																								final ICallback callback) {
		if (isOkToCallFunction("AppointmentAccessorClient.addAppointmentDateDeGardeType", null)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject;
						returnObject = instance.accessor.changeAppointmentDateDeGardeType(xAppointmentDates, professionnals,
																																											xAppointmentDeGardeType);
						// As in the plural variant, exceptions are passed to the callback and
						// logged.
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE,
											format("Error in %s call. {session=%s}", "AppointmentAccessorClient.addAppointmentDateDeGardeType",
															session),
											e);
						return null;
					} finally {
						functionCallEnded("AppointmentAccessorClient.addAppointmentDateDeGardeType", null);
					}
					return null;
				}
			};
		}
	}

	/**
	 * Returns this client's own accessor field, not instance.accessor; the two can differ once
	 * getInstance has replaced the static instance.
	 */
	@Override
	protected IAppointmentAccessor getAccessor() {
		return accessor;
	}

	/**
	 * The whole criteria object is sent, and the key is built from id. The error log prints the
	 * criteria under the patientId label.
	 */
	public void findAvailableAppointmentSpaces(final XSearchPeriodCriteria criteria, final int id, final XSession session,
																						 final ICallback callback) {
		final String function = new StringBuilder().append("AppointmentAccessorClient.findAvailableAppointmentSpaces")
																							 .append(id)
																							 .toString();
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject;
						returnObject = instance.accessor.findAvailableAppointmentSpaces(criteria);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE,
											format("Error in %s call. {session=%s, callback=%s, patientId=%s}", function, session, callback,
															criteria),
											e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}

	public void getPatientRecall(	final int id,
																final XSession session,
																final ICallback callback,
																final int recallId,
																final boolean acceptObsolete) {
		final String function = new StringBuilder().append("AppointmentAccessorClient.getPatientRecall")
																							 .append(id)
																							 .toString();
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject;
						// acceptObsolete is forwarded with the recall id; what counts as obsolete
						// is decided by the accessor.
						returnObject = instance.accessor.getPatientRecall(recallId, acceptObsolete);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE,
											format("Error in %s call. {session=%s, callback=%s, idRecall=%s}", function, session, callback,
															recallId),
											e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}

}
