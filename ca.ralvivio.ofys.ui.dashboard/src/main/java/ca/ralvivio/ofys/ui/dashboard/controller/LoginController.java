/*
 * Serves the login page and the dashboard account actions through the embedded web server, mapping
 * request paths to handlers that return either a ReturnObject payload or an ActionResult. A
 * successful login stores the returned session in the application's global instances. Every other
 * handler reads that session to decide whether the caller is logged in and which user it acts for.
 * The two-factor handlers branch on it: with a session they go through the user accessor, and
 * without one they pass encrypted credentials to the login accessor. Workbench work such as
 * logout, perspective changes and commands runs on the SWT display thread through syncExec.
 */
package ca.ralvivio.ofys.ui.dashboard.controller;

import static ca.ralvivio.ofys.client.web.core.routes.RouterFunctions.routeAction;
import static ca.ralvivio.ofys.client.web.core.routes.RouterFunctions.routeReturnObject;
import static ca.ralvivio.ofys.client.web.core.routes.RouterFunctions.routes;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.web.controller.AbstractWebController;
import ca.ralvivio.ofys.client.web.core.ActionResult;
import ca.ralvivio.ofys.client.web.core.IServerRequest;
import ca.ralvivio.ofys.client.web.core.ServerResponses;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunction;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunctions;
import ca.ralvivio.ofys.data.client.dataaccess.LogAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.ILoginAccessor;
import ca.ralvivio.ofys.data.dataaccess.IUserAccessor;
import ca.ralvivio.ofys.data.dataaccess.callback.DefaultCallback;
import ca.ralvivio.ofys.data.dataaccess.util.ISessionLock;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.dataaccess.util.SessionLock;
import ca.ralvivio.ofys.data.dataaccess.util.SessionLockException;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.XUser;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserRole;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CPasswordUpdate;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.log.XLogType1;
import ca.ralvivio.ofys.data.middle.dataobjects.log.XNewLog;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.ofys.ui.browser.HtmlBrowserTools;
import ca.ralvivio.ofys.ui.controls.util.MyDialogSettings;
import ca.ralvivio.ofys.ui.dashboard.models.CLogin;
import ca.ralvivio.ofys.ui.dashboard.models.CLoginInfo;
import ca.ralvivio.ofys.ui.dashboard.models.CTwoFactorConfigSave;
import ca.ralvivio.ofys.ui.intro.IntroPlugin;
import ca.ralvivio.ofys.ui.intro.PerspectiveManager;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.library.Util;
import ca.ralvivio.util1.date.LocaleProvider;
import ca.ralvivio.util1.encryption.DesEncrypter;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.mutable.MutableObject;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

public class LoginController extends AbstractWebController {

	private static final Logger logger = Logger.getLogger(LoginController.class.getName());

	/**
	 * Both accessors are fetched once, when the controller is built, and are used by login,
	 * loginResponse and changePassword; the two-factor handlers look the accessors up again on
	 * every call.
	 */
	private ILoginAccessor accessor = Application.get().getDataAccessors().getLoginAccessor();
	private IUserAccessor userAccessor = Application.get().getDataAccessors().getUserAccessor();

	/**
	 * Persisted settings in ".login.xml" under the "login" section. The only key this class reads
	 * and writes is "CLIENT", which holds the client code encrypted with DesEncrypter; the other
	 * keys only receive empty defaults here.
	 */
	private MyDialogSettings loginInfo = new MyDialogSettings(".login.xml", "login") {
		@Override
		public void setDefaultValues() {
			put("USER", "");
			put("PSWD", "");
			put("OPEN_LAST", "");
			put("KEEP", "");
			super.setDefaultValues();
		}

	};

