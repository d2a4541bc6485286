/*
 * Eclipse UI plug-in activator that wires the client's session lifecycle into the workbench. On
 * start it installs status and timeout helpers, a session dialog, a handler for server
 * notifications and a listener for session changes. The handler acts only on notifications for the
 * current session: it forces a logout, shows an error, forwards request or progress status to a
 * web-socket client, or locks the session. Each session change re-themes the workbench, updates
 * the session dialog and restarts a five-second monitor of the notification system. That monitor
 * pops a coloured info window when its state changes. The listener, the monitor task and the
 * logout path share the static executor, future and last-status fields.
 */
package ca.ralvivio.ofys.ui.intro;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.web.core.WebApplication;
import ca.ralvivio.ofys.client.web.core.WebSocketFilterById;
import ca.ralvivio.ofys.client.web.core.WebSocketResponse;
import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.LoginAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.util.GlobalInstancesAdapter;
import ca.ralvivio.ofys.data.dataaccess.util.GlobalInstancesListener;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.dataaccess.util.notification.NotificationHandler;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XClientEnvironment;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.Notification;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.ProgressStatusNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.RequestStatusNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.SessionClosedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.SessionLockedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.SessionStatusNotification;
import ca.ralvivio.ofys.ui.controls.BaseView;
import ca.ralvivio.ofys.ui.controls.ICanBeRefreshed;
import ca.ralvivio.ofys.ui.intro.handlers.SessionDialog;
import ca.ralvivio.ofys.ui.intro.login.autolog.ADManagement;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.util1.JoinList;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.css.swt.theme.IThemeEngine;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.services.ISourceProviderService;
import org.osgi.framework.BundleContext;

public class IntroPlugin extends AbstractUIPlugin {
	
	/**
	 * Two states of the notification system, used both as the last status seen by the monitor and
	 * to pick the info window colour.
	 */
	static public enum TypeMsg {
		ACTIF,
		INACTIF
	};
	
	private static final Logger logger = Logger.getLogger(IntroPlugin.class.getName());
	// The plug-in ID
	public static final String PLUGIN_ID = "ca.ralvivio.ofys.ui.intro";
	public static final String ABOUT_COMMAND = "ca.ralvivio.ofys.ui.intro.commands.aboutCommand";
	public static final String HOME_COMMAND = "ca.ralvivio.ofys.ui.intro.commands.homeCommand";
	public static final String LOGOUT_COMMAND = "ca.ralvivio.ofys.ui.intro.commands.logoutCommand";
	public static final String SCREENSHOT_COMMAND = "ca.ralvivio.ofys.ui.intro.commands.screenshotCommand";
	public static final String EXIT_COMMAND = "ca.ralvivio.ofys.ui.intro.commands.exitCommand";
	public static final String RUN_ASSIST = "ca.ralvivio.ofys.ui.intro.commands.remoteDesktopHelp";

	// The shared instance
	private static IntroPlugin plugin;
	// Resource bundle.
	private ResourceBundle resourceBundle;

	/**
	 * Created in start and registered with the notification system there; start never unregisters
	 * it.
	 */
	private NotificationHandlerImplementation handler;

	/**
	 * Created once in start; badVersionAndWait, forceLogout and lockSession reuse the shell below
	 * while it is not disposed, and otherwise open a new one.
	 */
	private SessionDialog sessionDialog;
	private Shell sessionDialogShell;

	/**
	 * Kept in a field so stop can remove the same listener instance that start registered.
	 */
	private GlobalInstancesListener globalInstancesListener;

	private ADManagement autologManager;
	private ApplicationTimeoutTool applicationTimeoutTool;
	private BadVersionCheckTool badVersionCheckTool;

	/**
	 * Every branch compares the notification's session id with the current session and ignores
	 * notifications for any other session or when no session is set.
	 */
	private static final class NotificationHandlerImplementation implements NotificationHandler {
		
