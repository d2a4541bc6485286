/*
 * Client-side wrapper that forwards patient image requests to an IPatientImageAccessor taken from
 * the application's data accessors, and hands back results through callbacks or return values. One
 * static instance is kept per connection. getInstance rebuilds it when the connection info
 * changes, and otherwise rejects a reused connection that is not accessible. Each request method
 * builds a function key and asks the base class isOkToCallFunction whether to go ahead. It then
 * makes the accessor call and reports functionCallEnded in a finally block, so the end is
 * signalled on both success and failure.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XScanImageContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XScanImageNumberContainer;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.util1.JoinList;

public class PatientImageAccessorClient extends BaseAccessorClient {

	/** The instance. */
	private static PatientImageAccessorClient instance;

	private final IPatientImageAccessor accessor;

	public static PatientImageAccessorClient getInstance() throws CannotConnectToServerException {
		return getInstance(Application.get().getGlobalInstances().getConnectionInfo());
	}

	public static PatientImageAccessorClient getInstance(final IConnectionInfo serverConnectionInfo)
			throws CannotConnectToServerException {
		// Reuse depends on equality of the connection info. A null instance or a different
		// connection builds a new client, and that path does no accessibility check; only a reused
		// client is tested with isAccessible.
		if (instance == null || !instance.getConnectionInfo().equals(serverConnectionInfo)) {
			instance = new PatientImageAccessorClient(serverConnectionInfo);
		} else if (serverConnectionInfo.isAccessible() == false) {
			final CannotConnectToServerException connectionException = new CannotConnectToServerException(serverConnectionInfo);
			logger.throwing(instance.getClass().getName(), "getInstance", connectionException); //$NON-NLS-1$
			throw connectionException;
		}

		return instance;
	}

	private PatientImageAccessorClient(final IConnectionInfo connectionInfo) throws CannotConnectToServerException {
		super(connectionInfo);
		try {
			// Any failure while fetching the accessor is wrapped in
			// CannotConnectToServerException, so callers of getInstance see a single exception
			// type.
			accessor = Application.get().getDataAccessors().getPatientImageAccessor();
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
	protected IPatientImageAccessor getAccessor() {
		return accessor;
	}

	/**
	 * Finds the base patient image.
	 *
	 * @param uniqueKey the unique key
	 * @param session the session
	 * @param callback the callback
	 * @param scanImageContainer the scan image container
	 */
	public void findBasePatientImage(final int uniqueKey,
			final XSession session, final ICallback callback,
			final XScanImageContainer scanImageContainer) {
		// The key embeds uniqueKey, so uniqueKey 5 gives
		// PatientImageAccessorClient.findBasePatientImage5, and requests with different keys are
		// gated separately.
		final String function = "PatientImageAccessorClient.findBasePatientImage" + uniqueKey;
		if (isOkToCallFunction(function, callback)){
			// The accessor call is placed in a DoThread's run instead of being made here. The
			// result reaches the caller only through callback.response, or callback.exception on
			// failure.
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						callback.response(instance.accessor.findBasePatientImage(scanImageContainer));
					} catch (final Exception e) {
						callback.exception(e);
						Log.severe("Erreur", e);
					} finally {
						// This key is rebuilt from the same parts as function, so the end is
						// reported under the key that was checked.
						functionCallEnded("PatientImageAccessorClient.findBasePatientImage" + uniqueKey, callback);
					}
					return callback;
				}
			};
		}
	}

	/**
	 * Gets the number for the given container, asynchronously.
	 *
	 * @param uniqueKey the unique key
	 * @param session the session
	 * @param container the number container
	 * @param callback the callback
	 */
	public void getNumber(final int uniqueKey, final XSession session,
			final XScanImageNumberContainer container,
			final ICallback callback) {
		// The Async suffix keeps this key apart from the blocking overload: uniqueKey 7 gives
		// getNumberAsync7 here and getNumber7 there.
		final String function = "PatientImageAccessorClient.getNumberAsync" + uniqueKey;
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						callback.response(instance.accessor.getNumber(container));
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
	 * Blocking variant that returns null in three cases: the call is not allowed, the accessor
	 * returns null, or the wrapped object is not an XScanImageNumberContainer. Accessor exceptions
	 * are logged and rethrown after functionCallEnded runs.
	 */
	public XScanImageNumberContainer getNumber(final int uniqueKey, final XSession session,
			final XScanImageNumberContainer container) throws Exception {
		XScanImageNumberContainer number = null;
		final String function = "PatientImageAccessorClient.getNumber" + uniqueKey;
		if (isOkToCallFunction(function)) {
			try {
				final ReturnObject returnObject = instance.accessor.getNumber(container);
				if (returnObject != null) {
					if (returnObject.getObj() instanceof XScanImageNumberContainer) {
						number = (XScanImageNumberContainer)returnObject.getObj();
					}
				}
			} catch (final Exception e) {
				Log.severe("Erreur", e);
				throw e;
			} finally {
				functionCallEnded(function);
			}
		}
		return number;
	}

	/**
	 * Does the same work as getPatientImageAndSetSeenStatus, but on the caller's thread. It uses
	 * the same function key, so for one uniqueKey both variants pass through one gate, and
	 * callback.response has already run when this method returns.
	 */
	public void getPatientImageAndSetSeenStatusNoThread(final int uniqueKey, final XSession session,final ICallback callback, final int idPatientImage) {
		final String function = "PatientImageAccessorClient.getPatientImageAndSetSeenStatus" + uniqueKey;
		if( isOkToCallFunction(function,callback) ) {
			try {
				callback.response(instance.accessor.getPatientImageAndSetSeenStatus(idPatientImage,true));
			} catch( final Exception ex ) {
				callback.exception(ex);
				Log.severe("Erreur",ex);
			} finally {
				functionCallEnded("PatientImageAccessorClient.getPatientImageAndSetSeenStatus" + uniqueKey,callback);
			}
		}
	}

	public void getPatientImageAndSetSeenStatus(final int uniqueKey, final XSession session,final ICallback callback, final int idPatientImage) {
		final String function = "PatientImageAccessorClient.getPatientImageAndSetSeenStatus" + uniqueKey;
		if( isOkToCallFunction(function,callback) ) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						callback.response(instance.accessor.getPatientImageAndSetSeenStatus(idPatientImage,true));
					} catch( final Exception ex ) {
						callback.exception(ex);
						Log.severe("Erreur",ex);
					} finally {
						functionCallEnded("PatientImageAccessorClient.getPatientImageAndSetSeenStatus" + uniqueKey,callback);
					}
					return callback;
				}
			};
		}
	}

	public void setPatientImageProfessionnalEnumSetStatus(final XSession session,final ICallback callback, final int[] ids, final Integer enumSetStatus, final Integer idPatient) {
		// The key is built from the joined ids and the status but not from idPatient, so two calls
		// that differ only in idPatient produce the same key.
		final String function = (new StringBuilder()).append("PatientImageAccessorClient.setPatientImageProfessionnalEnumSetStatus:").append(new JoinList("\'",ids).toString())
														 .append(":").append(enumSetStatus).toString();
		if( isOkToCallFunction(function,callback) ) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						callback.response(instance.accessor.setPatientImageProfessionnalEnumSetStatus(ids, enumSetStatus, idPatient));
					} catch( final Exception ex ) {
						callback.exception(ex);
						Log.severe("Erreur",ex);
					} finally {
						functionCallEnded(function,callback);
					}
					return callback;
				}
			};
		}
	}


	/**
	 * Follows the same pattern as findBasePatientImage, gated by its own prefix plus uniqueKey,
	 * with the result delivered only through the callback.
	 */
	public void findLastUsedBasePatientImage(final int uniqueKey, final XSession session, final ICallback callback,
			final XScanImageContainer scanImageContainer) {
		final String function = "PatientImageAccessorClient.findLastUsedBasePatientImage" + uniqueKey;
		if (isOkToCallFunction(function, callback)){
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						callback.response(instance.accessor.findLastUsedBasePatientImage(scanImageContainer));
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

}