	/**
	 * The worksiteSelection path reuses the login handler, because CLogin carries the optional
	 * workSiteId that loginResponse applies. The saveConfigEmail and sendCodeToEmail paths are
	 * aliases that reach the same handlers as their longer names.
	 */
	@Override
	public RouterFunction<?> getRoutes() {
		return RouterFunctions.routes(

				routeReturnObject("/j_security_check/login", this::login),
				routeReturnObject("/j_security_check/respAcceptance", this::responsibilityAcceptance),
				routeReturnObject("/j_security_check/aiRespAcceptance", this::aiResponsibilityAcceptance),
				routeReturnObject("/j_security_check/worksiteSelection", this::login),
				routeReturnObject("/j_security_check/loginfo", this::getLoginfo),
				routeAction("/login.html", this::index),
				routeAction("/dashboard", this::notLoggedIn),
				routes("/dashboard",
						routes("/Login/ws",
								routeReturnObject("/changePassword", this::changePassword),
								routeAction("/logout", this::logOut),
								routeReturnObject("/isWeb", this::isWeb),
								routeAction("/openAdmin", this::openAdmin),
								routeAction("/openInternal", this::openInternal),
								routeAction("/openExternal", this::openExternal),
								routeAction("/assist", this::assist),
								routeReturnObject("/configureTwoFactor", this::configureTwoFactor),
								routeReturnObject("/saveTwoFactorConfig", this::saveTwoFactorConfig),
								routeReturnObject("/saveTwoFactorConfigEmail", this::saveTwoFactorConfigEmail),
								routeReturnObject("/saveConfigEmail", this::saveTwoFactorConfigEmail),
								routeReturnObject("/sendTwoFactorCodeToEmail", this::sendTwoFactorCodeToEmail),
								routeReturnObject("/sendCodeToEmail", this::sendTwoFactorCodeToEmail),
								routeReturnObject("/deleteTwoFactor", this::deleteTwoFactor),
								routeReturnObject("/suspendTwoFactor", this::suspendTwoFactor),
								routeReturnObject("/restoreTwoFactorAuth", this::restoreTwoFactorAuth)

						)));
	}

	/**
	 * Takes nothing from the request and forwards the accessor's result unchanged; any exception
	 * is logged and turned into the generic error object.
	 */
	public ReturnObject configureTwoFactor(IServerRequest req) {
		try {
			ReturnObject res = Application.get().getDataAccessors().getUserAccessor().configureTwoFactor();

			return res;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Echec de configuration 2FA.", e);
			return ServerResponses.ErrorReturnObject();
		}

	}
	
	/**
	 * True when the user holds the USER_MANAGEMENT or INFODATA role. Only such users may name
	 * another user's id in the two-factor handlers.
	 */
	private boolean isUserManager(XUser user) {
		if(user.hasOneOfRoles(XUserRole.USER_MANAGEMENT) || user.hasOneOfRoles(XUserRole.INFODATA)) {
			return true;
		}
		return false;
	}

