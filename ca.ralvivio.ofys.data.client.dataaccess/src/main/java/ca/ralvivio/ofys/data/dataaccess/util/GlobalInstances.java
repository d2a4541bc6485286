/*
 * Holds the client-wide state of the running application: the current session, the server
 * connection settings, the notification consumer and the JVM-wide locale, time zone and date
 * format. Session changes go through setSession, which checks the session lock, notifies listeners
 * before and after, restarts or shuts down the notification consumer, clears the session-bound
 * values and then applies the new session's time zone and date format. Two inner handlers,
 * registered on the consumer, keep the held session in step with server updates and answer pings
 * for it. Connection settings are read from JVM system properties at first use and then cached,
 * with built-in fallbacks for some of them.
 */
package ca.ralvivio.ofys.data.dataaccess.util;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.ConnectionInfo;
import ca.ralvivio.ofys.data.dataaccess.IConnectionInfo;
import ca.ralvivio.ofys.data.dataaccess.IMessageQueueConnectionInfo;
import ca.ralvivio.ofys.data.dataaccess.LoginAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.MessageQueueConnectionInfo;
import ca.ralvivio.ofys.data.dataaccess.PreferencesAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.Callback;
import ca.ralvivio.ofys.data.dataaccess.callback.DefaultCallback;
import ca.ralvivio.ofys.data.dataaccess.callback.JustLogStatusHandler;
import ca.ralvivio.ofys.data.dataaccess.util.notification.IConsumer;
import ca.ralvivio.ofys.data.dataaccess.util.notification.NotificationHandler;
import ca.ralvivio.ofys.data.dataaccess.util.notification.rabbitmq.RabbitMqConsumer2;
import ca.ralvivio.ofys.data.dataaccess.util.notification.rabbitmq.RabbitMqThreadFactory;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.XUser;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserRole;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.Notification;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.Ping;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.GlobalFormatDateStrategy;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XFormatDate;
import ca.ralvivio.ofys.ui.library.DaemonThread;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.date.GlobalLocaleStrategy;
import ca.ralvivio.util1.date.GlobalTimeZoneStrategy;
import ca.ralvivio.util1.date.LocaleProvider;
import ca.ralvivio.util1.date.TimeZoneProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;

public class GlobalInstances implements IGlobalInstances
{
	private static final Logger logger = Logger.getLogger(GlobalInstances.class.getName());
	
	/**
	 * Static, so every instance of the class shares this flag; appReady sets it and nothing in
	 * this class sets it back to false.
	 */
	private static boolean myReadyApp = false;
	/**
	 * Registered in the constructor and again whenever setMQConnectionInfo installs new
	 * message-queue settings, so server-side edits to the session or its user replace the held
	 * session.
	 */
	private class SessionNotificationHandler implements NotificationHandler
	{
		@Override
		public void handle(Notification aNotification)
		{
			if (aNotification instanceof DataObjectUpdatedNotification)
			{
				DataObjectUpdatedNotification notification = (DataObjectUpdatedNotification) aNotification;
				IDataObject object = notification.getObject();
				// An updated session replaces the held one only when areSessionsEquals finds the
				// same id, so a notification about another session is ignored; with no held
				// session, a non-null object never matches.
				if (object instanceof XSession && areSessionsEquals((XSession) object, session))
				{
					try
					{
						setSession((XSession) object);
					}
					catch (Exception e)
					{
						logger.log(Level.WARNING, new StringBuilder("Failed to update session. new=").append(object).append(" old=").append(GlobalInstances.this.getSession()).toString(), e);
					}
				}
				else if (session != null && object instanceof XUser && object.equals(session.getUser()))
				{
					// setSession runs its change steps only when given a reference other than the
					// held session, so the new user is put into the result of clone() rather than
					// written into the held session. Because the client and user name are
					// unchanged, validSessionLock keeps the existing lock.
					XSession aSession = getSession().clone();
					try
					{
						aSession.user = (XUser) object.clone();
						setSession(aSession);
					}
					catch (Exception e)
					{
						logger.log(Level.WARNING, new StringBuilder("Failed to update session. new=").append(aSession).append(" old=").append(GlobalInstances.this.getSession()).toString(), e);
					}
				}
			}
		}

		/**
		 * Same reference counts as equal, null against non-null does not, and otherwise only the
		 * ids are compared through MiscUtil.areObjectsEquals.
		 */
		private boolean areSessionsEquals(XSession aSession1, XSession aSession2)
		{
			if (aSession1 == aSession2)
				return true;
			if (aSession1 == null || aSession2 == null)
				return false;
			if (!MiscUtil.areObjectsEquals(aSession1.getId(), aSession2.getId()))
				return false;
			return true;
		}
	};
		
	/**
	 * Answers a server ping by sending a "ping" task for the held session through
	 * PreferencesAccessorClient. This happens only when the ping carries the held session's id,
	 * which assumes that a held session always has a non-null id.
	 */
	private class PingNotificationHandler implements NotificationHandler
	{
		@Override
		public void handle(Notification aNotification)
		{
			if (aNotification instanceof Ping)
			{
				Ping aPing = (Ping) aNotification;
				if (session != null && session.getId().equals(aPing.getSessionId()))
				{
					try
					{
						PreferencesAccessorClient.getInstance().executeTask("ping", session.getId(), session, new DefaultCallback());
					}
					catch (Exception e)
					{
					}
				}
			}
		}
	};		

