/*
 * Client-side wrapper for log storage: a single shared instance holds an ILogAccessor taken from
 * the Application's data accessors and exposes find, load and log, each reporting through an
 * ICallback. getInstance reuses the shared instance while the connection info is equal and
 * replaces it when the info changes. Each operation builds a function key and proceeds only if
 * isOkToCallFunction accepts it. It then makes the accessor call inside a DoThread, whose run
 * delivers either a response or an exception to the callback and calls functionCallEnded in every
 * case.
 */
package ca.ralvivio.ofys.data.client.dataaccess;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.ICallback;
import ca.ralvivio.ofys.data.dataaccess.IConnectionInfo;
import ca.ralvivio.ofys.data.dataaccess.ILogAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.log.XNewLog;
import ca.ralvivio.ofys.data.middle.dataobjects.log.XSearchLogCriteria;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogAccessorClient extends BaseAccessorClient {

	private static final Logger logger = Logger.getLogger(LogAccessorClient.class.getName());

	private static LogAccessorClient instance;

	public static LogAccessorClient getInstance() throws CannotConnectToServerException {
		return LogAccessorClient.getInstance(Application.get().getGlobalInstances().getConnectionInfo());
	}

	public static LogAccessorClient getInstance(final IConnectionInfo serverConnectionInfo) throws CannotConnectToServerException {
		// A new instance is made when none exists or the connection info differs. An existing
		// instance for equal info is returned only if the connection is accessible; otherwise the
		// exception is logged and thrown. A freshly made instance skips the accessibility check.
		if (LogAccessorClient.instance == null || LogAccessorClient.instance.getConnectionInfo().equals(serverConnectionInfo) == false) {
			LogAccessorClient.instance = new LogAccessorClient(serverConnectionInfo);
		} else if (serverConnectionInfo.isAccessible() == false) {
			final CannotConnectToServerException connectException = new CannotConnectToServerException(serverConnectionInfo);
			logger.throwing(LogAccessorClient.instance.getClass().getName(), "getInstance", connectException);

			throw connectException;
		}

		return LogAccessorClient.instance;
	}

	private final ILogAccessor accessor;

	private LogAccessorClient(final IConnectionInfo connectionInfo) throws CannotConnectToServerException {
		super(connectionInfo);
		try {
			// Any failure getting the accessor is wrapped, with its cause, in
			// CannotConnectToServerException, so callers see one exception type.
			this.accessor = Application.get().getDataAccessors().getLogAccessor();
		} catch (final Exception e) {
			final CannotConnectToServerException connectException = new CannotConnectToServerException(connectionInfo, e);
			logger.throwing(getClass().getName(), "cinit", connectException);

			throw connectException;
		}
	}

	/**
	 * Version asynchrone
	 *
	 * @param requestId
	 * @param session
	 * @param callback
	 * @param criteria
	 */
	public void find(final int requestId, final XSession session, final ICallback callback, final XSearchLogCriteria criteria) {
		// The request id is part of the key, so requests with different ids get distinct keys; for
		// example, id 7 gives LogAccessorClient.find7.
		final String function = "LogAccessorClient.find" + requestId;
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						callback.response(instance.accessor.find(criteria));
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Error finding with " + criteria, e);
					} finally {
						// Placed in finally so functionCallEnded runs whether the accessor call
						// returned or threw, after the callback has been told.
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}

	public void load(final int requestId, final XSession session, final ICallback callback, final List<Integer> ids) {
		final String function = "LogAccessorClient.load" + requestId;
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						callback.response(instance.accessor.load(ids));
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Error finding with " + ids, e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}

	public void log(final XSession session, final ICallback callback, final XNewLog log) {
		// Keyed by the log object's hashCode instead of a request id, so two log entries with
		// equal hash codes share one key.
		final String function = "LogAccessorClient.log" + log.hashCode();
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						callback.response(instance.accessor.log(log));
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Error trying to log " + log, e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}

	@Override
	protected ILogAccessor getAccessor() {
		return this.accessor;
	}
}