		@Override
		public void handle(Notification notification) {
			if (notification instanceof SessionClosedNotification) {
				XSession session = Application.get().getGlobalInstances().getSession();

				// The notification id is null-checked before intValue, which would otherwise
				// throw; ids are compared as int values rather than with equals.
				if (session != null && ((SessionClosedNotification) notification).getSessionId() != null &&
					((SessionClosedNotification) notification).getSessionId().intValue() == session.getId().intValue()) {
					try {
						getDefault().forceLogout();
					} catch (Exception e) {
						// The failed logout has no new session to report, so "new" is always
						// logged as null.
						logger.log(Level.WARNING, "SessionClosedNotification received. Failed to update session. " +
								"new=" + null + " old=" + session, e);
					}
				}
			} else if (notification instanceof SessionStatusNotification) {
				XSession session = Application.get().getGlobalInstances().getSession();

				if (session != null && session.getId().equals(((SessionStatusNotification) notification).getSessionId())) {
					SessionStatusNotification statusNotif = (SessionStatusNotification) notification;
					// The status message goes both to standard output and to an error dialog on
					// the workbench shell.
					System.out.println(statusNotif.getStatus().getMessage());

					MessageUtil.errorMsg(UI.getWorkbenchShell(), statusNotif.getStatus().getMessage());
				}
			} else if (notification instanceof RequestStatusNotification) {
				XSession session = Application.get().getGlobalInstances().getSession();

				if (session != null && session.getId().equals(((RequestStatusNotification) notification).getSessionId())) {
					RequestStatusNotification statusNotif = (RequestStatusNotification) notification;
					System.out.println(statusNotif.getStatus().getMessage());

					// A fresh ReturnObject is sent as-is for an OK status; only a non-OK status
					// copies its severity, message and data into it. The reply reaches only the
					// web-socket client whose id matches the notification's client uid, on the
					// notification's channel.
					ReturnObject ro = new ReturnObject();
					if (!statusNotif.getStatus().isOK()) {
						ro.getStatus().setSeverity(statusNotif.getStatus().getSeverity());
						ro.getStatus().setMessage(statusNotif.getStatus().getMessage());
						ro.setObj(statusNotif.getStatus().getData());
					}
					WebApplication.get().getWebSocketDelegate().send(new WebSocketFilterById(statusNotif.getClientUid()),
							new WebSocketResponse(statusNotif.getChannelName(), ro));
				}
			} else if (notification instanceof ProgressStatusNotification) {
				XSession session = Application.get().getGlobalInstances().getSession();

				if (session != null && session.getId().equals(((ProgressStatusNotification) notification).getSessionId())) {
					ProgressStatusNotification statusNotif = (ProgressStatusNotification) notification;
					// Progress on this one channel is dropped entirely: neither printed nor
					// forwarded.
					if(!("dsq.pt.all.search.progress".equals(statusNotif.getChannelName()))) {
						System.out.println("Received progress notif '" + statusNotif.getChannelName() + "': " + statusNotif.getMessage() + " - " + statusNotif.getItem() + "/" + statusNotif.getOver());
	
						ReturnObject ro = new ReturnObject();
						ro.setObj(statusNotif);
						WebApplication.get().getWebSocketDelegate().send(new WebSocketFilterById(statusNotif.getClientUid()),
								new WebSocketResponse(statusNotif.getChannelName(), ro));
					}
				}
			} else if (notification instanceof SessionLockedNotification) {
				XSession session = Application.get().getGlobalInstances().getSession();

				if (session != null && session.getId().equals(((SessionLockedNotification) notification).getSessionId())) {
					// Passing false refreshes or opens the lock dialog without blocking this
					// thread until the dialog closes.
					getDefault().lockSession(false);
				}
			}
		}
	}

	/**
	 * The constructor.
	 */
	public IntroPlugin() {
		// The static instance is set at construction, so getDefault works before start runs.
		plugin = this;
	    try {
	    	// A missing bundle leaves the field null, and getResourceString then falls back to
	    	// returning keys unchanged.
	    	resourceBundle = ResourceBundle.getBundle( "ca.ralvivio.ofys.ui.intro.IntroPluginResources");
	    } catch (MissingResourceException x) {
	    	resourceBundle = null;
	    }
	}

	/**
	 * This method is called upon plug-in activation
	 */
	@Override
	@SuppressWarnings("restriction")
	public void start(final BundleContext context) throws Exception {
		super.start(context);
		System.out.println("IntroPlugin.start()");

		String javaVersion = System.getProperty("java.version");
		// On macOS with any Java version string not starting with "1.6", SWT_AWT is given this
		// embedded-frame class before anything is embedded.
		if(!javaVersion.startsWith("1.6") && System.getProperty("os.name").startsWith("Mac")) {
			SWT_AWT.embeddedFrameClass = "sun.lwawt.macosx.CViewEmbeddedFrame";
		}
		
		// A static assignment, so the handler applies to every accessor client, not just this
		// plug-in's.
		BaseAccessorClient.defaultStatusHandler = DefaultStatusHandler.getInstance();
		// Later code reaches the timeout tool through ClientSessionTimeoutTool.getInstance, so it
		// is initialised here before any session exists.
		ClientSessionTimeoutTool.init();
		applicationTimeoutTool = new ApplicationTimeoutTool();
		badVersionCheckTool = new BadVersionCheckTool();
		
		autologManager = new ADManagement();

		sessionDialog = new SessionDialog();

		handler = new NotificationHandlerImplementation();

		globalInstancesListener = new GlobalInstancesAdapter() {
			@Override
			public void sessionChanged() {
				// Apply the theme matching the session's client environment
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						IWorkbench workbench = PlatformUI.getWorkbench();
						MApplication application = workbench.getService(MApplication.class);
						IEclipseContext context = application.getContext();
						IThemeEngine engine = context.get(IThemeEngine.class);
						XSession session = Application.get().getGlobalInstances().getSession();
						if (session != null && session.getClient() != null &&
							session.getClient().getEnvironment() == XClientEnvironment.TEST) {
							if (UI.OS_MAC) {
								engine.setTheme(cssMacTest, false);
							} else {
								engine.setTheme(cssWinTest, false);
							}
						} else {
							if (UI.OS_MAC) {
								engine.setTheme(cssMacProd, true);
							} else {
								engine.setTheme(cssWinProd, true);
							}
						}
					}
				});
							
