/*
 * Wraps the login accessor taken from the application's data accessors and exposes session
 * operations to client code: log in, log out, site selection, session lookup, token requests, and
 * lock and unlock. One cached instance is kept, and getInstance rebuilds it when the requested
 * connection differs from the cached one. Each asynchronous operation builds a key string from the
 * operation name plus the user and client code or the session id. It does the remote call inside a
 * DoThread's run method, reports through the ICallback, and calls functionCallEnded in a finally
 * block. unlockSession is the only operation that returns its result directly instead of through a
 * callback.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.callback.DefaultCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.status.service.DefaultService;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.library.Util;
import ca.ralvivio.util1.date.LocaleProvider;

import java.util.logging.Level;

public class LoginAccessorClient extends BaseAccessorClient {	
	private static LoginAccessorClient instance = null;
	
	private final ILoginAccessor accessor;
	
	public static final String logInFunction = "LoginAccessorClient.logIn";
	
	/**
	 * Uses the connection info held in the application's global instances, so callers that pass
	 * none get the client for the current global connection.
	 */
	public static LoginAccessorClient getInstance() throws CannotConnectToServerException {
		return getInstance(Application.get().getGlobalInstances().getConnectionInfo());
	}
	
	public static LoginAccessorClient getInstance(final IConnectionInfo serverConnectionInfo) throws CannotConnectToServerException {
		// Comparison relies on IConnectionInfo.equals: a fresh client is created on first use or
		// when the info differs, and otherwise the cached one is returned unchanged.
		if (instance == null
				|| !instance.getConnectionInfo().equals(serverConnectionInfo)) {
			instance = new LoginAccessorClient(serverConnectionInfo);
		}
		return instance;
	}
	
	/**
	 * The accessor comes from the application's data accessors, not from connectionInfo. Any
	 * failure there is wrapped in CannotConnectToServerException carrying connectionInfo, logged
	 * through logger.throwing and rethrown, so the cached instance is left as it was.
	 */
	private LoginAccessorClient(final IConnectionInfo connectionInfo) throws CannotConnectToServerException {
		super(connectionInfo);
		try {
			this.accessor = Application.get().getDataAccessors().getLoginAccessor();
		} catch (final Exception e) {
			CannotConnectToServerException connectException = new CannotConnectToServerException(connectionInfo, e);
			logger.throwing(getClass().getName(), "cinit", connectException);
			throw connectException;
		}		
	}

	@Override
	protected ILoginAccessor getAccessor() {
		return this.accessor;
	}
	
	public void logIn(final ICallback callback, final String user, final String password, final Integer twoFactorCode, final String clientCode, final String uid, final boolean autolog) {
		// Key for duplicate suppression: for user "bob" and client code "C1" it becomes
		// "LoginAccessorClient.logIn.bobC1", so the same user on another client code is not
		// blocked.
		final String function = new StringBuilder("LoginAccessorClient.logIn.").append(user).append(clientCode).toString();
		//on evite d'executer la même requette plusieurs fois.
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {
				@Override
				public ICallback run() {
					ReturnObject returnObject = null;
					Exception ex = null;
					// code du poste client : 7 = Mac, 6 = Windows
					Integer desktopOS;
					if(UI.OS_MAC) {
						desktopOS=7;
					}else {
						desktopOS=6;
					}
					try {
						// Besides the credentials, the call sends the MAC address, the OS login
						// name from the user.name property, the local IP, the locale string and
						// the desktop code chosen above.
						returnObject = accessor.logIn(user, password, twoFactorCode, uid, autolog, Util.getMacAddress(), System.getProperty("user.name"),  Util.getIp(), LocaleProvider.getLocale().toString(), clientCode, desktopOS); 
					} catch (final Exception e) {
						ex = e;
					}
					try {
						// response is called even when the remote call failed, in that case with
						// null, and exception follows it, so a listener must tolerate a null
						// ReturnObject before the error arrives.
						callback.response(returnObject);
						if (ex != null) {
							callback.exception(ex);
						}
					} catch (Exception e) {
						// Errors thrown by the callback itself are only logged, so they cannot
						// keep the finally block from ending the function.
						logger.log(Level.SEVERE, "Error in callback response", e);
					}
					finally {
						// Runs in finally so the key is released whether the login, the response
						// or the exception handler failed.
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
		
	}
	
	public void logOut(final XSession session, final ICallback callback) {
		logOut(session, callback, null);
	}
	
	/**
	 * idAnotherSession is passed straight to the accessor, and the two-argument overload passes
	 * null. The session is used only for the null check and the key.
	 */
	public void logOut(final XSession session, final ICallback callback, final Integer idAnotherSession) {
		if (session == null) throw new IllegalArgumentException("session cant be null");
		final String function = new StringBuilder("LoginAccessorClient.logOut_").append(session.getId()).toString();
		new DoThread() {
			@Override
			public ICallback run() {
				try {
					accessor.logOut(idAnotherSession);
					// callback is optional here: the response and the error report are both
					// skipped when it is null, while the error is still logged.
					if (callback != null) callback.response(null);
				} catch (Exception e) {
					if (callback != null) callback.exception(e);
					logger.log(Level.SEVERE, "Erreur", e);
				} finally {
					functionCallEnded(function, null);
				}
				return null;
			}
		};
	}
	
	
	/**
	 * site must be non-null because only its id is sent. A null site raises NullPointerException
	 * before any work is set up, just as a null session raises IllegalArgumentException.
	 */
	public void setSessionSite(final XSite site, final XSession session, final ICallback callback) {
		if (session == null) throw new IllegalArgumentException("session cant be null");
		if (site == null) throw new NullPointerException("site");
		final String function = new StringBuilder("LoginAccessorClient.setSessionSite").append(session.getId()).toString();
		new DoThread() {
			@Override
			public ICallback run() {
				try {
					accessor.setUserSessionSite(site.getId());
					// On success the caller receives a new ReturnObject wrapping Status.OK_STATUS,
					// not anything returned by the accessor.
					callback.response(new ReturnObject(Status.OK_STATUS));;
				} catch (Exception e) {
					callback.exception(e);
					logger.log(Level.SEVERE, "Erreur", e);
				} finally {
					functionCallEnded(function, null);
				}
				return null;
			}
		};
	}
	
	public void findActiveSessions(final XSession session, final ICallback callback) {
		if (session == null) throw new IllegalArgumentException("session cant be null");
		final String function = new StringBuilder("LoginAccessorClient.findActiveSessions").append(session.getId()).toString();
		new DoThread() {
			@Override
			public ICallback run() {
				try {
					ReturnObject ret = accessor.findActiveSessions();
					callback.response(ret);
				} catch (Exception e) {
					callback.exception(e);
					logger.log(Level.SEVERE, "Erreur", e);
				} finally {
					functionCallEnded(function, null);
				}
				return null;
			}
		};
	}
	
	public void validateAiResponsabilities(final XSession session, final ICallback callback) {
		if (session == null) throw new IllegalArgumentException("session cant be null");
		final String function = new StringBuilder("LoginAccessorClient.validateAiResponsabilities").append(session.getId()).toString();
		new DoThread() {
			@Override
			public ICallback run() {
				try {
					ReturnObject ret = accessor.validateAiResponsabilities();
					callback.response(ret);
				} catch (Exception e) {
					callback.exception(e);
					logger.log(Level.SEVERE, "Erreur", e);
				} finally {
					functionCallEnded(function, null);
				}
				return null;
			}
		};
	}
	
	public void newMetabaseToken(final XSession session, final ICallback callback) {
		if (session == null) throw new IllegalArgumentException("session cant be null");
		final String function = new StringBuilder("LoginAccessorClient.newMetabaseToken").append(session.getId()).toString();
		new DoThread() {
			@Override
			public ICallback run() {
				try {
					ReturnObject ret = accessor.newMetabaseToken(null);
					callback.response(ret);
				} catch (Exception e) {
					callback.exception(e);
					logger.log(Level.SEVERE, "Erreur", e);
				} finally {
					functionCallEnded(function, null);
				}
				return null;
			}
		};
	}
	
	public void metabaseQuestion(final XSession session, final ICallback callback) {
		if (session == null) throw new IllegalArgumentException("session cant be null");
		final String function = new StringBuilder("LoginAccessorClient.metabaseQuestion").append(session.getId()).toString();
		new DoThread() {
			@Override
			public ICallback run() {
				try {
					ReturnObject ret = accessor.metabaseQuestion();
					callback.response(ret);
				} catch (Exception e) {
					callback.exception(e);
					logger.log(Level.SEVERE, "Erreur", e);
				} finally {
					functionCallEnded(function, null);
				}
				return null;
			}
		};
	}
	
	public void newRxVigilanceToken(final XSession session, final ICallback callback) {
		if (session == null) throw new IllegalArgumentException("session cant be null");
		final String function = new StringBuilder("LoginAccessorClient.newRxVigilanceToken").append(session.getId()).toString();
		new DoThread() {
			@Override
			public ICallback run() {
				try {
					ReturnObject ret = accessor.newRxVigilanceToken();
					callback.response(ret);
				} catch (Exception e) {
					callback.exception(e);
					logger.log(Level.SEVERE, "Erreur", e);
				} finally {
					functionCallEnded(function, null);
				}
				return null;
			}
		};
	}
	
	/**
	 * The callback is an internal DefaultCallback, so the caller gets no result, and failures are
	 * logged only at WARNING level.
	 */
	public void lockSession(final XSession session) {
		if (session == null) throw new IllegalArgumentException("session cant be null");
		final String function = new StringBuilder("LoginAccessorClient.lockSession").append(session.getId()).toString();
		final DefaultCallback callback = new DefaultCallback();
		new DoThread() {
			
			@Override
			public ICallback run() {
				try {
					accessor.lockSession();
					callback.response(null);
				} catch (final Exception e) {
					callback.exception(e);
					logger.log(Level.WARNING, "Erreur", e);
				} finally {
					functionCallEnded(function, callback);
				}
				return null;
			}
		};

	}
	
	/**
	 * Runs on the calling thread with no DoThread and returns the status of the accessor's
	 * ReturnObject.
	 */
	public IStatus unlockSession(final XSession session) {
		if (session == null) throw new IllegalArgumentException("session cant be null");
		final String function = new StringBuilder("LoginAccessorClient.unlockSession").append(session.getId()).toString();
		isOkToCallFunction(function);
		try {
			ReturnObject returnObject = accessor.unlockSession();
			return returnObject.getStatus();
		}
		catch (final Exception e) {
			logger.log(Level.SEVERE, "Erreur", e);
			// Any exception is turned into the generic unexpected-error status instead of being
			// thrown, including a NullPointerException when the accessor returns null.
			return DefaultService.newUNEXCEPTED_ERROR();
		} finally {
			functionCallEnded(function);
		}
		
	}
}