	public ReturnObject saveTwoFactorConfig(IServerRequest req) {
		try {

			CTwoFactorConfigSave p = req.getPostBody(CTwoFactorConfigSave.class);
			XUser currentUser = Application.get().getGlobalInstances().getSession().getUser();
			// The caller may name another userId only as a user manager. For example, a session
			// user 7 without a manager role who sends userId 12 gets the rights error. If no
			// session exists, getUser throws here and the catch returns the generic error.
			if(p.userId != null && !isUserManager(currentUser) && p.userId != currentUser.getId()) {
				
				return ServerResponses.ErrorReturnObject("Vous n'avez pas les droits n\u00e9cessaires pour modifier la configuration 2FA pour l'utilisateur");
			}
			// A missing userId means the session user, so {userId: null} from user 7 saves the
			// configuration for 7.
			if(p.userId == null) {
				p.userId = Application.get().getGlobalInstances().getSession().getUser().getId();
			}
			ReturnObject res = Application.get().getDataAccessors().getUserAccessor().saveTwoFactorConfig(p.userId,
					p.code, p.sec);

			return res;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "\u00c9chec de configuration de l'acc\u00e8s 2FA.", e);
			return ServerResponses.ErrorReturnObject();
		}

	}

	public ReturnObject saveTwoFactorConfigEmail(IServerRequest req) {
		try {

			CTwoFactorConfigSave p = req.getPostBody(CTwoFactorConfigSave.class);
			ReturnObject res;
			// With a session, the rights check and userId default follow the same rules as
			// saveTwoFactorConfig. With no session, the body must instead carry userName, password
			// and clientCode to identify the account, and the password is encrypted before it is
			// sent.
			if (Application.get().getGlobalInstances().getSession() != null) {
				XUser currentUser = Application.get().getGlobalInstances().getSession().getUser();
				if(p.userId != null && !isUserManager(currentUser) && p.userId != currentUser.getId()) {
					
					return ServerResponses.ErrorReturnObject("Vous n'avez pas les droits n\u00e9cessaires pour modifier la configuration 2FA pour l'utilisateur");
				}
				if(p.userId == null) {
					p.userId = Application.get().getGlobalInstances().getSession().getUser().getId();
				}
				res = Application.get().getDataAccessors().getUserAccessor().saveTwoFactorConfigEmail(p.userId,
						p.code,p.email);
			} else {
				res = Application.get().getDataAccessors().getLoginAccessor().saveTwoFactorConfigEmail(p.userName,
						DesEncrypter.encryptMe(p.password), p.clientCode, p.code,p.email);
			}

			return res;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "\u00c9chec de sauvegarde du courriel d'acc\u00e8s 2FA.", e);
			return ServerResponses.ErrorReturnObject();
		}

	}

	public ReturnObject sendTwoFactorCodeToEmail(IServerRequest req) {
		try {

			CTwoFactorConfigSave p = req.getPostBody(CTwoFactorConfigSave.class);
			ReturnObject res;
			if (Application.get().getGlobalInstances().getSession() != null) {
				XUser currentUser = Application.get().getGlobalInstances().getSession().getUser();
				if(p.userId != null && !isUserManager(currentUser) && p.userId != currentUser.getId()) {
					
					return ServerResponses.ErrorReturnObject("Vous n'avez pas les droits n\u00e9cessaires pour modifier la configuration 2FA pour l'utilisateur ");
				}
				if(p.userId == null) {
					p.userId = Application.get().getGlobalInstances().getSession().getUser().getId();
				}
				// A missing email falls back to the two-factor email already stored on the session
				// user. That value is then validated like a supplied one.
				if(p.email == null) {
					p.email = Application.get().getGlobalInstances().getSession().getUser().getTwoFactorEmail() ;
				}
				// The only validation is presence and length: "a@" (length 2) is rejected, while
				// "a@b" passes.
				if(p.email == null || p.email.length() < 3) {
					return ServerResponses.ErrorReturnObject("Courriel invalide");
				}
				res = Application.get().getDataAccessors().getUserAccessor().sendTwoFactorCodeToEmail(p.userId,p.email,p.lang);
			} else {
				// This accessor takes lang before email, while the user accessor above takes email
				// before lang.
				res = Application.get().getDataAccessors().getLoginAccessor().sendTwoFactorCodeToEmail(p.userName,
						DesEncrypter.encryptMe(p.password), p.clientCode, p.lang,p.email);
			}

			return res;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "\u00c9chec d'envoi du courriel de code d'acc\u00e8s 2FA.", e);
			return ServerResponses.ErrorReturnObject();
		}

	}

	public ReturnObject deleteTwoFactor(IServerRequest req) {
		try {
			// The id comes from a required query parameter. A missing or non-numeric value throws,
			// and the catch turns that into the generic error.
			int userId = Integer.parseInt(req.getRequiredQueryParam("userId"));
			ReturnObject res = Application.get().getDataAccessors().getUserAccessor().deleteTwoFactor(userId);

			return res;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "\u00c9chec de la suppression de la configuration 2FA.", e);
			return ServerResponses.ErrorReturnObject();
		}

	}

	public ReturnObject suspendTwoFactor(IServerRequest req) {
		try {
			int userId = Integer.parseInt(req.getRequiredQueryParam("userId"));
			ReturnObject res = Application.get().getDataAccessors().getUserAccessor().suspendTwoFactor(userId);

			return res;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "\u00c9chec de la suspension de la configuration 2FA.", e);
			return ServerResponses.ErrorReturnObject();
		}

	}

	public ReturnObject restoreTwoFactorAuth(IServerRequest req) {
		try {
			int userId = Integer.parseInt(req.getRequiredQueryParam("userId"));
			ReturnObject res = Application.get().getDataAccessors().getUserAccessor().restoreTwoFactorAuth(userId);

			return res;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "\u00c9chec de la suspension de la configuration 2FA.", e);
			return ServerResponses.ErrorReturnObject();
		}

	}
	/**
	 * Returns the login page from the "dashboard" resources; the dashboard route for users who are
	 * not logged in returns notLoggedIn.html the same way.
	 */
	private ActionResult index(IServerRequest request) {

		return new ActionResult("dashboard", "/login.html");
	}

	private ActionResult notLoggedIn(IServerRequest request) {

		return new ActionResult("dashboard", "/notLoggedIn.html");
	}

	/**
	 * Logged out simply means no session is stored in the global instances; loginResponse is what
	 * sets one.
	 */
	private boolean isLoggedOut() {
		if (Application.get().getGlobalInstances().getSession() == null) {
			return true;
		} else {
			return false;
		}
	}

	private ReturnObject accessDeniedReturnObject() {
		return ServerResponses.ErrorReturnObject("");
	}

	private ActionResult accessDeniedActionResult() {
		return ServerResponses.ERROR("");
	}

	/**
	 * Records the acceptance and always answers OK, because a connection failure inside
	 * logUserResponsibilities is only printed.
	 */
	private ReturnObject responsibilityAcceptance(IServerRequest request) {
		logUserResponsibilities();

		return ServerResponses.OKReturnObject();
	}

	private ReturnObject aiResponsibilityAcceptance(IServerRequest request) {
		logUserAIResponsibilities();
		return ServerResponses.OKReturnObject();
	}

	/**
	 * The stored client code is decrypted with an empty-string fallback, so a corrupt value yields
	 * "" rather than an error. The news server URL comes from a system property, with a built-in
	 * default when that property is unset.
	 */
	private ReturnObject getLoginfo(IServerRequest request) {
		ReturnObject res = ServerResponses.OKReturnObject();
		CLoginInfo loggedIn = new CLoginInfo();
		loggedIn.clientcode = loginInfo.get("CLIENT");
		if(loggedIn.clientcode != null && !loggedIn.clientcode.equals("")) {
			loggedIn.clientcode = DesEncrypter.decryptMeOr(loggedIn.clientcode, "");
		}
		loggedIn.isLoggedIn = Application.get().getGlobalInstances().getSession() != null;
		loggedIn.serverUrl =  System.getProperty("ca.ralvivio.ofys.news.server");
		loggedIn.serverUrl = loggedIn.serverUrl == null ? "https://portal.example/news" : loggedIn.serverUrl;
		loggedIn.appVersion = LibPlugin.getVersion();
		res.setObj(loggedIn);
		return res;
	}

	private void logUserResponsibilities() {
		// Log the user's responsibilities.

		XNewLog log = new XNewLog();
		log.setType1(XLogType1.RESPONSIBILITY_STATEMENT_ACCEPTED);
		try {
			// The log is sent with whatever session is current; only
			// CannotConnectToServerException is caught, and it is printed rather than reported to
			// the caller.
			LogAccessorClient.getInstance().log(Application.get().getGlobalInstances().getSession(), new DefaultCallback(), log);
		} catch (CannotConnectToServerException e) {
			e.printStackTrace();
		}

	}

	private void logUserAIResponsibilities() {
		// Log the user's AI responsibilities.

		XNewLog log = new XNewLog();
		log.setType1(XLogType1.AI_RESPONSIBILITY_STATEMENT_ACCEPTED);
		try {
			// Same logging path as logUserResponsibilities, differing only in the log type.
			LogAccessorClient.getInstance().log(Application.get().getGlobalInstances().getSession(), new DefaultCallback(), log);
		} catch (CannotConnectToServerException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Serves both the plain login and the worksiteSelection post. A SessionLockException's message
	 * goes back to the client as is, and it is logged only when it wraps a cause; any other
	 * exception returns the generic unexpected-error message.
	 */
	private ReturnObject login(IServerRequest request) {

		CLogin login = request.getPostBody(CLogin.class);

		ReturnObject res;
		try {
			// The lock is keyed by user name and is tried and released before the server call.
			ISessionLock sessionLock = new SessionLock(login.userName);
			sessionLock.tryLockAndRelease();

			// Besides the password, which is encrypted first, the call sends machine details: MAC
			// address, OS user name, IP and current locale.
			res = accessor.logIn(
					login.userName,
					DesEncrypter.encryptMe(login.password),
					login.twoFactorCode,
					login.sid,
					login.autolog,
					Util.getMacAddress(), System.getProperty("user.name"), Util.getIp(), LocaleProvider.getLocale().toString(), login.clientCode,
					login.st);

			res = loginResponse(res, login);

		} catch (SessionLockException e) {
			if (e.getCause() != null) {
				logger.log(Level.SEVERE, "Exception on login", e);
			}
			res = ServerResponses.ErrorReturnObject(e.getMessage());
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception on login", e);
			res = ServerResponses.ErrorReturnObject(MessageUtil.UNEXPECTED_ERROR_MESSAGE);
		}
		return res;
	}

	/**
	 * Acts only when the status is ok to proceed; otherwise the server's response is returned
	 * unchanged. The response object is always returned, with any extra errors added to its
	 * status.
	 */
	private ReturnObject loginResponse(ReturnObject response, CLogin login) {
		try {

			IStatus status = response.getStatus();
			if (status.isOkToProceed()) {

				try {
					XSession session = (XSession) response.getObj();
					// The work site chosen at login (worksiteSelection) is the session's.
					if (login.workSiteId != null) {
						session.setSite(login.workSiteId);
					}
					// The session is stored in the global instances before the server-side site
					// update and the client code bookkeeping. A failure after this point therefore
					// leaves a stored session, which the outer catch handles by calling logOut.
					Application.get().getGlobalInstances().setSession(session);
					if (login.workSiteId != null) {
						accessor.setUserSessionSite(login.workSiteId);
					}
					// The client code is saved encrypted under "CLIENT" so getLoginfo can prefill
					// it next time.
					LibPlugin.setCodeClient(login.clientCode);
					LibPlugin.setUserName(login.userName);
					loginInfo.put("CLIENT",DesEncrypter.encryptMeOr(login.clientCode, ""));
					loginInfo.save();
				} catch (StatusException e) {
					// A StatusException whose own status is still ok to proceed is downgraded to
					// an error added to the response, and login continues. A blocking one is
					// rethrown to the outer catch, which logs out.
					if (e.getStatus().isOkToProceed()) {
						response.getStatus().add(ServerResponses.ErrorMultiStatus(e.getMessage()));
					} else {
						throw e;
					}
				}

				// The title is updated on the display thread after the session is in place;
				// syncExec blocks the request until this is done.
				Display.getDefault().syncExec(new Runnable() {

					@Override
					public void run() {
						IntroPlugin.setApplicationTitle();

					}
				});

			}
		} catch (StatusException e1) {
			// A blocking StatusException triggers logOut without logging it, and the response
			// keeps its original status.
			logOut();
		} catch (Exception e1) {
			logger.log(Level.SEVERE, "Erreur", e1);
			response.getStatus().add(ServerResponses.ErrorMultiStatus(e1.getMessage()));
			logOut();
		}
		return response;
	}

	public ReturnObject isWeb(IServerRequest req) {
		return ServerResponses.OKReturnObject(false);
	}

	/**
	 * Denied when no session exists. Otherwise the result reflects whether the workbench logout
	 * threw.
	 */
	private ActionResult logOut(IServerRequest request) {
		if (isLoggedOut()) {
			return accessDeniedActionResult();
		}
		Throwable exception = logOut();
		if (exception != null) {
			return ServerResponses.ERROR(MessageUtil.UNEXPECTED_ERROR_MESSAGE);
		}
		return ServerResponses.SUCCESS();
	}

	private Throwable logOut() {
		// The Runnable cannot assign a local variable, so the holder carries any Throwable out.
		// syncExec waits for the Runnable, so the value is final when it is read below.
		final MutableObject<Throwable> t = new MutableObject<Throwable>(null);
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				try {
					// Switches to the login perspective first, only if it is not already showing,
					// and then runs the logout command through the active part's handler service.
					if (PerspectiveManager.getCurrentPerspective() != PerspectiveManager.Perspective.LOG_IN_PERSPECTIVE) {
						PerspectiveManager.openLoginPerspective(true);
					}
					IHandlerService service = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService().getActivePart()
							.getSite().getService(IHandlerService.class);
					service.executeCommand("ca.ralvivio.ofys.ui.intro.commands.logoutCommand", null);
				    // This cancel runs only if the command succeeded; any Throwable, including a
				    // missing active part, skips it and is returned to the caller.
				    IntroPlugin.mqScheduledFuture.cancel(true);
				} catch (Throwable e) {
					logger.log(Level.SEVERE, "Failed to execute ca.ralvivio.ofys.ui.intro.commands.logoutCommand", e);
					t.setValue(e);
				}
			}
		});
		return t.getValue();
	}

	private ReturnObject changePassword(IServerRequest req) {
		if (isLoggedOut()) {
			return accessDeniedReturnObject();
		}
		CPasswordUpdate change = req.getPostBody(CPasswordUpdate.class);
		// The confirmation check is done locally, before any call to the server. Both the old and
		// the new password are encrypted before being passed to the accessor.
		if (!change.password.equals(change.confirmPassword)) {
			return ServerResponses.ErrorReturnObject("Le mot de passe et sa confirmation ne sont pas identiques.");
		}

		try {
			return userAccessor.changePasswordUser(DesEncrypter.encryptMe(change.oldPassword), DesEncrypter.encryptMe(change.password));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Echec de changement de mot de passe.", e);
			return ServerResponses.ErrorReturnObject();
		}

	}

	private ActionResult openAdmin(IServerRequest req) {
		if (isLoggedOut()) {
			return accessDeniedActionResult();
		}
		// The perspective opens on the display thread. A failure is only logged, so the route
		// still answers SUCCESS.
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				try {
					PerspectiveManager.open(PerspectiveManager.Perspective.OFYS_PERSPECTIVE, true, false);

				} catch (Exception e) {
					logger.log(Level.SEVERE, "Error opening ofys perspective", e);
				}
			}
		});
		return ServerResponses.SUCCESS();
	}

	private ActionResult openInternal(IServerRequest req) {
		if (isLoggedOut()) {
			return accessDeniedActionResult();
		}

		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				// On macOS the perspective opens synchronously before the CefHandler command runs.
				// On other systems the perspective is scheduled for 10 s later (10000 ms) and the
				// command runs right away.
				if (UI.OS_MAC) {
					PerspectiveManager.open(PerspectiveManager.Perspective.OFYS_PERSPECTIVE, true, false);

					try {

						ICommandService service = PlatformUI.getWorkbench().getService(ICommandService.class);
						Command command = service.getCommand("ca.ralvivio.ofys.ui.dashboard.CefHandler");

						try {
							// The command runs with an empty parameter map and a null trigger and
							// context; its checks may still throw, and those failures are logged.
							ExecutionEvent event = new ExecutionEvent(command, new HashMap(), null, null);

							command.executeWithChecks(event);
						} catch (ExecutionException | org.eclipse.core.commands.common.NotDefinedException
								| org.eclipse.core.commands.NotEnabledException | org.eclipse.core.commands.NotHandledException e) {

							logger.log(Level.SEVERE, "ERROR Command ca.ralvivio.ofys.ui.dashboard.CefHandler", e);
						}

					} catch (Exception e) {
						logger.log(Level.SEVERE, "Dashboard editor open error", e);
					}
				} else {
					LoginController.this.openOfysPerspectiveAsync(TimeUnit.SECONDS.toMillis(10));
					try {

						ICommandService service = PlatformUI.getWorkbench().getService(ICommandService.class);
						Command command = service.getCommand("ca.ralvivio.ofys.ui.dashboard.CefHandler");

						try {
							ExecutionEvent event = new ExecutionEvent(command, new HashMap(), null, null);

							command.executeWithChecks(event);
						} catch (ExecutionException | org.eclipse.core.commands.common.NotDefinedException
								| org.eclipse.core.commands.NotEnabledException | org.eclipse.core.commands.NotHandledException e) {

							logger.log(Level.SEVERE, "ERROR Command ca.ralvivio.ofys.ui.dashboard.CefHandler", e);
						}

					} catch (Exception e) {
						logger.log(Level.SEVERE, "Dashboard editor open error", e);
					}
				}
			}
		});
		return ServerResponses.SUCCESS();
	}

	/**
	 * 
	 * @param delay, delay in milliseconds
	 */
	private void openOfysPerspectiveAsync(long delay) {
		// Schedules a workbench Job that starts after the given delay; for example, a delay of
		// TimeUnit.SECONDS.toMillis(10) starts it after 10000 ms. The Job does nothing if the OFYS
		// perspective is already current, and it returns OK_STATUS even when opening fails.
		try {
			new Job("open") {

				@Override
				protected org.eclipse.core.runtime.IStatus run(IProgressMonitor arg0) {
					try {
						if (PerspectiveManager.getCurrentPerspective() != PerspectiveManager.Perspective.OFYS_PERSPECTIVE) {
							if (UI.OS_MAC) {
								PerspectiveManager.openInSwtThread(PerspectiveManager.Perspective.OFYS_PERSPECTIVE, true, false);
							} else {
								PerspectiveManager.openInSwtThread(PerspectiveManager.Perspective.OFYS_PERSPECTIVE, true, false);
							}
						}
					} catch (Exception e) {
						logger.log(Level.SEVERE, "Error opening ofys perspective", e);
					}
					return Status.OK_STATUS;

				}
			}.schedule(delay);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error opening ofys perspective", e);
		}

	}

	private ActionResult assist(IServerRequest req) {
		// Uses the first workbench window's active part and makes no login check. A failure of the
		// command is printed, and the route still answers SUCCESS.
		IHandlerService service = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getPartService().getActivePart().getSite()
				.getService(IHandlerService.class);
		try {
			service.executeCommand("ca.ralvivio.ofys.ui.intro.commands.remoteDesktopHelp", null);
		} catch (ExecutionException | org.eclipse.core.commands.common.NotDefinedException | org.eclipse.core.commands.NotEnabledException
				| org.eclipse.core.commands.NotHandledException e) {
			e.printStackTrace();
		}
		return ServerResponses.SUCCESS();
	}

	private ActionResult openExternal(IServerRequest req) {
		if (isLoggedOut()) {
			return accessDeniedActionResult();
		}
		// The perspective switch is deferred by 10 s while the system's default program opens the
		// embedded server's dashboard URL; both operating-system branches launch the same URL.
		openOfysPerspectiveAsync(TimeUnit.SECONDS.toMillis(10));

		if (UI.OS_WINDOWS) {
			Program.launch(HtmlBrowserTools.getJettyUrl(null) + "/dashboard");
		} else {
			Program.launch(HtmlBrowserTools.getJettyUrl(null) + "/dashboard");
		}
		return ServerResponses.SUCCESS();

	}

}