	/**
	 * Public and writable; when true, setSession skips every notification-system step (close,
	 * reconnect, disable) but still swaps the session and notifies listeners.
	 */
	public boolean testing = false;
		
	private final NotificationHandler pingNotificationHandler;
	private final NotificationHandler sessionNotificationHandler;

	/**
	 * Listeners are held through weak references, so registering one does not keep it reachable;
	 * cleared references are skipped when events are fired. The copy-on-write list lets listeners
	 * be added or removed while another thread fires an event.
	 */
	private final List<WeakReference<GlobalInstancesListener>> listeners = new CopyOnWriteArrayList<WeakReference<GlobalInstancesListener>>();
	
	private Integer patientCopy;

	private XSession session;
	private IConnectionInfo connectionInfo;
	private IConnectionInfo sofiapayConnectionInfo;
	private IConnectionInfo sqlDirectoryConnectionInfo;
	private IConnectionInfo autologConnectionInfo;
	private IConnectionInfo templateConnectionInfo;
	private IConnectionInfo dxConnectionInfo;
	private IConnectionInfo keysetConnectionInfo;
	private IConnectionInfo rxDrugRefConnectionInfo;
	private IConnectionInfo rxVigilanceConnectionInfo;
	private IMessageQueueConnectionInfo messageQueueConnectionInfo;
	private IConsumer notificationSystem;
	/**
	 * Values bound to the current session. setSession clears them whenever the session changes, so
	 * nothing stored here survives a login, logout or session swap. A ConcurrentHashMap rejects
	 * null keys and values with a NullPointerException.
	 */
	private ConcurrentMap<String, Object> localSessionBindedValues;
	/**
	 * Lock taken for the current session's client and user name; only validSessionLock creates,
	 * takes and releases it.
	 */
	private ISessionLock sessionLock;
	private boolean isLoggingOut = false;
	private boolean debugModeOn;
	/**
	 * Single-thread executor that runs MqConnectTask; makeMqConnection replaces it for each new
	 * server session id.
	 */
	private ScheduledThreadPoolExecutor mqScheduledThreadPoolExecutor; 
	private ScheduledFuture<?> sch;