				// The logged-in source provider is looked up on each change and cast to
				// SessionSourceProvider; a provider of another type would throw here.
				ISourceProviderService service = getWorkbench().getService( ISourceProviderService.class);
				final SessionSourceProvider provider = (SessionSourceProvider) service.getSourceProvider( "ca.ralvivio.ofys.ui.loggedIn");
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						provider.refresh();
						// The old session must be recorded from the active one before the active
						// one is overwritten, or both would point at the new session.
						sessionDialog.setOldSession( sessionDialog.getActiveSession());
						sessionDialog.setActiveSession( Application.get().getGlobalInstances().getSession());
					}
				});
								
				// Restart the notification system status monitoring for the new session
				if(mqMsgScheduledThreadPoolExecutor != null) {
					// The previous monitor is stopped first so at most one polling thread runs;
					// when the new session is null, monitoring simply stays off.
					mqMsgScheduledThreadPoolExecutor.shutdownNow();
				}
				if(Application.get().getGlobalInstances().getSession() != null) {
					// Resetting to INACTIF makes the first successful poll for the new session
					// show the "active" window. The first poll runs 5 seconds after the change,
					// then every 5 seconds.
					prevMqStatus = TypeMsg.INACTIF;
					mqMsgScheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
					MqMsgStatusTask task = new MqMsgStatusTask();
					mqScheduledFuture = mqMsgScheduledThreadPoolExecutor.scheduleAtFixedRate(task, 5, 5, TimeUnit.SECONDS);					
				}
			}
		};
		Application.get().getGlobalInstances().addGlobalInstancesListener(globalInstancesListener);

		Application.get().getGlobalInstances().getNotificationSystem().addNotificationHandler(handler);
	}

	public ApplicationTimeoutTool getApplicationTimeoutTool() {
		return this.applicationTimeoutTool;
	}

	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	/**
	 * Only editors on the first page of the first workbench window are refreshed, and only those
	 * implementing ICanBeRefreshed. getEditor(true) restores editors that have not been
	 * instantiated yet, so this can create editor parts.
	 */
	public void refreshEditors(Object element) {
		if (getWorkbench() == null ||
			getWorkbench().getActiveWorkbenchWindow() == null ||
			getWorkbench().getWorkbenchWindows()[0].getPages()[0] == null) {
			return;
		}
		IEditorReference[] editor = getWorkbench().getWorkbenchWindows()[0].getPages()[0].getEditorReferences();
		for (int i = 0; i < editor.length; i++) {
			if (editor[i].getEditor(true) instanceof ICanBeRefreshed) {
				((ICanBeRefreshed)editor[i].getEditor(true)).refresh(element);
			}
		}
	}
    
    /**
     * Delegates to BaseView, which tracks the views itself.
     */
    public void refreshViews(Object element) {
        BaseView.refreshViews(element);
    }

	/**
	 * This method is called when the plug-in is stopped
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Unregistering first stops a late session change from starting a new monitor while the
		// plug-in shuts down.
		Application.get().getGlobalInstances().removeGlobalInstancesListener(globalInstancesListener);
		
		// Wait before shutting down the notification system; failures are ignored.
		try {
			TimeUnit.SECONDS.sleep(2);
			Application.get().getGlobalInstances().getNotificationSystem().applicationShutdown();
		} catch (Exception e) { }

		// The superclass stop runs last, after the notification system shutdown has been
		// attempted.
		super.stop(context);
	}

	/**
	 * Falls back to the key itself both when no bundle was loaded and when the key is absent, so a
	 * missing key "K" yields "K" rather than an exception.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = getDefault().getResourceBundle();
		try {
	    	return (bundle != null) ? bundle.getString(key) : key;
	    } catch (MissingResourceException x) {
	    	return key;
	    }
	}

	/**
	 * Returns the shared instance
	 */
	public static IntroPlugin getDefault() {
		return plugin;
	}

	/**
	 * Builds the workbench shell title and sets it; as an SWT widget call it must run on the UI
	 * thread. The parts are joined in a JoinList with " - ". For example, outside debug mode, with
	 * a user that has a base person and a client whose environment is set, the title is the
	 * MEDOFFICE2 text, user name, client code and environment. Debug mode inserts the session,
	 * user and client ids after their parts. A user with no base person gets its name added a
	 * second time.
	 */
	public static void setApplicationTitle() {
		String title = "";
		XSession session = Application.get().getGlobalInstances().getSession();
		if (session == null) {
			title = Messages.getString( "MEDOFFICE2");
		} else {
			JoinList list = new JoinList(" - ", 4);
			list.add( Messages.getString( "MEDOFFICE2"));
			if (Application.get().getGlobalInstances().inDebugMode()) {
				list.add( "SessionId:" + session.getId());
			}
			list.add( session.getUser().getName());
			if (Application.get().getGlobalInstances().inDebugMode()) {
				list.add( "UserId:" + session.getUser().getId().toString());
			}
			if( session.getUser().getBasePerson() == null) {
				list.add( session.getUser().getName());
			}
			list.add( session.getClient().getClientCode());
			if (Application.get().getGlobalInstances().inDebugMode()) {
				list.add( "ClientId:" + session.getClient().getId());
			}
			if( session.getClient().getEnvironment() != null) { 
				list.add( session.getClient().getEnvironment().toString());
			}
			title = list.toString();
		}
		UI.getWorkbenchShell().setText( title);
	}

	public void badVersionAndWait() {
		Log.logOperation( "IntroPlugin.badVersion");
		try {
			// Display.getCurrent is null off the UI thread, so the default display is used
			// instead.
			Display current = Display.getCurrent();
			if(current == null) {
				current = Display.getDefault();
			}
			// The dialog is opened or refreshed inside syncExec and waited on there, so the caller
			// is blocked until the dialog closes; any exception is only logged.
			current.syncExec(new Runnable() { 
				@Override
				public void run() {
					if (sessionDialogShell != null && !sessionDialogShell.isDisposed()) {
						sessionDialog.refresh();
					} else {
						sessionDialogShell = sessionDialog.openDialog();
					}
					if (sessionDialogShell != null) {
						UI.waitForWindowToClose( sessionDialogShell);
					}
				}
			});
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error", e);
		}
	}
	
	public void forceLogout() {
		Log.logOperation( "IntroPlugin.forceLogout");
		// Stops the notification monitor and the client timeout timer before showing the dialog.
		// mqScheduledFuture is only assigned by the session-change listener when a session
		// existed.
		mqScheduledFuture.cancel(true);
		ClientSessionTimeoutTool.getInstance().stopTimer();
		try {
			Display current = Display.getCurrent();
			if(current == null) {
				current = Display.getDefault();
			}
			current.syncExec(new Runnable() { 
				@Override
				public void run() {
					// Clearing the dialog's active session first makes it show the logged-out
					// state whether it is refreshed or newly opened.
					sessionDialog.setActiveSession( null);
					if (sessionDialogShell != null && !sessionDialogShell.isDisposed()) {
						sessionDialog.refresh();
					} else {
						sessionDialogShell = sessionDialog.openDialog();
					}
					if (sessionDialogShell != null) {
						UI.waitForWindowToClose( sessionDialogShell);
					}
				}
			});
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error", e);
		}
	}
	
	public void lockSession(final boolean wait) {
		Log.logOperation( "IntroPlugin.lockSession", wait);
		XSession session = Application.get().getGlobalInstances().getSession();
		if (session != null) {
			try {
				// The server is asked to lock the session; a connection failure is ignored and any
				// other error is logged, and the dialog is shown either way.
				LoginAccessorClient.getInstance().lockSession(session);
			} catch (CannotConnectToServerException e) {
				// Silent exception. Do nothing!
			} catch (Exception e) {
				logger.log(Level.WARNING, "Error", e);
			}
		}
		// Unlike forceLogout, this path null-checks the timeout tool before stopping its timer.
		if (ClientSessionTimeoutTool.getInstance() != null) {
			ClientSessionTimeoutTool.getInstance().stopTimer();
		}
		Display current = Display.getCurrent();
		if(current == null) {
			current = Display.getDefault();
		}
		current.syncExec(new Runnable() { 
			@Override
			public void run() {
				if (sessionDialogShell != null && !sessionDialogShell.isDisposed()) {
					sessionDialog.refresh();
				} else {
					sessionDialogShell = sessionDialog.openDialog();
				}
				// With wait false the dialog stays open but control returns as soon as it is shown
				// or refreshed.
				if (sessionDialogShell != null && wait) {
					UI.waitForWindowToClose( sessionDialogShell);
				}
			}
		});
	}

	public void lockSessionAndWait() {
		lockSession(true);
	}

	public ADManagement getAutologService() {
		return autologManager;
	}	
	
	/**
	 * Theme ids chosen by the session-change listener from the OS and the client environment.
	 */
	private static final String cssMacProd = "org.eclipse.e4.ui.css.theme.e4_mac_prod";
	private static final String cssMacTest = "org.eclipse.e4.ui.css.theme.e4_mac_test";
	private static final String cssWinProd = "org.eclipse.e4.ui.css.theme.e4_win_prod";
	private static final String cssWinTest = "org.eclipse.e4.ui.css.theme.e4_win_test";

	//
	//On monitor la qualité de service pour être capble de savoir si les msg de rafraichissement automatique de l'ui fonctionne correctement
	//
	protected static ScheduledThreadPoolExecutor mqMsgScheduledThreadPoolExecutor;
	/**
	 * Assigned each time the listener schedules the monitor; forceLogout cancels it.
	 */
	public static ScheduledFuture<?> mqScheduledFuture;

    /**
     * Shared between the session-change listener, which resets it, and the monitor task, which
     * updates it on the executor's thread.
     */
    public static TypeMsg prevMqStatus = TypeMsg.INACTIF;
	
    /**
     * One polling pass over the notification system. While it is disabled nothing happens. While
     * it is active, the green window appears only on the transition from INACTIF. While it is
     * inactive, the red window appears on every poll, every 5 seconds, for as long as the state
     * lasts.
     */
    static class MqMsgStatusTask implements Runnable {
        
        public MqMsgStatusTask() {
        }
        
        public void run() {
        	// Catching everything keeps the fixed-rate schedule alive, since a scheduled executor
        	// stops repeating a task after it throws.
        	try {
        		if(Application.get().getGlobalInstances().getNotificationSystem().isEnabled()) {
        			//Le système de notification est activé
        			if(Application.get().getGlobalInstances().getNotificationSystem().isActive()) {
        				//Le système de notification est fonctionnel (QOS ok pour messages)
        				if(TypeMsg.INACTIF.equals(prevMqStatus)) {
            				prevMqStatus = TypeMsg.ACTIF;
            				String m = Messages.getString("AUTO_REFRESH_ACTIVE",  new String[0]); 
            				List<String> lst = new ArrayList<String>();
            				lst.add(m);
            				getDefault().showInfoWindow(lst, TypeMsg.ACTIF);
            			}        				
        			}
        			else {
            			//Le système de notification n'est pas fonctionnel (QOS NOK pour messages)
        				prevMqStatus = TypeMsg.INACTIF;
        				String m = Messages.getString("AUTO_REFRESH_NOT_ACTIVE",  new String[0]); 
        				List<String> lst = new ArrayList<String>();
        				lst.add(m);
        				getDefault().showInfoWindow(lst, TypeMsg.INACTIF);
        			}
        		}
        	}
        	catch(Exception e) {
        		logger.log(Level.SEVERE, "Error on notification system info window update ", e);
        	}
        }
    }
    
    /**
     * Copies the texts into an array and shows them in an InfoWindow on the UI thread without
     * waiting. INACTIF selects red; any other value, including null, selects pale green.
     */
    public void showInfoWindow(List<String> texte, TypeMsg typeMsg) {
    	String ret[] = new String[texte.size()];
    	for(int j=0; j < texte.size(); j++) {
    		ret[j] = texte.get(j);
    	}
    	// Final copies are needed because the anonymous Runnable can only capture final locals.
    	final String info[] = ret;
    	RGB rgb;
    	if(TypeMsg.INACTIF.equals(typeMsg)) {
    		//Rouge
        	rgb = new RGB(255, 0, 0);
    	}
    	else {
    		//Vert pale
        	rgb = new RGB(152, 251, 152);
    	}
    	final RGB rgb2 = rgb;
    	// asyncExec lets the monitor thread return at once instead of blocking on the UI thread.
    	Display.getDefault().asyncExec(new Runnable() { 
			@Override
			public void run() {
            	new InfoWindow(UI.getWorkbenchShell(), info, 10000, ResourceGetter.getFontSmallNormal(), rgb2);			
			}
    	});
    }

}
