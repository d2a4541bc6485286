/*
 * Client-side wrapper for B2B patient operations, holding an IB2BAccessor obtained from the
 * Application's data accessors in a shared instance that getInstance replaces when the connection
 * info changes. executeAsync reports through an ICallback from a DoThread. The Sync methods call
 * the accessor directly on the caller's thread and return its ReturnObject. Every operation first
 * asks isOkToCallFunction with a fixed key and ends with functionCallEnded in a finally block.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientB2bModif;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.library.log.Log;

public class B2BAccessorClient extends BaseAccessorClient {
	private static B2BAccessorClient instance;
	public static B2BAccessorClient getInstance() throws CannotConnectToServerException {
		return B2BAccessorClient.getInstance(Application.get().getGlobalInstances().getConnectionInfo());
	}
	public static B2BAccessorClient getInstance(final IConnectionInfo serverConnectionInfo) throws CannotConnectToServerException {
		// Unlike LogAccessorClient, an existing instance for equal connection info is returned
		// without checking whether the server is accessible.
		if (instance == null || instance.getConnectionInfo().equals(serverConnectionInfo) == false) {
			instance = new B2BAccessorClient(serverConnectionInfo);
		}

		return instance;
	}

	private final IB2BAccessor accessor;

	private B2BAccessorClient(final IConnectionInfo connectionInfo) throws CannotConnectToServerException {
		super(connectionInfo);
		try {
			this.accessor = Application.get().getDataAccessors().getB2BAccessor();
		} catch (final Exception e) {
			final CannotConnectToServerException connectException = new CannotConnectToServerException(connectionInfo, e);
			logger.throwing(getClass().getName(), "cinit", connectException);

			throw connectException;
		}
	}

	public void executeAsync(final XPatientB2bModif modif, final XSession sessionInfo,
			final ICallback callback) {
		// The key has no request id and is the same as the one in executeSync, so async and sync
		// executes are checked against one shared key.
		final String function = "B2BAccessorClient.execute";

		if (this.isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						callback.response(instance.accessor.execute(modif));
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

	public ReturnObject executeSync(final XPatientB2bModif modif, final XSession sessionInfo) {
		final String function = "B2BAccessorClient.execute";

		// Sync variants pass a null callback and return null when isOkToCallFunction refuses, so
		// callers must treat null as a call that did not run.
		if (this.isOkToCallFunction(function, null)) {
			try {
				return instance.accessor.execute(modif);
			} catch (final Exception e) {
				Log.severe("Erreur", e);
				// The exception is logged, then rethrown unchanged, so the caller still receives
				// the original exception.
				throw e;
			} finally {
				functionCallEnded(function, null);
			}
		} else {
			return null;
		}
	}

	public ReturnObject verifySync(final String nam, final XSession sessionInfo) {
		final String function = "B2BAccessorClient.verify";

		if (this.isOkToCallFunction(function, null)) {
			try {
				return instance.accessor.verify(nam);
			} catch (final Exception e) {
				Log.severe("Erreur", e);
				throw e;
			} finally {
				functionCallEnded(function, null);
			}
		} else {
			return null;
		}
	}

	public ReturnObject getInscriptionBasicInfosSync(final String nam, final XSession sessionInfo) {
		final String function = "B2BAccessorClient.getInscriptionBasicInfos";

		if (this.isOkToCallFunction(function, null)) {
			try {
				return instance.accessor.getInscriptionBasicInfos(nam);
			} catch (final Exception e) {
				Log.severe("Erreur", e);
				throw e;
			} finally {
				functionCallEnded(function, null);
			}
		} else {
			return null;
		}
	}

	@Override
	protected IB2BAccessor getAccessor() {
		return this.accessor;
	}
}