	/**
	 * Order matters here: the strategy objects are installed on the providers before the setters
	 * push the JVM default time zone, the JVM default locale and the year-month-day format through
	 * them. The first getNotificationSystem call resolves the message-queue settings from system
	 * properties, falling back to the sham consumer. Debug mode follows the Eclipse Platform flag
	 * when the platform is running and is true otherwise; if that check throws, debugModeOn keeps
	 * its default of false.
	 */
	public GlobalInstances()
	{
		localSessionBindedValues = new ConcurrentHashMap<>();
		TimeZoneProvider.setTimeZoneSource(new GlobalTimeZoneStrategy());
		LocaleProvider.setLocaleSource(new GlobalLocaleStrategy());
		setTimeZone(TimeZone.getDefault());
		setLocale(Locale.getDefault());
		FormatDateProvider.setFormatDateSource(new GlobalFormatDateStrategy());
		setFormatDate(XFormatDate.YYYY_MM_DD);
		sessionNotificationHandler = new SessionNotificationHandler();
		pingNotificationHandler = new PingNotificationHandler();
		getNotificationSystem().addNotificationHandler(sessionNotificationHandler);
		getNotificationSystem().addNotificationHandler(pingNotificationHandler);
		try
		{
			debugModeOn = Platform.isRunning() ? Platform.inDebugMode() : true;
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "Failed to set default debug mode ", e);
		}
	}
	
	/**
	 * True only when there is a session whose client has a client code and whose user holds at
	 * least one of the four listed roles.
	 */
	public boolean isDashboardVisible()
	{
		XSession aSession = getSession();
		if (aSession == null || aSession == null)
			return false;
		if (aSession.getClient() == null || aSession.getClient().getClientCode() == null)
			return false;
		XUser aUser = aSession.getUser();
		if (aUser == null)
			return false;
		return aUser.hasOneOfRoles(XUserRole.HEALTHCARE_PROVIDER, XUserRole.MEDICAL_SECRETARY, XUserRole.SECRETARY, XUserRole.STAGIAIRE);
	}
	
	/**
	 * A supported locale becomes both the provider's locale and the JVM default, and setSession
	 * later copies Locale.getDefault() into each new session. Any other locale is logged and
	 * replaced by French through a recursive call.
	 */
	public void setLocale(Locale aLocale)
	{
		if (LocaleProvider.isSupported(aLocale))
		{
			LocaleProvider.setLocale(aLocale);
			Locale.setDefault(aLocale);
			LocaleProvider.setLocale(aLocale);
		}
		else
		{
			logger.log(Level.WARNING, new StringBuilder("locale ").append(aLocale).append(" is not supported. Default to ").append(Locale.FRENCH).toString());
			setLocale(Locale.FRENCH);
		}
	}
	
	/**
	 * A null zone keeps the current JVM default and applies it to the provider again. Otherwise a
	 * clone is installed, so later changes to the caller's TimeZone object do not alter the global
	 * zone.
	 */
	private void setTimeZone(TimeZone aTimeZone)
	{
		if (aTimeZone == null)
		{
			logger.log(Level.INFO, new StringBuilder("set timeZone to default ").append(TimeZone.getDefault().getDisplayName()).toString());
			aTimeZone = TimeZone.getDefault();
		}
		else
			aTimeZone = ((TimeZone) aTimeZone.clone());
		TimeZone.setDefault(aTimeZone);
		TimeZoneProvider.setTimeZone(aTimeZone);
	}

	/**
	 * Null falls back to year-month-day. Any other value is looked up again by its id through
	 * XFormatDate.from, and the result is what the JVM default and the provider receive.
	 */
	private void setFormatDate(XFormatDate aFormatDate)
	{
		if (aFormatDate == null)
			aFormatDate = XFormatDate.YYYY_MM_DD;
		else
			aFormatDate = XFormatDate.from(aFormatDate.id);
		XFormatDate.setDefault(aFormatDate);
		FormatDateProvider.setFormatDate(aFormatDate);
	}

	/**
	 * Null is rejected. Adding the same listener twice creates two entries, so it is notified
	 * twice for each event until it is removed.
	 */
	@Override
	public void addGlobalInstancesListener(GlobalInstancesListener aListener)
	{
		if (aListener == null)
			throw new IllegalArgumentException("listener cant be null");
		listeners.add(new WeakReference<GlobalInstancesListener>(aListener));
	}

	@Override
	public void removeGlobalInstancesListener(GlobalInstancesListener aListener)
	{
		if (aListener == null)
			throw new IllegalArgumentException("listener cant be null");
		// Walks over a snapshot of the list and removes every entry that refers to the listener,
		// including duplicates, along with any null entries.
		for (Iterator<WeakReference<GlobalInstancesListener>> itr = new ArrayList<WeakReference<GlobalInstancesListener>>(listeners).iterator(); itr.hasNext();)
		{
			WeakReference<GlobalInstancesListener> aListenerRef = itr.next();
			if (aListenerRef == null || aListenerRef.get() == aListener)
			{
				listeners.remove(aListenerRef);
			}
		}
	}
	
	/**
	 * Calls each live listener in registration order. An exception from one listener is logged at
	 * SEVERE and the remaining listeners are still called.
	 */
	private void fireAppReady()
	{
		for (Iterator<WeakReference<GlobalInstancesListener>> itr = new ArrayList<WeakReference<GlobalInstancesListener>>(listeners).iterator(); itr.hasNext();)
		{
			WeakReference<GlobalInstancesListener> aListenerRef = itr.next();
			if (aListenerRef == null || aListenerRef.get() == null)
			{
				itr.remove();
			}
			else
			{
				try
				{
					aListenerRef.get().appReady();
				}
				catch (Exception e)
				{
					logger.log(Level.SEVERE, "Unexpected exception", e);
				}
			}
		}
	}
	
	/**
	 * Runs in setSession after the lock check and before the notification consumer or the held
	 * session change, so listeners still see the old session.
	 */
	private void firePreSessionChanged()
	{
		for (Iterator<WeakReference<GlobalInstancesListener>> itr = new ArrayList<WeakReference<GlobalInstancesListener>>(listeners).iterator(); itr.hasNext();)
		{
			WeakReference<GlobalInstancesListener> aListenerRef = itr.next();
			if (aListenerRef == null || aListenerRef.get() == null)
			{
				itr.remove();
			}
			else
			{
				try
				{
					aListenerRef.get().preSessionChanged();
				}
				catch (Exception e)
				{
					logger.log(Level.SEVERE, "Unexpected exception", e);
				}
			}
		}
	}
	
	/**
	 * Runs after the new session is stored and the session-bound values are cleared, but before
	 * the time zone and date format are updated for the new session.
	 */
	private void fireSessionChanged()
	{
		for (Iterator<WeakReference<GlobalInstancesListener>> itr = new ArrayList<WeakReference<GlobalInstancesListener>>(listeners).iterator(); itr.hasNext();)
		{
			WeakReference<GlobalInstancesListener> aListenerRef = itr.next();
			if (aListenerRef == null || aListenerRef.get() == null)
			{
				itr.remove();
			}
			else
			{
				try
				{
					aListenerRef.get().sessionChanged();
				}
				catch (Exception e)
				{
					logger.log(Level.SEVERE, "Unexpected exception", e);
				}
			}
		}
	}
	
	/**
	 * Runs only from logout, after setSession(null) has already taken place.
	 */
	private void fireLogout()
	{
		for (Iterator<WeakReference<GlobalInstancesListener>> itr = new ArrayList<WeakReference<GlobalInstancesListener>>(listeners).iterator(); itr.hasNext();)
		{
			WeakReference<GlobalInstancesListener> aListenerRef = itr.next();
			if (aListenerRef == null || aListenerRef.get() == null)
			{
				itr.remove();
			}
			else
			{
				try
				{
					aListenerRef.get().logout();
				}
				catch (Exception e)
				{
					logger.log(Level.SEVERE, "Unexpected exception", e);
				}
			}
		}
	}
	
	/**
	 * The consumer is resolved lazily from the message-queue settings, and
	 * getMessageQueueConnectionInfo may itself load those settings. It stays cached until
	 * setMQConnectionInfo sets it back to null.
	 */
	@Override
	public IConsumer getNotificationSystem()
	{
		if (notificationSystem == null)
			notificationSystem = getMessageQueueConnectionInfo().getConsumer();
		return notificationSystem;
	}

	/**
	 * Returns null when there is no session or the session has no user.
	 */
	public Integer getSessionPerson()
	{
		XSession aSession = getSession();
		if (aSession != null)
		{
			XUser user = aSession.getUser();
			if (user != null)
			{
				return user.getBasePerson();
			}
		}
		return null;
	}
	
	/**
	 * Returns null when there is no session or the session has no user.
	 */
	public Integer getSessionIdUser()
	{
		XSession aSession = getSession();
		if (aSession != null)
		{
			XUser user = aSession.getUser();
			if (user != null)
			{
				return user.getId();
			}
		}
		return null;
	}

	@Override
	public XSession getSession()
	{
		return session;
	}
	
	/**
	 * Because the map cannot hold null values, the default is returned only when the key is
	 * absent.
	 */
	public Object getLocalSessionValue(String aKey, Object defaultValue)
	{
		Object result = localSessionBindedValues.get(aKey);
		return result == null ? defaultValue : result;
	}
	
	public void setLocalSessionValue(String aKey, Object aValue)
	{
		localSessionBindedValues.put(aKey, aValue);
	}
	
	/**
	 * Returns false when there is no session, when the session has no user, or when the check
	 * throws; the exception is logged. The check uses the user's crisis-managed role.
	 */
	public boolean hasRight(XRight aRight)
	{
		try
		{
			XSession aSession = getSession();
			if (aSession == null)
				return false;
			XUser aUser = aSession.getUser();
			if (aUser == null)
				return false;
			return XRight.hasRight(aRight, aUser.getCrisisManagedRole());
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, new StringBuilder("Failed to determine if user has right ").append(aRight).toString(), e);
			return false;
		}
	}
	
	/**
	 * Same guards as hasRight. An empty role list is passed as it is to XUser.hasOneOfRoles.
	 */
	public boolean hasOneOfRoles(XUserRole... aUserRoles)
	{
		try
		{
			XSession aSession = getSession();
			if (aSession == null)
				return false;
			XUser aUser = aSession.getUser();
			if (aUser == null)
				return false;
			return aUser.hasOneOfRoles(aUserRoles);
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, new StringBuilder("Failed to determine if user has one of roles ").append(Arrays.toString(aUserRoles)).toString(), e);
			return false;
		}
	}

	public boolean isAppReady()
	{
		return myReadyApp;
	}

	/**
	 * Each call notifies the listeners again, even when the flag is already true.
	 */
	public void appReady()
	{
		myReadyApp = true;
		fireAppReady();
	}

