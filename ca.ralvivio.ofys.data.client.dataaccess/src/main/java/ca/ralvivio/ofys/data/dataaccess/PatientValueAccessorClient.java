/*
 * Client-side wrapper that reads single patient values through an IPatientValueAccessor, keeping
 * one static instance per connection info. getInstance rebuilds only on a missing or changed
 * connection. Unlike the sibling clients, it does not check isAccessible when reusing the
 * instance. Lookups run on the caller's thread and turn every failure into a logged null.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientValue;
import ca.ralvivio.ofys.ui.library.log.Log;

public class PatientValueAccessorClient extends BaseAccessorClient {

	/** The instance. */
	private static PatientValueAccessorClient instance;

	private final IPatientValueAccessor accessor;

	public static PatientValueAccessorClient getInstance() throws CannotConnectToServerException {
		return getInstance(Application.get().getGlobalInstances().getConnectionInfo());
	}

	public static PatientValueAccessorClient getInstance(final IConnectionInfo serverConnectionInfo)
			throws CannotConnectToServerException {
		if (instance == null || !instance.getConnectionInfo().equals(serverConnectionInfo)) {
			instance = new PatientValueAccessorClient(serverConnectionInfo);
		}

		return instance;
	}

	private PatientValueAccessorClient(final IConnectionInfo connectionInfo) throws CannotConnectToServerException {
		super(connectionInfo);
		try {
			accessor = Application.get().getDataAccessors().getPatientValueAccessor();
		} catch (final Exception e) {
			final CannotConnectToServerException connectionException = new CannotConnectToServerException(connectionInfo,e);
			logger.throwing(getClass().getName(), "cinit", connectionException);
			throw connectionException;
		}
	}

	/**
	 * Gets the patient value by key.
	 * @param session the session
	 * @param key the key
	 * @param idPatientAnchor the patient anchor id
	 * @return the patient value, or null
	 */
	public XPatientValue getPatientValueByKey(final XSession session, final String key, final int idPatientAnchor) {
		// The key is a constant and is not tied to key or idPatientAnchor, so every lookup goes
		// through the same gate.
		final String function = "PatientValueAccessorClient.getPatientValueByKey";
		if (isOkToCallFunction(function)) {
			try {
				final ReturnObject returnObject = instance.accessor.getPatientValue(idPatientAnchor, key);
				// A result of another type makes the cast throw ClassCastException. The catch
				// below logs it and the method returns null. The finally block still reports
				// functionCallEnded after the return value is computed.
				return (XPatientValue) (returnObject == null ? null : returnObject.getObj());
			} catch (final Exception e) {
				Log.severe("Erreur", e);
			} finally {
				functionCallEnded(function);
			}
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient#getAccessor()
	 */
	@Override
	protected IPatientValueAccessor getAccessor() {
		return accessor;
	}

}
