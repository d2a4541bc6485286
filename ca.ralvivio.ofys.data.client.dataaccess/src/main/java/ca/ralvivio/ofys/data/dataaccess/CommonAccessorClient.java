/*
 * Client-side gateway to the common server accessor, kept as one shared instance per connection.
 * Each request registers a function key with isOkToCallFunction, calls the accessor, hands the
 * ReturnObject or exception to an ICallback, then releases the key with functionCallEnded in a
 * finally block. Callback methods put that work in the run override of a DoThread. The Sync
 * variants and the boolean findLabelDef run on the caller's thread and return an empty list when
 * refused or when they fail. exportSearchResult skips the key bookkeeping and reports problems by
 * throwing.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.callback.DefaultCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.export.XExportOrder;
import ca.ralvivio.ofys.data.middle.dataobjects.export.XExportableField;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelResType;
import ca.ralvivio.ofys.data.middle.dataobjects.search.XSearchOrder;
import ca.ralvivio.ofys.data.middle.dataobjects.search.XSearchResult;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.ofys.ui.library.log.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CommonAccessorClient extends BaseAccessorClient {
	
	private static final Logger logger = Logger.getLogger(CommonAccessorClient.class.getName());
	/**
	 * Shared singleton, replaced whenever getInstance is asked for different connection info.
	 */
	private static CommonAccessorClient instance;
	private final ICommonAccessor accessor;

	/**
	 * Uses the application's current connection info, so a changed connection yields a fresh
	 * instance.
	 */
	public static CommonAccessorClient getInstance() throws CannotConnectToServerException {
		return getInstance(Application.get().getGlobalInstances().getConnectionInfo());
	}
	/**
	 * A new client is built when none exists or when the stored one was made for connection info
	 * not equal to the argument. Otherwise the existing one is returned, unless the connection
	 * reports itself inaccessible; that failure is logged and thrown. A newly built instance is
	 * not checked with isAccessible.
	 */
	public static CommonAccessorClient getInstance(final IConnectionInfo serverConnectionInfo) throws CannotConnectToServerException {
		if ((CommonAccessorClient.instance == null) || !CommonAccessorClient.instance.getConnectionInfo().equals(serverConnectionInfo)) {
			CommonAccessorClient.instance = new CommonAccessorClient(serverConnectionInfo);
		} else if (!serverConnectionInfo.isAccessible()) {
			final CannotConnectToServerException connectionException = new CannotConnectToServerException(serverConnectionInfo);
			CommonAccessorClient.logger.throwing(CommonAccessorClient.instance.getClass().getName(), "getInstance", connectionException);
			throw connectionException;
		}
		return CommonAccessorClient.instance;
	}
	
	/**
	 * Any failure while getting the accessor from the application's data accessors is wrapped in
	 * CannotConnectToServerException with the connection info, logged and rethrown, so
	 * construction fails as a whole.
	 */
	private CommonAccessorClient(final IConnectionInfo connectionInfo) throws CannotConnectToServerException {
		super(connectionInfo);
		try {
			accessor = Application.get().getDataAccessors().getCommonAccessor();
		} catch (final Exception e) {
			final CannotConnectToServerException connectionException = new CannotConnectToServerException(connectionInfo, e);
			CommonAccessorClient.logger.throwing(getClass().getName(), "cinit", connectionException);
			throw connectionException;
		}
	}
	
	public void findModificationEntries(final int uniqueKey, final XSession session, final ICallback callback, final String type,
			final Integer idAnchor) {
		// The key ends with uniqueKey, so calls with different keys are tracked separately. The
		// same string is passed to functionCallEnded to release it.
		final String function = "AppointmentAccessorClient.findAppointmentModifications" + uniqueKey;
		if (isOkToCallFunction(function, callback))
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						// Reads the accessor of the static instance when run executes rather than
						// this object's, so a singleton replaced meanwhile is the one called.
						final ReturnObject returnObject = instance.accessor.findModificationEntries(type, idAnchor);
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						CommonAccessorClient.logger.log(Level.SEVERE,
								String.format("Error in %s call. {session=%s, callback=%s, type=%s, id=%s}", function, session, callback, type, idAnchor), e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
	}
	
	/**
	 * Blocking variant. The DefaultCallback serves the key bookkeeping and receives the result.
	 * The list stays an empty ArrayList when the gate refuses, the call fails, or the response or
	 * its payload is null; otherwise the payload is cast unchecked to the returned list.
	 */
	public List<XLabelDef> findLabelDef(final XLabelResType type, final boolean all, final XSession session) {
		List<XLabelDef> list = new ArrayList<XLabelDef>();
		// Keyed only by type, so this method and the callback findLabelDef use the same key for
		// the same type.
		final String function = "CommonAccessorClient.findLabelDef" + type;
		final DefaultCallback callback = new DefaultCallback();
		if (isOkToCallFunction(function, callback)) {
			try {
				final HashMap<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("type", type);
				parameters.put("all", all);
				final ReturnObject ret = instance.accessor.findLabelDef(parameters);
				callback.response(ret);
				if ((ret != null) && (ret.getObj() != null))
					list = (List<XLabelDef>) ret.getObj();
			} catch (final Exception e) {
				callback.exception(e);
				CommonAccessorClient.logger.log(Level.SEVERE, "Erreur", e);
			} finally {
				functionCallEnded(function, callback);
			}
		}
		return list;
	}
	
	/**
	 * Callback variant that always asks for all definitions by passing all as true.
	 */
	public void findLabelDef(final XLabelResType type, final ICallback callback, final XSession session) {
		final String function = "CommonAccessorClient.findLabelDef" + type;
		if (isOkToCallFunction(function, callback))
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final HashMap<String, Object> parameters = new HashMap<String, Object>();
						parameters.put("type", type);
						parameters.put("all", true);
						final ReturnObject ret = instance.accessor.findLabelDef(parameters);
						callback.response(ret);
					} catch (final Exception e) {
						callback.exception(e);
						CommonAccessorClient.logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
	}
	
	public void findSearchResult(final XSession session, final ICallback callback) {
		if (isOkToCallFunction("CommonAccessorClient.listSearchResultHeader", callback))
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject = accessor.findSearchResult();
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						Log.severe("Erreur", e);
					} finally {
						functionCallEnded("CommonAccessorClient.listSearchResultHeader", callback);
					}
					return callback;
				}
			};
	}
	
	/**
	 * Passes null as the callback to the gate and to functionCallEnded. A null ReturnObject makes
	 * getObj throw inside the try; that is logged and ends in the empty list like any other
	 * failure.
	 */
	@SuppressWarnings("unchecked")
	public List<XSearchResult> findSearchResultSync(final XSession session) {
		if (isOkToCallFunction("CommonAccessorClient.findSearchResultSync", null)) {
			try {
				final ReturnObject returnObject = accessor.findSearchResult();
				final ReturnObject ret = returnObject;
				return (List<XSearchResult>) ret.getObj();
			} catch (final Exception e) {
				Log.severe("Erreur", e);
			} finally {
				functionCallEnded("CommonAccessorClient.findSearchResultSync", null);
			}
		}
		return Collections.emptyList();
	}
	
	public void getSearchResultIds(final XSearchResult result, final XSession session, final ICallback callback) {
		if (isOkToCallFunction("CommonAccessorClient.getSearchResultIds", callback))
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						// The id is read inside the try, so a null result reaches the callback as
						// an exception.
						final ReturnObject returnObject = accessor.getSearchResultIds(result.getId());
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						Log.severe("Erreur", e);
					} finally {
						functionCallEnded("CommonAccessorClient.getSearchResultIds", callback);
					}
					return callback;
				}
			};
	}
	
	public void findSearchOrder(final XSession session, final ICallback callback) {
		if (isOkToCallFunction("CommonAccessorClient.listSearchOrder", callback))
			new DoThread() {
				@Override
				public ICallback run() {
					try {
						final ReturnObject returnObject = accessor.findSearchOrder();
						callback.response(returnObject);
					} catch (final Exception e) {
						callback.exception(e);
						Log.severe("Erreur", e);
					} finally {
						functionCallEnded("CommonAccessorClient.listSearchOrder", callback);
					}
					return callback;
				}
			};
	}
	
	@SuppressWarnings("unchecked")
	public List<XSearchOrder> findSearchOrderSync(final XSession session) {
		// Uses the one-argument gate overloads under the same key as findSearchOrder.
		final String function = "CommonAccessorClient.listSearchOrder";
		if (isOkToCallFunction(function)) {
			try {
				final ReturnObject returnObject = accessor.findSearchOrder();
				final ReturnObject ret = returnObject;
				return (List<XSearchOrder>) ret.getObj();
			} catch (final Exception e) {
				Log.severe("Erreur", e);
			} finally {
				functionCallEnded(function);
			}
		}
		return Collections.emptyList();
	}
	
	/**
	 * Runs on the caller's thread without the function-key gate. The checks run in this order:
	 * null response, null payload, status. A failed status with a null payload therefore surfaces
	 * as RuntimeException, not StatusException. Only a response that passes all three is cast and
	 * returned.
	 */
	public List<HashMap<XExportableField, Serializable>> exportSearchResult(XExportOrder order, XSession session) {
		ReturnObject returnObject = accessor.exportSearchResult(order);
		if (returnObject == null) {
			throw new RuntimeException("returnObject is null");
		}
		if (returnObject.getObj() == null) {
			throw new RuntimeException("returnObject payload is null");
		}
		if (!returnObject.getStatus().isOK()) {
			throw new StatusException(returnObject.getStatus());
		}
		return (List<HashMap<XExportableField, Serializable>>) returnObject.getObj();
	}
	
	/**
	 * Gives BaseAccessorClient the accessor obtained in the constructor.
	 */
	@Override
	protected ICommonAccessor getAccessor() {
		return accessor;
	}
}