/**
 * Passing the held reference does nothing at all. The lock is checked first, so an exception from
 * validSessionLock stops the change before listeners hear of it. Example: a session refresh with
 * the same id but a new object skips the reconnect and only swaps the session and notifies
 * listeners. A new server id closes the consumer and schedules a reconnect. A null session, or one
 * whose id is null, disables the consumer and closes it on a daemon thread.
 */
public void setSession(XSession aSession) throws Exception
{
	boolean isNewSession = aSession != session;
	if (isNewSession)
	{
		validSessionLock(aSession);
		firePreSessionChanged();
		if (aSession != null && aSession.getId() != null)
		{
			final boolean isNewServerSessionId = session == null || (aSession != null && session != null && !aSession.getId().equals(session.getId()));
			
			if (testing == false && isNewServerSessionId)
			{
				getNotificationSystem().close();
				makeMqConnection(new MqConnectTask(aSession));
			}
			// Each new session takes the current JVM default locale. isLoggingOut resets only on
			// this path, so logging out keeps the flag true until the next session with an id is
			// set.
			aSession.setLocale(Locale.getDefault());
			isLoggingOut = false;
		}
		else if (testing == false)
		{
			getNotificationSystem().setEnabledFalse();
			// The consumer is disabled on the caller's thread, and only its close is handed to a
			// daemon thread, so setSession does not wait for the close to finish.
			new DaemonThread("closeNotificationSystemTask"){
				@Override
				public void run()
				{
					getNotificationSystem().close();
				}
			}.start();
		}
		this.session = aSession;
		// Cleared after the swap and before fireSessionChanged, so listeners see an empty map for
		// the new session.
		localSessionBindedValues.clear();
		fireSessionChanged();
		actualiseTimeZone();
		actualiseFormatDate();
	}
}

/**
 * The first session takes a new lock, a null session releases it, and a switch to a different
 * client or user name releases the old lock and takes a new one. The same client and user name
 * keep the existing lock. When both sessions are set, the new session's client, user and user name
 * must be non-null. tryLock may throw SessionLockException, which reaches the caller of
 * setSession.
 */
private void validSessionLock(XSession newSession) throws SessionLockException
{
	if (session == null)
	{
		if (newSession != null)
		{
			sessionLock = new SessionLock(newSession);
			sessionLock.tryLock();
		}
	}
	else
	{
		if (newSession == null)
			sessionLock.releaseLock();
		else if (!newSession.getClient().equals(session.getClient()) || !newSession.getUser().getName().equals(getSession().getUser().getName()))
		{
			sessionLock.releaseLock();
			sessionLock = new SessionLock(newSession);
			sessionLock.tryLock();
		}
	}
}

