/*
 * Keeps a set of MQTT topic filters for one session, subscribes to them through a broker
 * connection, and passes each incoming or locally submitted notification to registered handlers
 * and listeners. start() decides whether to keep the current filters or reset them, and
 * configure() then replaces the executor and the connection. The connection's success callback
 * binds the stored filters again and, for a new session, adds filters scoped to the session, to
 * broadcasts and to the user. process() notifies the generic handlers first, then the data-object
 * handlers and listeners, and records the notification in a ten-entry history. Most keys are eight
 * slash-separated segments ending in clientCode, so configure() must set clientCode before any add
 * or remove method builds a key.
 */
package ca.ralvivio.ofys.data.dataaccess.util.notification.rabbitmq;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.dataaccess.util.notification.DataObjectNotificationHandler;
import ca.ralvivio.ofys.data.dataaccess.util.notification.IConsumer;
import ca.ralvivio.ofys.data.dataaccess.util.notification.IConsumerListener;
import ca.ralvivio.ofys.data.dataaccess.util.notification.NotificationHandler;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.XCourrielTexte;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.Notification;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.PresenceNotification;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.ConcurrentHashSet;
import ca.ralvivio.util1.IPair;
import ca.ralvivio.util1.Pair;
import ca.ralvivio.util1.StringUtils;

import com.hivemq.client.mqtt.mqtt3.message.publish.Mqtt3Publish;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mb.listeners.GenListenerManager;

/**
 * The Class RabbitMqConsumerMqtt.
 */
public class RabbitMqConsumerMqtt implements IConsumer {
	
	/** The logger. */
	private static final Logger logger = Logger.getLogger(RabbitMqConsumerMqtt.class.getName());
	
	/** The listener manager. */
	private final GenListenerManager<IConsumerListener> listenerManager;
	
	/** The listener proxy. */
	private final IConsumerListener listenerProxy;

	/** The data object notification manager. */
	private final GenListenerManager<DataObjectNotificationHandler> dataObjectNotificationManager;

	/** The data object notification proxy. */
	private final DataObjectNotificationHandler dataObjectNotificationProxy;

	/** The notification manager. */
	private final GenListenerManager<NotificationHandler> notificationManager;

	/** The notification proxy. */
	private final NotificationHandler notificationProxy;


	/** The last10 notifications. */
	private ArrayDeque<IPair<Long, Notification>> last10Notifications;


	/** The set prof id for appt notification. */
	private final Set<Integer> setProfIdForApptNotification = new ConcurrentHashSet();

	/** The set user id for chat and task notification. */
	private final Set<Integer> setUserIdForChatAndTaskNotification = new ConcurrentHashSet();
	
	/**
	 * Topic filters this consumer wants. Keys added while the connection is inactive are kept here
	 * and bound by the next connection-success callback; start() with a different session and
	 * close() empty the set.
	 */
	private final Set<String> bindings = new ConcurrentHashSet();
	
	/** The executor service. */
	private ExecutorService executorService;

	/** The connection. */
	private RabbitMqConnectionMqtt connection;

	/**
	 * Compared with equals() in start() to decide whether the existing filters are kept.
	 */
	private XSession session;

	/**
	 * Final segment of every client-scoped routing key built here, copied from the session's
	 * client in configure().
	 */
	private String clientCode;


	/**
	 * Only setEnabledFalse() changes this, and nothing here sets it back to true.
	 */
	private boolean enabled = true;


	/**
	 * Instantiates a new rabbit mq consumer.
	 */
	public RabbitMqConsumerMqtt() {

		// Each proxy is what process() calls to reach the listeners registered on the matching
		// manager.
		listenerManager = new GenListenerManager<IConsumerListener>(IConsumerListener.class);
		listenerProxy = (IConsumerListener) listenerManager.getProxy();

		dataObjectNotificationManager = new GenListenerManager<DataObjectNotificationHandler>(
				DataObjectNotificationHandler.class);
		dataObjectNotificationProxy = (DataObjectNotificationHandler) dataObjectNotificationManager
				.getProxy();

		notificationManager = new GenListenerManager<NotificationHandler>(NotificationHandler.class);
		notificationProxy = (NotificationHandler) notificationManager.getProxy();

		// The initial capacity matches the cap of ten enforced in process(), and the deque also
		// serves as the lock that guards it.
		last10Notifications = new ArrayDeque<IPair<Long, Notification>>(10);

	}




