/*
 * Client-side access to user data, kept as one static instance per connection and backed by an
 * IUserAccessor. Callback methods check a label with isOkToCallFunction, run the accessor call
 * inside an anonymous DoThread, and pass the ReturnObject to the callback. The Sync and throwing
 * methods call the accessor on the caller's thread, unwrap ReturnObject.getObj into a typed
 * result, and close the call with the label-only functionCallEnded. The three dashboard methods
 * are the only ones that kill the callback when the gate refuses.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XBasePerson;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseUser;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.signatures.XUserSignatures;
import ca.ralvivio.ofys.ui.library.log.Log;

import java.util.List;
import java.util.logging.Level;

public class UserAccessorClient extends BaseAccessorClient {

	/**
	 * Shared instance; the run methods and sync methods call instance.accessor, not this.accessor.
	 */
	private static UserAccessorClient instance = null;

	public static UserAccessorClient getInstance() throws CannotConnectToServerException {
		return getInstance(Application.get().getGlobalInstances().getConnectionInfo());
	}

	/**
	 * The instance is rebuilt when none exists or when the stored connection info differs. Only a
	 * reused instance is checked with isAccessible, and if that fails a logged
	 * CannotConnectToServerException is thrown.
	 */
	public static UserAccessorClient getInstance(final IConnectionInfo serverConnectionInfo) throws CannotConnectToServerException {
		if ((instance == null) || (!instance.getConnectionInfo().equals(serverConnectionInfo))) {
			instance = new UserAccessorClient(serverConnectionInfo);
		} else if (!serverConnectionInfo.isAccessible()) {
			final CannotConnectToServerException e = new CannotConnectToServerException(serverConnectionInfo);
			logger.throwing(instance.getClass().getName(), "getInstance", e);
			throw e;
		}
		return instance;
	}

	private final IUserAccessor accessor;

	private UserAccessorClient(final IConnectionInfo serverConnectionInfo) throws CannotConnectToServerException {
		super(serverConnectionInfo);
		// Any exception from the application's data accessors becomes a
		// CannotConnectToServerException that carries the cause and is logged under "cinit".
		try {
			this.accessor = Application.get().getDataAccessors().getUserAccessor();
		} catch (final Exception e) {
			final CannotConnectToServerException ex = new CannotConnectToServerException(serverConnectionInfo, e);
			logger.throwing(getClass().getName(), "cinit", ex);
			throw ex;
		}

	}

	/**
	 * Unlike the non-dashboard methods, a refused gate here calls callback.kill(), so the caller
	 * is notified instead of waiting.
	 */
	public void getUserDashboardDocsLabosOnlyCounts(final XSession session, final Integer idProf, final Boolean excludeMySeen, final ICallback callback) {
		if (isOkToCallFunction("UserAccessorClient.getUserDashboardDocsLabosOnlyCounts", callback)) {
			new DoThread() {

				@Override
				public ICallback run() {
					{
						try {
							// The whole ReturnObject goes to the callback without unwrapping.
							// Errors are reported through Log.severe rather than the class logger.
							ReturnObject ret = instance.accessor.getUserDashboardDocsLabosOnlyCounts(idProf, excludeMySeen);
							callback.response(ret);
						} catch (Exception e) {
							callback.exception(e);
							Log.severe("Erreur", e);
						} finally {
							functionCallEnded("UserAccessorClient.getUserDashboardDocsLabosOnlyCounts", callback);
						}
						return callback;
					}
				}
			};
		} else {
			callback.kill();
		}
	}

	public void getUserDashboardCountsTaskMsg( final XSession session, final ICallback callback) {
		if (isOkToCallFunction("UserAccessorClient.getUserDashboardCountsTaskMsg", callback)) {
			new DoThread() {

				@Override
				public ICallback run() {
					{
						try {
							ReturnObject ret = instance.accessor.getUserDashboardCountsTaskMsg();
							callback.response(ret);
						} catch (Exception e) {
							callback.exception(e);
							Log.severe("Erreur", e);
						} finally {
							functionCallEnded("UserAccessorClient.getUserDashboardCountsTaskMsg", callback);
						}
						return callback;
					}
				}
			};
		} else {
			callback.kill();
		}
	}

	public void getUserDashboardCountsAllButSafir(final XSession session, final Integer idProf, final Boolean excludeMySeen, final ICallback callback) {
		if (isOkToCallFunction("UserAccessorClient.getUserDashboardCountsAllButSafir", callback)) {
			new DoThread() {

				@Override
				public ICallback run() {
					{
						try {
							final ReturnObject ret = instance.accessor.getUserDashboardCountsAllButSafir(idProf, excludeMySeen);
							callback.response(ret);
						} catch (Exception e) {
							callback.exception(e);
							Log.severe("Erreur", e);
						} finally {
							functionCallEnded("UserAccessorClient.getUserDashboardCountsAllButSafir", callback);
						}
					}
					return callback;
				}
			};
		} else {
			callback.kill();
		}
	}

	public void getActiveUsers(final ICallback callback, XSession session) {
		if (isOkToCallFunction("UserAccessorClient.getActiveUsers", callback)) {
			new DoThread() {

				@Override
				public ICallback run() {
					try {
						callback.response(instance.accessor.getActiveUsers());
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded("UserAccessorClient.getActiveUsers", callback);
					}
					return callback;
				}
			};
		}
	}

 
	/**
	 * Synchronous: it returns null when the gate refuses or the accessor returns no ReturnObject.
	 * An exception is logged and rethrown, and the finally block still closes the call.
	 */
	public List<XBasePerson> getBlockedUsers() throws Exception{
		List<XBasePerson> ret = null;
		final String function = "UserAccessorClient.getBlockedUsers";
		if (isOkToCallFunction(function)) {
			try {
				final ReturnObject  returnObject = instance.accessor.getBlockedUsers();
				// Unchecked cast: if getObj is not a List, a ClassCastException is raised here,
				// caught below, logged and rethrown. A List holding other element types only fails
				// later, when its elements are read.
				ret = (List<XBasePerson>) (returnObject == null ? null : returnObject.getObj());
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Failed to get blocked xbaseUser ", e );
				throw e;
			} finally {
				functionCallEnded(function);
			}
		}
		return ret;
	}


	public XBaseUser getBaseUserSync(final XSession session, final Integer userId) throws Exception {
		XBaseUser ret = null;

		// The user id is appended with no separator, so 42 gives
		// "UserAccessorClient.getBaseUser42" and a null id gives
		// "UserAccessorClient.getBaseUsernull".
		final String function = "UserAccessorClient.getBaseUser" + userId;
		if (isOkToCallFunction(function)) {
			try {
				final ReturnObject  returnObject = instance.accessor.getBaseUser(userId);
				ret = (XBaseUser) (returnObject == null ? null : returnObject.getObj());
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Failed to get base user " + userId, e );
				throw e;
			} finally {
				functionCallEnded(function);
			}
		}
		return ret;
	}


	/**
	 * Same flow as getBaseUserSync, but the user is looked up by person id.
	 */
	public XBaseUser getBaseUserByIdPersonSync(XSession session, Integer idPerson) throws Exception {
		XBaseUser ret = null;

		final String function = "UserAccessorClient.getBaseUserByIdPerson" + idPerson;
		if (isOkToCallFunction(function)) {
			try {
				final ReturnObject  returnObject = instance.accessor.getBaseUserByIdPerson(idPerson);
				ret = (XBaseUser) (returnObject == null ? null : returnObject.getObj());
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Failed to get base user by id person" + idPerson, e );
				throw e;
			} finally {
				functionCallEnded(function);
			}
		}
		return ret;
	}
	
	/**
	 * This synchronous overload unwraps the result to XUserSignatures. The callback overload below
	 * hands over the raw ReturnObject instead.
	 */
	public XUserSignatures getUserSignatures( final XSession session, final Integer idUserAnchor ) throws Exception {
		XUserSignatures ret = null;
		final String function = "UserAccessorClient.getUserSignatures" + idUserAnchor ;
		if (isOkToCallFunction(function)) {
			try {
				final ReturnObject  returnObject = instance.accessor.getUserSignatures(idUserAnchor);
				ret = (XUserSignatures) (returnObject == null ? null : returnObject.getObj());
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Failed to getUserSignatures for idUserAnchor " + idUserAnchor , e );
				throw e;
			} finally {
				functionCallEnded(function);
			}
		}
		return ret;
	}

	public void getUserSignatures( final ICallback callback, final XSession session, final Integer idUserAnchor ) {
		final String function = "UserAccessorClient.getUserSignatures" + idUserAnchor ;
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {

				@Override
				public ICallback run() {
					try {
						final ReturnObject  returnObject = instance.accessor.getUserSignatures(idUserAnchor);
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
	 * The label has no arguments and the error log only says "Erreur", so neither password is put
	 * into the label or the log text.
	 */
	public void changePasswordUser(final ICallback callback, final XSession session, final String oldPassword, final String newPassword) {
		if (isOkToCallFunction("UserAccessorClient.changePasswordUser", callback)) {
			new DoThread() {

				@Override
				public ICallback run() {
					try {
						callback.response(instance.accessor.changePasswordUser(oldPassword, newPassword));
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded("UserAccessorClient.changePasswordUser", callback);
					}
					return callback;
				}
			};
		}
	}

	/**
	 * The label includes the user id, so calls for different users carry different labels.
	 */
	public void unblockUser(final ICallback callback, final XSession session, final int idUser) {
		final String function = "UserAccessorClient.unblockUser" + idUser;
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {

				@Override
				public ICallback run() {
					try {
						callback.response(instance.accessor.unblockUser(idUser));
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

	public void getAllUsers(final ICallback callback, XSession session) {
		// The label "UserAccessorClient.getAllUsersClients" differs from the method name, but the
		// same string is used for both the gate and functionCallEnded.
		if (isOkToCallFunction("UserAccessorClient.getAllUsersClients", callback)) {
			new DoThread() {

				@Override
				public ICallback run() {
					try {
						callback.response(instance.accessor.getAllUsers());
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded("UserAccessorClient.getAllUsersClients", callback);
					}
					return callback;
				}
			};
		}
	}

	public void listUsersForSelection( final ICallback callback, XSession session) {
		if (isOkToCallFunction("UserAccessorClient.listUsersForSelection", callback)) {
			new DoThread() {

				@Override
				public ICallback run() {
					try {
						callback.response(instance.accessor.listUsersForSelection());
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded("UserAccessorClient.listUsersForSelection", callback);
					}
					return callback;
				}
			};
		}
	}

	/**
	 * There is no DoThread, so the response or exception reaches the callback before this method
	 * returns. It uses the same label as the asynchronous listUsersForSelection.
	 */
	public void listUsersForSelectionSync( final ICallback callback, XSession session) {
		if (isOkToCallFunction("UserAccessorClient.listUsersForSelection", callback)) {
			try {
				callback.response(instance.accessor.listUsersForSelection());
			} catch (final Exception e) {
				callback.exception(e);
				logger.log(Level.SEVERE, "Erreur", e);
			} finally {
				functionCallEnded("UserAccessorClient.listUsersForSelection", callback);
			}
		}
	}
	@Override
	protected IUserAccessor getAccessor() {
		return this.accessor;
	}



}