/**
 * With no session, null is passed and setTimeZone keeps the JVM default. A session must have
 * non-null client preferences.
 */
private void actualiseTimeZone()
{
	TimeZone tz = null;
	if (session != null)
	{
		tz = session.getClientPreferences().getTimeZone();
	}
	setTimeZone(tz);
}
/**
 * With no session, null is passed and setFormatDate falls back to year-month-day. A session must
 * have non-null client preferences.
 */
public void actualiseFormatDate()
{
	XFormatDate fd = null;
	if (session != null)
	{
		fd = session.getClientPreferences().getFormatDate();
	}
	setFormatDate(fd);
}
	public Integer getPatientCopy()
	{
		return patientCopy;
	}

	public void setPatientCopy(Integer patientCopy)
	{
		this.patientCopy = patientCopy;
	}

	/**
	 * Retourne les infos de connexion actuelles
	 */
	@Override
	public IConnectionInfo getConnectionInfo()
	{
		// Read once from the ca.ralvivio.ofys.server.url property. If the property is absent, the
		// localhost test constant is installed through setConnectionInfo, and the cached value is
		// returned on later calls.
		if (connectionInfo == null)
		{
			connectionInfo = getConnectionInfoFromSystemProperties();
			if (connectionInfo == null)
				setConnectionInfo(ConnectionInfo.localhostTest);
			logger.info(String.format("using connection info %s", connectionInfo));
		}
		return connectionInfo;
	}

	/**
	 * Retourne les infos de connexion actuelles
	 */
	public IConnectionInfo getSofiapayConnectionInfo()
	{
		// The property helper builds a default address from the template connection. If the
		// template connection is null because its property is absent, the call on it throws a
		// NullPointerException, the helper catches it and returns null, and the localhost test
		// constant is used.
		if (sofiapayConnectionInfo == null)
		{
			sofiapayConnectionInfo = getSofiapayConnectionInfoFromSystemProperties();
			if (sofiapayConnectionInfo == null)
				setSofiapayConnectionInfo(ConnectionInfo.localhostSofiapayTest);
			logger.info(String.format("using connection info %s", sofiapayConnectionInfo));
		}
		return sofiapayConnectionInfo;
	}
	
	/**
	 * Retourne les infos de connexion actuelles
	 */
	public IConnectionInfo getRxVigilanceConnectionInfo()
	{
		// The fallback is assigned directly, without setConnectionInfo, and is cached like a value
		// read from properties.
		if (rxVigilanceConnectionInfo == null)
		{
			rxVigilanceConnectionInfo = getRxVigilanceConnectionInfoFromSystemProperties();
			if (rxVigilanceConnectionInfo == null)
				rxVigilanceConnectionInfo = ConnectionInfo.rxVigilanceTest;
			logger.info(String.format("using connection info %s", rxVigilanceConnectionInfo));
		}
		return rxVigilanceConnectionInfo;
	}

	/**
	 * Returns null when the property is absent or when the ConnectionInfo constructor throws; in
	 * the second case the exception is logged.
	 */
	private IConnectionInfo getConnectionInfoFromSystemProperties()
	{
		IConnectionInfo result = null;
		String serverUrl = null;
		try
		{
			serverUrl = System.getProperty("ca.ralvivio.ofys.server.url");
			if (serverUrl == null)
				logger.log(Level.INFO, "No connection info from system properties ca.ralvivio.ofys.server.url");
			else
				result = new ConnectionInfo(serverUrl);
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, new StringBuilder("Failed to get connection info from system properties ca.ralvivio.ofys.server.url ").append(serverUrl).toString(), e);
		}	
		return result;
	}
	
	private IConnectionInfo getSofiapayConnectionInfoFromSystemProperties()
	{
		IConnectionInfo result = null;
		String serverUrl = null;
		try
		{
			serverUrl = System.getProperty("sofiapay.server.url");
			// The staging test must stay first because the substring in the second test's last
			// check also occurs inside the staging host, so a staging address would otherwise
			// match the production branch.
			if (serverUrl == null)
			{
				// Derive the default from the main server address
				if (this.getTemplateConnectionInfo().getServerAddress().contains("staging.sample.example")||this.getTemplateConnectionInfo().getServerAddress().contains("203.0.113.10"))
					serverUrl = "https://staging.sample.example/sofiapay";
				else if (this.getTemplateConnectionInfo().getServerAddress().contains("prod.sample.example")||this.getTemplateConnectionInfo().getServerAddress().contains("sample.example"))
					serverUrl = "https://prod.sample.example/sofiapay";
				else
					serverUrl = "http://127.0.0.1:8099/sofiapay";
				logger.log(Level.WARNING,
						new StringBuilder(
								"No connection info from system properties sofiapay.server.url the env variable was not set defaulting to ")
										.append(serverUrl)
										.append(" add the vmArgument -Dsofiapay.server.url=http://127.0.0.1:8099/sofiapay to be specific")
										.toString());
			}
			logger.log(Level.SEVERE, new StringBuilder("Using sofiapay.server.url : ").append(serverUrl).toString());

			result = new ConnectionInfo(serverUrl);
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, new StringBuilder("Failed to get connection info from system properties sofiapay.server.url ").append(serverUrl).toString(),
							e);
		}
		return result;
	}

	private static IConnectionInfo getRxVigilanceConnectionInfoFromSystemProperties()
	{
		IConnectionInfo result = null;
		String serverUrl = null;
		try
		{
			serverUrl = System.getProperty("rx.vigilance.url");
			if (serverUrl == null)
				logger.log(Level.INFO, "No connection info from system properties rx.vigilance.url");
			else
			{
				// Any configured URL containing "rxstage" is replaced by a fixed staging URL
				// before it is used.
				if(serverUrl.contains("rxstage"))
					serverUrl = "https://rx.stg.vigilance.ca:443/";
				result = new ConnectionInfo(serverUrl);
			}
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, new StringBuilder("Failed to get connection info from system properties rx.vigilance.url ").append(serverUrl).toString(), e);
		}	
		return result;
	}

	@Override
	public IMessageQueueConnectionInfo getMessageQueueConnectionInfo()
	{
		// When no broker URL property is set, a sham info is created once and stored in a static
		// field of MessageQueueConnectionInfo, so every instance shares the same one. Its consumer
		// class is given by name.
		if (messageQueueConnectionInfo == null)
		{
			messageQueueConnectionInfo = this.getMQConnectionInfoFromSystemProperties();
			if (messageQueueConnectionInfo == null)
			{
				if (MessageQueueConnectionInfo.shamMqConnection == null)
					MessageQueueConnectionInfo.shamMqConnection = new MessageQueueConnectionInfo("", 0, 
							false,
							"ca.ralvivio.ofys.data.dataaccess.util.notification.ShamConsumer" );
				setMQConnectionInfo(MessageQueueConnectionInfo.shamMqConnection);
			}
			logger.info(String.format("using connection info %s", messageQueueConnectionInfo));
		}
		return messageQueueConnectionInfo;
	}
	
	private IMessageQueueConnectionInfo getMQConnectionInfoFromSystemProperties()
	{
		IMessageQueueConnectionInfo result = null;
		String serverUrl = null;
		String mqPort = null, clazz = null;
		boolean mqSSL = true;
		try
		{
			serverUrl = System.getProperty("ca.ralvivio.ofys.jmsserver.url");
			// SSL stays on unless mq_ssl is exactly "false"; for example "FALSE" or an absent
			// property keeps SSL on.
			mqSSL = !"false".equals(System.getProperty("mq_ssl"));
			mqPort = System.getProperty("mq_port");
			clazz = System.getProperty("mq.consumer.class");
			if (serverUrl == null)
				logger.log(Level.INFO, "No connection info from system properties ca.ralvivio.ofys.jmsserver.url");
			else
			{
				if (clazz == null)
					clazz = RabbitMqConsumer2.class.getName();
				// Port 5672 is used when mq_port is absent. A value that does not parse, for
				// example "abc", is logged and 5672 is kept. The consumer class defaults to
				// RabbitMqConsumer2.
				int port = 5672;
				if (mqPort != null)
				{
					try
					{
						port = Integer.parseInt(mqPort);	
					}
					catch(NumberFormatException nfe)
					{
						logger.log(Level.WARNING, "Integer.parseInt(mqPort)", nfe);
					}
					
				}
				result = new MessageQueueConnectionInfo(serverUrl, port, mqSSL, clazz);
			}
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, new StringBuilder("Failed to get connection info from system properties ca.ralvivio.ofys.jmsserver.url ").append(serverUrl).toString(), e);
		}	
		return result;
	}
	