	public void startIfNeeded(XSession session) {
		start(session);
	}

	
	@Override
	public synchronized void start(XSession session) {
		// For the same session, the filters are kept: an active connection means nothing to do,
		// otherwise the consumer reconnects with newSession=false. Any other session, including
		// null, clears every filter and id set, and configure(true) then runs, or close() runs
		// when the session is null.
		if(this.session != null && this.session.equals(session)) {
			// Stores the caller's instance even though it is equal, so later reads of user and
			// client go through that object.
			this.session = session;
			if(isActive()) {
				return;
			}
			this.configureSafe(false);
		} else {
			this.session = session;
			clearBindings();
			this.configureSafe(true);
		}
	}

	/**
	 * Exceptions are logged and swallowed, so start() returns normally even when no connection was
	 * built, and isActive() then reports false.
	 */
	private void configureSafe(boolean newSession ) {
		try {
			configure(newSession);
		} catch(Exception e) {
			logger.log(Level.SEVERE, "Failed to configure RabbitMqConsumer2. newSession " + newSession, e);
		}
	}

	/**
	 * Configure.
	 * 
	 * @throws Exception
	 *             if the configuration fails
	 */
	private void configure(boolean newSession)
			throws Exception {

		if (session == null) {
			close();
			return;
		}
		clientCode = session.getClient().getClientCode();

		// The old pool is shut down before it is replaced, so later submit() and publish calls go
		// to the new pool.
		if (executorService != null) {
			try {
				executorService.shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		executorService = Executors.newCachedThreadPool(
				new RabbitMqThreadFactory("rabbitmq-executor"));

		if (connection != null) {
			connection.close(newSession);
		}
		// The anonymous subclass routes broker callbacks back into this consumer.
		connection = new RabbitMqConnectionMqtt(session) {

			@Override
			public void accept(Mqtt3Publish t) {
				// Calls run() directly instead of submitting, so each received publish is handled
				// on the thread that delivers it, not on executorService.
				new MqttConsumeTask(RabbitMqConsumerMqtt.this, t).run();
			}
			
			@Override
			protected void onFailure() {
				//TODO : à traiter...
				System.out.println("MQTT connexion failure... ");
			}

			@Override
			void onConnexionSuccess() {
				// Both branches bind every stored filter with force=true, which sends the
				// subscribe even for keys already in the set. For a new session, start() emptied
				// the set, so that loop only sends keys added since then, and only this branch
				// adds the baseline filters.
				if(!newSession) {
					for(String binding : RabbitMqConsumerMqtt.this.bindings) {
						RabbitMqConsumerMqtt.this.addBinding(binding, true);
					}
					RabbitMqConsumerMqtt.this.forceRefresh();
				} else {
					for(String binding : RabbitMqConsumerMqtt.this.bindings) {
						RabbitMqConsumerMqtt.this.addBinding(binding, true);
					}
					int sessionId = RabbitMqConsumerMqtt.this.session.id;
					int userId = RabbitMqConsumerMqtt.this.session.user.id; 
					// Every later routing key appends clientCode, which configure() also sets before connecting.
					RabbitMqConsumerMqtt.this.clientCode = RabbitMqConsumerMqtt.this.session.getClient().getClientCode();
					// Session filter: with session 42 and clientCode "ABC" the key is
					// "+/+/+/42/+/+/+/ABC", matching topics whose fourth segment is this session
					// id.
					RabbitMqConsumerMqtt.this.addBinding(
							new StringBuilder().append("+/+/+/")
							.append(sessionId)
							.append("/+/+/+/")
							.append(RabbitMqConsumerMqtt.this.clientCode).toString(), 
							true);
					
					
					// Matches client topics whose first segment is literally "all".
					RabbitMqConsumerMqtt.this.addBinding(
							new StringBuilder().append("all/+/+/+/+/+/+/")
							.append(RabbitMqConsumerMqtt.this.clientCode).toString(), 
							true);
					// "#" is the MQTT multi-level wildcard, so this matches every topic under "lc"
					// regardless of client.
					RabbitMqConsumerMqtt.this.addBinding(
							new StringBuilder().append("lc/#").toString(), 
							true);
					// Also records the user id in setUserIdForChatAndTaskNotification.
					RabbitMqConsumerMqtt.this.addUserIdRoutingKey(userId, true);
				}
			}

		};
	}
	
	public void forceRefresh() {
		
	}
	
	
	
	/**
	 * With force and a connection present, the subscribe is sent when the connection is active,
	 * even if the key was already stored. Otherwise the subscribe is sent only for a newly added
	 * key on an active connection, so duplicates are no-ops. An inactive connection still leaves
	 * the key stored for the next success callback.
	 */
	private void addBinding(String key, boolean force) {
		boolean added = bindings.add(key);
		if(force && connection != null) {
			if(connection.isActive()) {
				connection.queueBindAsync(key);
			}
		} else {
			if(added && isActive()) {
				connection.queueBindAsync(key);
			}
		}
		
	}
	
	/**
	 * Unsubscribes only a key that was stored and only while active. Removing it from the set is
	 * enough otherwise, because a reconnect binds only what the set holds.
	 */
	private void removeBinding(String key) {
		boolean removed = bindings.remove(key);
		if(removed && isActive()) {
			connection.queueUnbindAsync(key);
		}
	}

	
	public void addPatientEformRessRoutingKey(Integer patientId) {
		// A null id is ignored. Patient 7 with clientCode "ABC" gives "+/+/+/+/+/7/+/ABC", with
		// the patient in the sixth segment.
		if(patientId != null) {
			String key = new StringBuilder().append("+/+/+/+/+/")
					.append(patientId)
					.append("/+/")
					.append(clientCode).toString();
			addBinding(key, false);
		}
	}

	public void removePatientEformRessRoutingKey(Integer patientId) {
		if(patientId != null) {
			String key = new StringBuilder().append("+/+/+/+/+/")
					.append(patientId)
					.append("/+/")
					.append(clientCode).toString();
			removeBinding(key);
		}
	}
	
	/**
	 * The anchor id goes in the seventh segment. No null check is made here, unlike the patient
	 * variant above.
	 */
	public void addEformIdAnchorRoutingKey(Integer idAnchor) {
		String key = new StringBuilder().append("+/+/+/+/+/+/")
				.append(idAnchor)
				.append("/")
				.append(clientCode).toString();
		addBinding(key,false);
	}
	
	public void removeEformIdAnchorRoutingKey(Integer idAnchor) {
		// Builds exactly the same string as addEformIdAnchorRoutingKey, so removeBinding finds the
		// stored key.
		String key = new StringBuilder().append("+/+/+/+/+/+/")
				.append(idAnchor)
				.append("/")
				.append(clientCode).toString();
		removeBinding(key);
	}

	public void addPatientEncounterRoutingKey(Integer patientId) {
		// Does nothing without a session. User 5 viewing patient 7 with "ABC" binds
		// "+/+/+/+/7/+/+/ABC" and "+/5/+/+/7/+/+/ABC". It then publishes a presence notification
		// on executorService, so configure() must have run.
		if(session != null) {
			addBinding(new StringBuilder().append("+/+/+/+/")
					.append(patientId)
					.append("/+/+/")
					.append(clientCode).toString(), false);
			addBinding(new StringBuilder().append("+/")
					.append(session.user.id)
					.append("/+/+/")
					.append(patientId)
					.append("/+/+/")
					.append(clientCode).toString(), false);
			// The first argument is 1 here and 0 in removePatientEncounterRoutingKey, which tells
			// the two announcements apart.
			PresenceNotification pn = new PresenceNotification(
					1, 
					patientId, 
					session.user.id, 
					session.user.name,
					System.currentTimeMillis());
			IPublishTask task = new MqttPublishTask(this, session);
			task.setNotification(new DataObjectUpdatedNotification(pn,null,session.id));
			executorService.submit(task);
			
		}
	}

	/**
	 * Rebuilds the same two keys as the add method so both are unbound, then publishes presence
	 * with 0.
	 */
	public void removePatientEncounterRoutingKey(Integer patientId) {
		if(session != null) {
			removeBinding(new StringBuilder().append("+/+/+/+/")
					.append(patientId)
					.append("/+/+/")
					.append(clientCode).toString());
			removeBinding(new StringBuilder().append("+/")
					.append(session.user.id)
					.append("/+/+/")
					.append(patientId)
					.append("/+/+/")
					.append(clientCode).toString());
			PresenceNotification pn = new PresenceNotification(
					0, 
					patientId, 
					session.user.id, 
					session.user.name,
					System.currentTimeMillis());
			IPublishTask task = new MqttPublishTask(this, session);
			task.setNotification(new DataObjectUpdatedNotification(pn,null,session.id));
			executorService.submit(task);
		}
	}
	
	public void removeProfIdForApptNotification(Set<Integer> profIds) {
		
	}
	
	public void sendPatientEncounterPresenceNotificationForUserRoutingKey(PresenceNotification pn, Integer toUserId) {
		if(session != null) {
			// Overwrites the caller's notification with this session's user id and name, then
			// publishes a fresh copy with state 1 that keeps the caller's patient and since time,
			// addressed only to toUserId.
			pn.setUserId(session.user.id);
			pn.setName(session.user.name);
			PresenceNotification pn2 = new PresenceNotification(
					1, 
					pn.getIdPatient(), 
					session.user.id, 
					session.user.name,
					pn.getSince()); 

			IPublishTask task = new MqttPublishTask(this, session);
			task.setNotification(new DataObjectUpdatedNotification(pn2,null,session.id));
			task.setToUserId(toUserId);
			executorService.submit(task);
		}
	}
	
	public void addProfIdForApptNotification(Set<Integer> profIds) {
		for(Integer profId : profIds) {
			addProfIdForApptNotification(profId);
		}
	}

	/**
	 * Prof 3 with "ABC" gives "+/+/3/+/+/+/+/ABC", with the prof id in the third segment. The id
	 * is also recorded in setProfIdForApptNotification.
	 */
	public void addProfIdForApptNotification(Integer profId) {
		setProfIdForApptNotification.add(profId);
		String key = new StringBuilder().append("+/+/").append(profId).append("/+/+/+/+/")
				.append(clientCode).toString();
		addBinding(key,false);
	}
	
	public void removeProfIdForApptNotification(Integer patientId) {
		
	}
	
	public void addUserIdForChatAndTaskNotification(Set<Integer> userIds) {
		for(Integer userId : userIds) {
			// Uses force=false, so ids that are already bound are not subscribed again.
			addUserIdRoutingKey(userId,false);
		}
	}

	private void addUserIdRoutingKey(Integer userId, boolean force) {
		
		setUserIdForChatAndTaskNotification.add(userId);
		// User 5 with "ABC" gives "+/5/+/+/+/+/+/ABC", with the user id in the second segment.
		String key = new StringBuilder().append("+/").append(userId).append("/+/+/+/+/+/")
				.append(clientCode).toString();
		addBinding(key,force);
	}



	/**
	 * Adds the listener.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void addListener(IConsumerListener listener) {
		listenerManager.addListener(listener);
	}

	/**
	 * Removes the listener.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void removeListener(IConsumerListener listener) {
		listenerManager.removeListener(listener);
	}

	/**
	 * Adds the notification handler.
	 * 
	 * @param handler
	 *            the handler
	 */
	@Override
	public void addNotificationHandler(NotificationHandler handler) {
		notificationManager.addListener(handler);
	}

	/**
	 * Removes the notification handler.
	 * 
	 * @param handler
	 *            the handler
	 */
	public void removeNotificationHandler(NotificationHandler handler) {
		notificationManager.removeListener(handler);
	}

	/**
	 * Adds the data object notification handler.
	 * 
	 * @param handler
	 *            the handler
	 */
	@Override
	public void addDataObjectNotificationHandler(DataObjectNotificationHandler handler) {
		dataObjectNotificationManager.addListener(handler);
	}

	/**
	 * Removes the data object notification handler.
	 * 
	 * @param handler
	 *            the handler
	 */
	public void removeDataObjectNotificationHandler(DataObjectNotificationHandler handler) {
		dataObjectNotificationManager.removeListener(handler);
	}


	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.data.dataaccess.util.notification.IConsumer#getLastNotifications()
	 */
	@Override
	public List<IPair<Long, Notification>> getLastNotifications() {
		ArrayList<IPair<Long, Notification>> list;
		// Copies under the deque lock, so the caller gets a snapshot ordered oldest first that
		// later process() calls cannot change.
		synchronized (last10Notifications) {
			list = new ArrayList<IPair<Long, Notification>>(last10Notifications);
		}
		return list;
	}

	public boolean isSham() {
		return false;
	}
	
	@Override
	public boolean isActive() {
		if(connection != null && connection.isActive()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Package-private access to the current connection, which is null after close() or
	 * applicationShutdown().
	 */
	RabbitMqConnectionMqtt getConnection() {
		return connection;
	}

	/**
	 * Interrompe l'écoute. 
	 */
	@Override
	public synchronized void close() {
		// Closes the connection, shuts down the pool and clears the filters. Setting session to
		// null then makes the next start() take the new-session branch.
		if (connection != null) {
			logger.log(Level.INFO,"RabbitMqConsumer.close");
			connection.close(true);
			connection = null;
		}
		try {
			if (executorService != null) {
				executorService.shutdown();
				executorService = null;
			}
		} catch (Exception e) {
			logger.log(Level.INFO,"RabbitMqConsumerMqtt.executorOnMessageService.shutdown",e);
		}
		clearBindings();
		this.session = null;
	}
	

	/**
	 * Not synchronized. It shuts down the pool before the connection and leaves session set, so a
	 * later start() with an equal session takes the reconnect branch with no stored filters.
	 */
	public void applicationShutdown() {
		logger.log(Level.INFO,"RabbitMqConsumerMqtt.forceShutdown");
		
		try {
			if (executorService != null) {
				executorService.shutdown();
				executorService = null;
			}
		} catch (Exception e) {
			logger.log(Level.INFO,"RabbitMqConsumerMqtt.executorOnMessageService.shutdown",e);
		}
		clearBindings();
		if(connection != null) {
			connection.applicationShudown();
			connection = null;
		}
	}
	
	/**
	 * The filters and both id sets are always cleared together.
	 */
	private void clearBindings() {
		bindings.clear();
		setProfIdForApptNotification.clear();
		setUserIdForChatAndTaskNotification.clear();
	}
	
	@Override
	public void sendDataObjectUpdatedNotification(IDataObject dataObject, XSession session) {
		// A null object or null session is ignored. The notification carries the session id and
		// the client id.
		if (dataObject != null && session != null) {
			this.submit(new DataObjectUpdatedNotification(dataObject, null, session.getId(), session.getClient().getId()));
		}
	}


	public void sendDataObjectUpdatedNotification(IDataObject dataObject) {

		// Uses the application's global session as the sender.
		this.sendDataObjectUpdatedNotification(dataObject, Application.get().getGlobalInstances().getSession());
	}

	/**
	 * Submit.
	 * 
	 * @param notification
	 *            the notification
	 */
	private void submit(DataObjectUpdatedNotification notification) {
		// A session id is required. The task goes to executorService, so this works only between
		// configure() and close().
		if(notification == null) throw new NullPointerException("notification");
		if(notification.getSessionId() == null) throw new NullPointerException("notification.sessionId");
		executorService.submit(new LocalConsumeTask(this, notification));
	}

	/**
	 * Process.
	 * 
	 * @param notifications
	 *            the notifications
	 */
	@Override
	public void process(Notification[] notifications) {

		// Each element goes through the single-notification overload, which skips null elements.
		if (notifications == null) {
			return;
		}

		for (Notification notification : notifications) {
			process(notification);
		}
	}


	/**
	 * Process.
	 * 
	 * @param notification
	 *            the notification
	 */
	@Override
	public void process(Notification notification) {

		if (notification == null) {
			return;
		}
		
		// Without a global session the notification is dropped entirely and not recorded in the
		// history.
		XSession currentSession = Application.get().getGlobalInstances().getSession();
		if (currentSession == null) {
			return;
		}
		// Generic handlers always run first, and their exceptions are logged so that the typed
		// dispatch below still happens.
		try {
			if(logger.isLoggable(Level.FINE)) {
				logger.fine("Processing notification " + StringUtils.safeToString(logger, notification));
			}
			notificationProxy.handle(notification);

		} catch(Exception e) {
			logger.log(Level.SEVERE, "Error in notification processing", e);
		}

		if (notification instanceof DataObjectUpdatedNotification) {
			try {
				if(logger.isLoggable(Level.FINE)) {
					logger.fine("Processing dataObjectNotification " + StringUtils.safeToString(logger, notification));
				}
				DataObjectUpdatedNotification n = (DataObjectUpdatedNotification) notification;

				if(n.getObject() instanceof XCourrielTexte) {
					Integer sessionId = currentSession.getId();
					XCourrielTexte chat = (XCourrielTexte)n.getObject();	
					// A chat with no id that comes from another session, or arrives while the
					// current session has no id, is shown as a warning dialog instead of being
					// dispatched. With current session 42, notification session 17 and a null chat
					// id, the dialog appears; with notification session 42, the chat is dispatched
					// normally.
					if(chat.getId() == null && (sessionId == null || !sessionId.equals(n.getSessionId()))) {
						MessageUtil.warningMsg(UI.getWorkbenchShell(), "MESSAGE DU SUPER-ADMINISTRATEUR / SUPER-ADMINISTRATOR MESSAGE\n\n" + chat.getDataText());
					} else {
						dataObjectNotificationProxy.handle(n);
						listenerProxy.handle(n);
					}
				} else {
					dataObjectNotificationProxy.handle(n);
					listenerProxy.handle(n);
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error in dataobjectNotification processing", e );
			}
		} else {
			try {
				if(logger.isLoggable(Level.FINE)) {
					logger.fine("Processing notification " + StringUtils.safeToString(logger,notification));
				}
				// Notifications that are not data-object updates reach listeners only through
				// handleOther.
				listenerProxy.handleOther(notification);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error in notification processing", e );
			}
		}

		// Records every notification that passed the session check, even if handlers threw. When
		// the size reaches 10 the oldest is polled first, so the history never exceeds ten
		// entries.
		synchronized(last10Notifications) {
			IPair<Long, Notification> n = Pair.newPair(System.currentTimeMillis(), notification);
			if(last10Notifications.size() == 10) {
				last10Notifications.poll();
			}
			last10Notifications.add(n);
		}

	}


	public boolean isEnabled() {
		return enabled;
	}

	public void closeTemp() {
		
	}




	/**
	 * Always throws UnsupportedOperationException, so teardown goes through close() instead.
	 */
	public void stop(XSession xsession) {
		throw new UnsupportedOperationException();
		
	}




	@Override
	public void setEnabledFalse() {
		// One-way switch: nothing in this class sets enabled back to true.
		enabled = false;
	}

}
