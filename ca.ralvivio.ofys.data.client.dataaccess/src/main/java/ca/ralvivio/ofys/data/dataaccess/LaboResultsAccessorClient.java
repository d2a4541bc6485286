/*
 * Gives client code one shared entry point to lab-result operations, which it runs on an
 * ILaboResultsAccessor taken from the application's data accessors. A static instance is rebuilt
 * whenever the requested connection info differs from the current one; otherwise getInstance
 * throws if that connection is not accessible. Each operation builds a key string from its name
 * and arguments and asks the inherited isOkToCallFunction whether to proceed. It then runs the
 * accessor call inline or inside a DoThread, hands the result or exception to the callback, and in
 * a finally block calls functionCallEnded with the same key. The sync variants return the result
 * directly instead of going through a callback, and the null-callback overloads of the key calls
 * are used where no callback exists.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.callback.Callback;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XBaseLaboResultsProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalQuery;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XNumberByLaboResultsProfessionnalQuery;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.util1.JoinList;

import java.util.logging.Level;

public class LaboResultsAccessorClient extends BaseAccessorClient {

	//use this instance
	private static LaboResultsAccessorClient instance;

	/**
	 * Use this method to get an instance of this class with the default connection string.
	 * @return an instance of this class
	 * @throws CannotConnectToServerException if an error occurs
	 */
	public static LaboResultsAccessorClient getInstance() throws CannotConnectToServerException {
		// The default connection comes from the application's global instances, so this overload
		// behaves like the other one given that connection.
		IConnectionInfo serverConnectionInfo = Application.get().getGlobalInstances().getConnectionInfo();
		return getInstance(serverConnectionInfo);
	}

	/**
	 * Use this method to get an instance of this class with a specific connection string.
	 * @param serverConnectionInfo
	 * @return an instance of this class
	 * @throws CannotConnectToServerException if an error occurs
	 */
	public static LaboResultsAccessorClient getInstance(IConnectionInfo serverConnectionInfo) throws CannotConnectToServerException {
		// A new client is built on first use or when the connection differs by equals. Switching
		// connections therefore replaces the single shared instance for every caller.
		if (instance == null || (!instance.getConnectionInfo().equals(serverConnectionInfo))) {
			instance = new LaboResultsAccessorClient(serverConnectionInfo);
		} else {
			// Accessibility is checked only when an existing instance is reused; a freshly built
			// instance is returned without this check.
			if (!serverConnectionInfo.isAccessible()) {
				CannotConnectToServerException connectionException = new CannotConnectToServerException(serverConnectionInfo);
				logger.throwing(instance.getClass().getName(), "getInstance", connectionException);
				throw connectionException;
			}
		}

		return instance;
	}

	/**
	 * Assigned once in the constructor and never reassigned, so it keeps the accessor that was
	 * current when this instance was built.
	 */
	private ILaboResultsAccessor accessor;

	@Override
	protected ILaboResultsAccessor getAccessor() {
		return accessor;
	}

	private LaboResultsAccessorClient(IConnectionInfo connectionInfo) throws CannotConnectToServerException {
		super(connectionInfo);
		try {
			// The accessor comes from the application's data accessors, not from connectionInfo.
			// Any failure here is wrapped with its cause, logged under the name "cinit" and
			// rethrown.
			this.accessor = Application.get().getDataAccessors().getLaboResultsAccessor();
		} catch (Exception e) {
			CannotConnectToServerException connectionException = new CannotConnectToServerException(connectionInfo, e);
			logger.throwing(getClass().getName(), "cinit", connectionException);
			throw connectionException;
		}
	}

	public XNumberByLaboResultsProfessionnalQuery getNumberByLaboResultsContainer(XSession session, final XLaboResultsProfessionnalQuery container) throws Exception {
		// The key appends the query's hashCode, so queries with equal hash codes count as the same
		// call. For example, hash 12345 gives
		// "LaboResultsAccessorClient.getNumberByLaboResultsContainer12345".
		String function = "LaboResultsAccessorClient.getNumberByLaboResultsContainer" + container.hashCode();
		if (isOkToCallFunction(function)) {
			try {
				// This goes through the static instance's accessor, not this object's field, so it
				// uses whichever client getInstance built most recently.
				ReturnObject returnObject = instance.accessor.countLaboResultsProfessionnal(container);
				// Returns null when the accessor returns no ReturnObject. Otherwise the payload is
				// cast to XNumberByLaboResultsProfessionnalQuery, and a different type raises
				// ClassCastException.
				return returnObject == null ? null : (XNumberByLaboResultsProfessionnalQuery) returnObject.getObj();
			} catch (Exception e) {
				Log.severe("Erreur", e);
				// The exception is logged and rethrown to the caller; the finally block still
				// releases the key first.
				throw e;
			} finally {
				functionCallEnded(function);
			}
		}

		// Reached when isOkToCallFunction refuses the key, so callers cannot tell a refused call
		// from an empty result.
		return null;
	}


	public void getNumberByLaboResultsContainerAsync(XSession session, final XLaboResultsProfessionnalQuery container,final ICallback callback) throws Exception {
		String function = "LaboResultsAccessorClient.getNumberByLaboResultsContainerAsync" + container.hashCode();
		// The callback is passed along with the key, so the gatekeeping can take the caller into
		// account.
		if (isOkToCallFunction(function, callback) ) {
			// The accessor call lives in run() of this DoThread, and the result reaches the caller
			// only through callback.response or callback.exception.
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						ReturnObject returnObject = instance.accessor.countLaboResultsProfessionnal(container);
						callback.response(returnObject);
					} catch (Exception e) {
						// The callback is told of the failure before the error is logged; either
						// way the finally block ends the call.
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

	public void getYearsOfLaboResults(XSession session, final ICallback callback ,final Integer idPatient, final Integer idProfessionnal) {
		// Rejects a missing patient with an explicit message, because the key below calls
		// idPatient.hashCode().
		if (idPatient == null)
			throw new NullPointerException("patient");
		// A null professional appends the text "null". For example, patient 42 with no
		// professional gives "LaboResultsAccessorClient.getYearsOfLaboResults42null".
		String function = "LaboResultsAccessorClient.getYearsOfLaboResults" + idPatient.hashCode() + (idProfessionnal == null ? null : idProfessionnal.hashCode());
		if (isOkToCallFunction(function, callback) ) {
			new DoThread() {
				@Override
				public ICallback run() {				
					try {
						callback.response(instance.accessor.getYearsOfLaboResults(idPatient, idProfessionnal));
					} catch (Exception e) {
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

	public void findLaboResultsProfessionnal(XSession session, final ICallback callback, final XLaboResultsProfessionnalQuery container) {
		// The key uses the name findBaseLaboResults rather than this method's name, followed by
		// the query's hashCode.
		String function = "LaboResultsAccessorClient.findBaseLaboResults" + container.hashCode();
		if (isOkToCallFunction(function, callback) ) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						callback.response(instance.accessor.findLaboResultsProfessionnal(container));
					} catch (Exception e) {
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

	public void findPartialLaboResultsText(XSession session, final ICallback callback ,final String labNo, final Integer idPatient) {
		// Only labNo goes into the key, so two calls with the same labNo but different patients
		// share one key.
		String function = "LaboResultsAccessorClient.findPartialLaboResultsText" + labNo;
		if (isOkToCallFunction(function, callback) ) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						callback.response(instance.accessor.findPartialLaboResultsText(labNo, idPatient));
					} catch (Exception e) {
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

	public void findLaboResults(XSession session, final ICallback callback ,final XLaboResultsCriteria criteria) {
		// The criteria object is appended through its toString, so the key is only as specific as
		// that string.
		String function = "LaboResultsAccessorClient.findLaboResults" + criteria;
		if (isOkToCallFunction(function, callback) ) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						callback.response(instance.accessor.findLaboResults(criteria));
					} catch (Exception e) {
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

	public void findLaboResultsSync(XSession session, ICallback callback, XLaboResultsCriteria criteria) {
		// Uses the same key as the asynchronous findLaboResults, so a sync and an async call with
		// equal criteria count as the same call. Here the accessor runs on the caller's thread
		// before this method returns.
		String function = "LaboResultsAccessorClient.findLaboResults" + criteria;
		if (isOkToCallFunction(function, callback) ) {
			try {
				callback.response(instance.accessor.findLaboResults(criteria));
			} catch (Exception e) {
				callback.exception(e);					
				Log.severe("Erreur", e);
			} finally {
				functionCallEnded(function, callback);
			}
		}
	}

	public void computePatientCreatinineClearance(XSession session, final ICallback callback ,final int patientId) {
		String function = "LaboResultsAccessorClient.computePatientCreatinineClearance" + patientId;
		if (isOkToCallFunction(function, callback) ) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						callback.response(instance.accessor.computePatientCreatinineClearance(patientId));
					} catch (Exception e) {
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

	public ReturnObject computePatientCreatinineClearanceSync(XSession session, final int patientId) {
		// This key is shared with the asynchronous computePatientCreatinineClearance for the same
		// patient.
		String function = "LaboResultsAccessorClient.computePatientCreatinineClearance" + patientId;
		ReturnObject ro = null;
		if (isOkToCallFunction(function) ) {
			try {					
				// Any exception is logged and swallowed, so the caller only sees null.
				ro = instance.accessor.computePatientCreatinineClearance(patientId);
			} catch (Exception e) {									
				Log.severe("Erreur", e);
			} finally {
				functionCallEnded(function);
			}
		}
		// Null means refused, failed, or a null result from the accessor.
		return ro;
	}

	public void reassignLaboResultsToPatient(XSession session, final ICallback callback ,XBaseLaboResultsProfessionnal laboResultsProfessionnal, final int patientId) {
		// The key joins the result id and patient id with no separator. For example, result 7 and
		// patient 12 give "LaboResultsAccessorClient.reassignLaboResultsToPatient712".
		String function = "LaboResultsAccessorClient.reassignLaboResultsToPatient" + laboResultsProfessionnal.getId() + patientId;
		if (isOkToCallFunction(function, callback) ) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						callback.response(instance.accessor.reassignLaboResultsToPatient(laboResultsProfessionnal.getId(), patientId));
					} catch (Exception e) {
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

	public void getLaboResultsProfessionnal(XSession session, final ICallback callback ,final XBaseLaboResultsProfessionnal laboResultsProfessionnal) {
		// The key has a space before the id. Both getLaboResultsProfessionnal overloads and the
		// NoThread variant build this same key for the same id.
		String function = "LaboResultsAccessorClient.getLaboResultsProfessionnal " + laboResultsProfessionnal.getId();
		if (isOkToCallFunction(function, callback) ) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						// The second argument is always Boolean.FALSE in this class.
						callback.response(instance.accessor.getLaboResultsProfessionnal(laboResultsProfessionnal.getId(), Boolean.FALSE));
					} catch (Exception e) {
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

	public void getLaboResultsProfessionnalByIdText(XSession session, final ICallback callback ,final Integer idText) {
		String function = "LaboResultsAccessorClient.getLaboResultsProfessionnalByIdText " + idText;
		if (isOkToCallFunction(function, callback) ) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						callback.response(instance.accessor.getLaboResultsProfessionnalByIdText(idText));
					} catch (Exception e) {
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

	public void getLaboResultsProfessionnalNoThread(XSession session, final ICallback callback ,XLaboResultsProfessionnal laboResultsProfessionnal)  {
		// This variant runs on the caller's thread, so the callback has been invoked before the
		// method returns.
		String function = "LaboResultsAccessorClient.getLaboResultsProfessionnal " + laboResultsProfessionnal.getId();		
		if (isOkToCallFunction(function, callback) ) {			
			try {
				callback.response(instance.accessor.getLaboResultsProfessionnal(laboResultsProfessionnal.getId(), Boolean.FALSE));
			} catch (Exception e) {
				callback.exception(e);					
				Log.severe("Erreur", e);
			} finally {
				functionCallEnded(function, callback);
			}			
		}		

	}

	public void getLaboResultsProfessionnal(XSession session, final ICallback callback ,final XLaboResultsProfessionnal laboResultsProfessionnal) {
		String function = "LaboResultsAccessorClient.getLaboResultsProfessionnal " + laboResultsProfessionnal.getId();
		if (isOkToCallFunction(function, callback) ) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						callback.response(instance.accessor.getLaboResultsProfessionnal(laboResultsProfessionnal.getId(), Boolean.FALSE));
					} catch (Exception e) {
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
	 * To set the status of a laboResult or the list of the laboResult object identif by ph_labo_results_id.
	 * 
	 * @param session
	 * 			current session 
	 * @param callback
	 * @param ids
	 * 			list of ph_labo_results_id
	 * @param enumSetStatus
	 * 			the new status
	 * @param ph_patient_id
	 * 			the id of the patient
	 */
	public void setLaboResultsProfessionnalEnumSetStatus(XSession session, final ICallback callback ,final int[] ids,final Integer enumSetStatus, final Integer ph_patient_id) {
		// The key holds the ids joined by JoinList and the new status but not ph_patient_id, so
		// the same ids and status for different patients share a key.
		String function = "LaboResultsAccessorClient.setLaboResultsProfessionnalEnumSetStatus" + ":" + new JoinList("'", ids) + ":" + enumSetStatus;
		if (isOkToCallFunction(function, callback) ) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						// The whole id array goes to the accessor in one call, along with the
						// status and patient id.
						callback.response(instance.accessor.setLaboResultsProfessionnalEnumSetStatus(ids, enumSetStatus, ph_patient_id));
					} catch (Exception e) {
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

	public void setLaboResultsProfessionnalStatus(XSession session, final ICallback callback ,final XBaseLaboResultsProfessionnal laboResultsProfessionnal,final XLaboResultsProfessionnalStatus status) {
		// The key concatenates the result id and the status's id field directly, with no
		// separator.
		String function = "LaboResultsAccessorClient.setLaboResultsProfessionnalStatus" + laboResultsProfessionnal.getId() + status.id;
		if (isOkToCallFunction(function, callback) ) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						callback.response(instance.accessor.setLaboResultsProfessionnalStatus(laboResultsProfessionnal.getId(), status.id));
					} catch (Exception e) {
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


	public void getPatientLastSpecificResultsAsync(XSession session, final Callback callback, final Integer idPatient, final String labTypeCode) {
		// Declared final so the anonymous DoThread can use it in its log message.
		final String function = "LaboResultsAccessorClient.getPatientLastSpecificResults" + idPatient + labTypeCode;
		if (isOkToCallFunction(function, callback)) {
			// This method takes the concrete Callback type, while the others take ICallback.
			new BaseAccessorClient.DoThread() {

				@Override
				public ICallback run() {
					try {
						ReturnObject returnObject = instance.accessor.getPatientLastSpecificResults(idPatient, labTypeCode);

						callback.response(returnObject);
					} catch (Exception e) {
						callback.exception(e);
						// Logs through the class logger at SEVERE, with the key, session and
						// patient id in the message.
						logger.log(Level.SEVERE, String.format("Error in %s call. {session=%s, callback=%s, patientId=%s}", function, session, null, idPatient), e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}

	public ReturnObject getPatientLastSpecificResultsSync(XSession session, final Integer idPatient, final String labTypeCode) {
		ReturnObject returnObject = null;
		final String function = "LaboResultsAccessorClient.getPatientLastSpecificResults" + idPatient + labTypeCode;
		// With no callback, null is passed to both the permission check and functionCallEnded.
		if (isOkToCallFunction(function, null)) {
			try {
				returnObject = instance.accessor.getPatientLastSpecificResults(idPatient, labTypeCode);
			} catch (Exception e) {
				logger.log(Level.SEVERE, String.format("Error in %s call. {session=%s, callback=%s, patientId=%s}", function, session, null, idPatient), e);
			} finally {
				functionCallEnded(function, null);
			}
		}
		// Null when the call was refused or failed, because the exception is only logged.
		return returnObject;
	}

}