/**
 * Null is rejected, and every call is logged, even when the same object is passed again.
 */
public void setConnectionInfo(IConnectionInfo aConnectionInfo)
{
	if (aConnectionInfo == null)
		throw new IllegalArgumentException("connectionInfo cant be null");
	logger.log(Level.INFO, new StringBuilder("Using connection info ").append(aConnectionInfo).toString());
	if (connectionInfo != aConnectionInfo)
	{
		connectionInfo = aConnectionInfo;
	}
}

public void setSofiapayConnectionInfo(IConnectionInfo aConnectionInfo)
{
	if (aConnectionInfo == null)
		throw new IllegalArgumentException("sofiapay connectionInfo cant be null");
	logger.log(Level.INFO, new StringBuilder("Using sofiapay connection info ").append(aConnectionInfo).toString());
	if (sofiapayConnectionInfo != aConnectionInfo)
	{
		sofiapayConnectionInfo = aConnectionInfo;
	}
}

/**
 * When the settings change, the old info is closed and its consumer detached in a finally block,
 * so the consumer is detached even if the close throws. In the constructor the cached consumer is
 * still null at this point, so this method registers no handlers and the constructor registers
 * them itself.
 */
public void setMQConnectionInfo(IMessageQueueConnectionInfo aConnectionInfo)
{
	if (aConnectionInfo == null)
		throw new IllegalArgumentException("connectionInfo cant be null");
	logger.log(Level.INFO, new StringBuilder("Using jms connection info ").append(aConnectionInfo).toString());
	if (messageQueueConnectionInfo != aConnectionInfo)
	{
		if (messageQueueConnectionInfo != null)
		{
			try
			{
				messageQueueConnectionInfo.close();
			}
			catch (Exception e)
			{
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
			finally
			{
				messageQueueConnectionInfo.setConsumer(null);
			}
			
		}
		messageQueueConnectionInfo = aConnectionInfo;
		if (notificationSystem != null)
		{
			// The cached consumer belonged to the previous info, so it is resolved again from the
			// new one and the handlers are registered on it.
			notificationSystem = null;
			getNotificationSystem().addNotificationHandler(sessionNotificationHandler);
			getNotificationSystem().addNotificationHandler(pingNotificationHandler);
		}
	}
}

public boolean isLoggingOut()
{
	return isLoggingOut;
}

/**
 * The flag is set first and stays true until a later session with an id is set. The server logout
 * is reported through a callback that only logs failures. A connection failure is logged at FINE,
 * and any other error at SEVERE. setSession(null) then releases the lock and shuts down
 * notifications. With no session, only the flag changes and no listeners are told.
 */
public void logout()
{
	isLoggingOut = true;
	logger.info("logging out");
	if (session != null)
	{
		try
		{
			LoginAccessorClient.getInstance().logOut(session, new Callback(new JustLogStatusHandler()) {
				@Override
				public void exception(Exception aE)
				{
					GlobalInstances.logger.log(Level.INFO, "Error while trying to logout", aE);
				}});
		}
		catch (CannotConnectToServerException e)
		{
			logger.log(Level.FINE, "Error while trying to logout", e);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "Error while trying to logout", e);
		}
		try
		{
			setSession(null);
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "Error while trying to logout", e);
		}
		fireLogout();
	}
}

