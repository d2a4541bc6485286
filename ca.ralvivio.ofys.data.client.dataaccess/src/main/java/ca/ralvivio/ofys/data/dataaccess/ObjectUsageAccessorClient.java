/*
 * Client wrapper around the object usage accessor that marks a data object as in use or releases
 * it. One cached instance is kept: getInstance reuses it when the connection info is equal and
 * reports itself accessible, and otherwise builds a new one. Both operations key the call on the
 * operation name and uniqueKey, skip the call when isOkToCallFunction refuses it, and report the
 * accessor's result through the callback.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.ui.library.log.Log;

public class ObjectUsageAccessorClient extends BaseAccessorClient {
	
	private static ObjectUsageAccessorClient instance = null;
	
	private final IObjectUsageAccessor accessor;
	
	public static ObjectUsageAccessorClient getInstance() throws CannotConnectToServerException {
		return getInstance(Application.get().getGlobalInstances().getConnectionInfo());
	}
	
	public static ObjectUsageAccessorClient getInstance(final IConnectionInfo serverConnectionInfo) throws CannotConnectToServerException {
		// Unlike the login client, a matching cached instance is checked for accessibility, and
		// CannotConnectToServerException is thrown when the connection is not accessible. A
		// differing or missing instance is simply replaced.
		if (instance != null
				&& instance.getConnectionInfo().equals(serverConnectionInfo)) {
			if (!serverConnectionInfo.isAccessible()) {
				CannotConnectToServerException connectException = new CannotConnectToServerException(serverConnectionInfo);
				logger.throwing(instance.getClass().getName(), "getInstance", connectException);
				throw connectException;
			}
		}else {
			instance = new ObjectUsageAccessorClient(serverConnectionInfo);
		}
		return instance;
	}
	
	private ObjectUsageAccessorClient(final IConnectionInfo connectionInfo) throws CannotConnectToServerException {
		super(connectionInfo);
		try {
			// Any failure to get the accessor is wrapped in CannotConnectToServerException, logged
			// and rethrown, so the cached instance is left as it was.
			this.accessor = Application.get().getDataAccessors().getObjectUsageAccessor();
		} catch (final Exception e) {
			CannotConnectToServerException connectException = new CannotConnectToServerException(connectionInfo, e);
			logger.throwing(getClass().getName(), "cinit", connectException);
			throw connectException;
		}		
	}

	@Override
	protected IObjectUsageAccessor getAccessor() {
		return this.accessor;
	}
	
	
	public void setObjectUsed(final int uniqueKey,final XSession session, final ICallback callback, final IDataObject obj) {
		// For uniqueKey 42 the key is "ObjectUsageAccessorClient.setObjectUsed42". The session
		// parameter is not used by this method.
		final String function = new StringBuilder("ObjectUsageAccessorClient.setObjectUsed").append(uniqueKey).toString(); 
		//on evite d'executer la même requette plusieurs fois.
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						callback.response(instance.accessor.setObjectUsed(obj));
					} catch (final Exception e) {
						callback.exception(e);
						Log.severe("Erreur", e);
					} finally {
						// Releasing the key in finally lets a later call with the same uniqueKey
						// go through even after a failure.
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}
	
	public void removeObjectFromUsed(final int uniqueKey,final XSession session, final ICallback callback, final IDataObject obj) {
		final String function = new StringBuilder("ObjectUsageAccessorClient.removeObjectFromUsed").append(uniqueKey).toString(); 
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						callback.response(instance.accessor.removeObjectFromUsed(obj));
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