/**
 * Reachability is judged only by whether LoginAccessorClient.getInstance() throws.
 * CannotConnectToServerException gives a quiet false; any other exception gives false and is
 * logged at SEVERE.
 */
public boolean canConnectToServer()
{
	try
	{
		LoginAccessorClient.getInstance();
		return true;
	}
	catch (CannotConnectToServerException e)
	{
		return false;
	}
	catch (Exception e)
	{
		logger.log(Level.SEVERE, "Error", e);
		return false;
	}
}

public boolean isTesting()
{
	return testing;
}

public boolean inDebugMode()
{
	return debugModeOn;
}

public void setDebugMode(boolean state)
{
	debugModeOn = state;
}

public void dispose()
{
}

/**
 * Starts the notification system for the session when it is not active yet.
 */
private class MqConnectTask implements Runnable
{
	/**
	 * The session captured when the task was created. setSession creates a new task for each new
	 * server session id, so later changes to the held session do not affect this one.
	 */
	private XSession xSession;
	
	public MqConnectTask(XSession sess)
	{
		xSession = sess;
	}
	
	/**
	 * Runs repeatedly on the executor. It starts the consumer only while the consumer is inactive
	 * and the captured session has an id, so once a start succeeds later runs do nothing unless
	 * the consumer becomes inactive again. The catch keeps the schedule alive, since
	 * scheduleWithFixedDelay cancels all later runs after a run throws.
	 */
	@Override
	public void run()
	{
		try
		{
			{
				if(!getNotificationSystem().isActive() )
				{
					if(xSession != null && xSession.getId() != null)
					{
						System.out.println("================= dans MqConnectTask - start(session)");
						getNotificationSystem().start(xSession);
					}
				}
			}
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "Error in MqConnectTask", e);
		}
	}
	
}

/**
 * Any earlier executor is stopped with shutdownNow, which interrupts an attempt in progress,
 * before a new single-thread executor replaces it. The first attempt runs after 1 ms; each later
 * one starts 30000 ms (30 s) after the previous one ends, because the delay is fixed rather than a
 * fixed rate.
 */
private void makeMqConnection(MqConnectTask task) throws InterruptedException, TimeoutException, Exception 
{
	System.out.println("================= dans makeMqConnection");				
	if(mqScheduledThreadPoolExecutor != null)
	{
		if(!mqScheduledThreadPoolExecutor.isTerminated())
			mqScheduledThreadPoolExecutor.shutdownNow();
	}
	mqScheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1, new RabbitMqThreadFactory("rabbitmq-connect"));
	// Retry the connection every 30 seconds
	sch = mqScheduledThreadPoolExecutor.scheduleWithFixedDelay(task, 1, 30000, TimeUnit.MILLISECONDS);
}

/**
 * There is no fallback here. When the property is absent the field stays null, so every call reads
 * the property again and logs. The autolog, template, keyset and dx getters behave the same way.
 */
public IConnectionInfo getSqlDirectoryConnectionInfo()
{
	if (sqlDirectoryConnectionInfo == null)
	{
		sqlDirectoryConnectionInfo = getSqlDirectoryConnectionInfoFromSystemProperties();
		logger.info(String.format("using sql directory connection info %s", sqlDirectoryConnectionInfo));
	}
	return sqlDirectoryConnectionInfo;
}

private static IConnectionInfo getSqlDirectoryConnectionInfoFromSystemProperties()
{
	String key = "ca.ralvivio.ofys.sqldir.url";
	return getConnectionInfoFromSystemProperties(key);
}

public IConnectionInfo getAutologConnectionInfo()
{
	if (autologConnectionInfo == null)
	{
		autologConnectionInfo = getAutologConnectionInfoFromSystemProperties();
		logger.info(String.format("using autolog connection info %s", autologConnectionInfo));
	}
	return autologConnectionInfo;
}

/**
 * A configured autolog connection gets a 5-second timeout, that is 5000 ms.
 */
private static IConnectionInfo getAutologConnectionInfoFromSystemProperties()
{
	String key = "ca.ralvivio.ofys.autolog.url";
	ConnectionInfo c = getConnectionInfoFromSystemProperties(key);
	if (c != null)
		c.setTimeoutInMillis((int) TimeUnit.SECONDS.toMillis(5));
	return c;
}

public IConnectionInfo getTemplateConnectionInfo()
{
	if (templateConnectionInfo == null)
	{
		templateConnectionInfo = getTemplateConnectionInfoFromSystemProperties();
		logger.info(String.format("using template connection info %s", templateConnectionInfo));
	}
	return templateConnectionInfo;
}

/**
 * Reads the same property as the main connection but gives it a 5000 ms timeout. The default
 * address for the connection built from the sofiapay.server.url property is derived from this
 * object.
 */
private static IConnectionInfo getTemplateConnectionInfoFromSystemProperties()
{
	ConnectionInfo c = getConnectionInfoFromSystemProperties("ca.ralvivio.ofys.server.url");
	if (c != null)
		c.setTimeoutInMillis((int) TimeUnit.SECONDS.toMillis(5));
	return c;
}

/**
 * The fallback address is given the same one-minute (60000 ms) timeout that
 * getRxDrugRefConnectionInfoFromSystemProperties applies to a configured URL.
 */
public IConnectionInfo getRxDrugRefConnectionInfo()
{
	if (rxDrugRefConnectionInfo == null)
	{
		rxDrugRefConnectionInfo = getRxDrugRefConnectionInfoFromSystemProperties();
		if (rxDrugRefConnectionInfo == null)
			rxDrugRefConnectionInfo = new ConnectionInfo("https://www.sample.example:443", (int) TimeUnit.MINUTES.toMillis(1));
		logger.info(String.format("using rxDrugRef connection info %s", rxDrugRefConnectionInfo));
	}
	return rxDrugRefConnectionInfo;
}

private static IConnectionInfo getRxDrugRefConnectionInfoFromSystemProperties()
{
	ConnectionInfo c = getConnectionInfoFromSystemProperties("ca.ralvivio.ofys.drugref.url");
	if (c != null)
		c.setTimeoutInMillis((int) TimeUnit.MINUTES.toMillis(1));
	return c;
}

public IConnectionInfo getKeysetConnectionInfo()
{
	if (keysetConnectionInfo == null)
	{
		keysetConnectionInfo = getKeysetConnectionInfoFromSystemProperties();
		logger.info(String.format("using keyset connection info %s", keysetConnectionInfo));
	}
	return keysetConnectionInfo;
}

private static IConnectionInfo getKeysetConnectionInfoFromSystemProperties()
{
	ConnectionInfo c = getConnectionInfoFromSystemProperties("ca.ralvivio.ofys.postalcode.url");
	if (c != null)
	{
		c.setTimeoutInMillis((int) TimeUnit.SECONDS.toMillis(5));
	}
	return c;
}

public IConnectionInfo getDxConnectionInfo()
{
	if (dxConnectionInfo == null)
	{
		dxConnectionInfo = getDxConnectionInfoFromSystemProperties();
		logger.info(String.format("using dx server connection info %s", dxConnectionInfo));
	}
	return dxConnectionInfo;
}

private static IConnectionInfo getDxConnectionInfoFromSystemProperties()
{
	ConnectionInfo c = getConnectionInfoFromSystemProperties("ca.ralvivio.ofys.dxserver.url");
	if (c != null)
		c.setTimeoutInMillis((int) TimeUnit.SECONDS.toMillis(5));
	return c;
}

/**
 * Returns the concrete ConnectionInfo type so that callers can set a timeout. It returns null when
 * the property is absent or when construction throws.
 */
private static ConnectionInfo getConnectionInfoFromSystemProperties(String key)
{
	ConnectionInfo result = null;
	String serverUrl = null;
	try
	{
		serverUrl = System.getProperty(key);
		if (serverUrl == null)
			logger.log(Level.INFO, new StringBuilder("No connection info from system properties ").append(key).toString());
		else
			result = new ConnectionInfo(serverUrl);
	}
	catch (Exception e)
	{
		logger.log(Level.WARNING, new StringBuilder("Failed to get connection info from system properties ").append(key).append(" : ").append(serverUrl).toString(), e);
	}	
	return result;
}

/**
 * Reads the field without triggering the lazy load, so it reports false until
 * getAutologConnectionInfo has been called and found a configured URL.
 */
@Override
public boolean isAutologEnabled()
{
	if (autologConnectionInfo != null) 
		return true;
	return false;
}

/**
 * With no session, isNBClient returns false, so this returns true.
 */
public boolean isQCClient()
{
	return !isNBClient();
}

/**
 * Reads the session through Application's global instances rather than through this object. Only
 * raw offsets are compared, so any zone whose standard offset equals the named zone's counts, and
 * daylight saving time is ignored.
 */
public boolean isNBClient()
{
	XSession s = Application.get().getGlobalInstances().getSession();
	if (s != null)
	{
		TimeZone tz = s.getClientPreferences().getTimeZone();
		return tz != null && tz.getRawOffset() == TimeZone.getTimeZone("America/Moncton").getRawOffset();
	}
	return false;
}

public void updateSession(XSession aSession) throws Exception
{
}

}
