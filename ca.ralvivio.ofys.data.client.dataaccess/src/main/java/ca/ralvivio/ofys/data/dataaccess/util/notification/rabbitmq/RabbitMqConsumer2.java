/*
 * Receives notifications from a RabbitMQ connection, hands them to three groups of registered
 * handlers, and manages the routing keys that decide which messages reach this client's queue.
 * start builds an executor and a connection, and each delivery is submitted to that executor as a
 * task that holds this consumer. process passes each notification to the generic handlers, then to
 * either the data-object handlers and consumer listeners or to handleOther, and finally records it
 * in a ten-entry history. The bindings set is the shared state: every requested key is kept there,
 * bound on the live connection, and replayed when the same session reconnects. clientCode, which
 * every key ends with, is set only when configure runs for a new session.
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

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Envelope;

import java.io.IOException;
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
 * Keeps one connection and one executor at a time; both are replaced by configure and cleared by
 * close or applicationShutdown.
 */
public class RabbitMqConsumer2 implements IConsumer {

	private static final Logger logger = Logger
			.getLogger(RabbitMqConsumer2.class.getName());

	/**
	 * Each manager and proxy pair works the same way: handlers are registered on the manager, and
	 * the consumer calls the proxy to reach them.
	 */
	private final GenListenerManager<IConsumerListener> listenerManager;
	private final IConsumerListener listenerProxy;

	private final GenListenerManager<DataObjectNotificationHandler> dataObjectNotificationManager;
	private final DataObjectNotificationHandler dataObjectNotificationProxy;

	private final GenListenerManager<NotificationHandler> notificationManager;
	private final NotificationHandler notificationProxy;

	/**
	 * Holds at most ten entries, oldest first, paired with the time each was processed; every read
	 * and write synchronizes on the deque itself.
	 */
	private ArrayDeque<IPair<Long, Notification>> last10Notifications;
	/**
	 * Filled by the add methods and emptied by clearBindings together with bindings.
	 */
	private final Set<Integer> setProfIdForApptNotification = new ConcurrentHashSet<Integer>();
	private final Set<Integer> setUserIdForChatAndTaskNotification = new ConcurrentHashSet<Integer>();
	/**
	 * Each routing key this client has asked for; it lets duplicate adds be ignored and lets
	 * configure rebind everything on a new connection.
	 */
	private final Set<String> bindings = new ConcurrentHashSet<String>();

	private ExecutorService executorService;

	private RabbitMqConnection connection;

	private XSession session;
	private String clientCode;

	private boolean enabled = true;

	/**
	 * Only builds the three handler managers and the history; no connection or executor exists
	 * until start.
	 */
	public RabbitMqConsumer2() {
		this.listenerManager = new GenListenerManager<IConsumerListener>(
				IConsumerListener.class);
		this.listenerProxy = this.listenerManager.getProxy();

		this.dataObjectNotificationManager = new GenListenerManager<DataObjectNotificationHandler>(
				DataObjectNotificationHandler.class);
		this.dataObjectNotificationProxy = this.dataObjectNotificationManager
				.getProxy();

		this.notificationManager = new GenListenerManager<NotificationHandler>(
				NotificationHandler.class);
		this.notificationProxy = this.notificationManager.getProxy();

		this.last10Notifications = new ArrayDeque<IPair<Long, Notification>>(10);
	}

	/**
	 * start already skips reconnecting when the same session is still active, so both names behave
	 * the same.
	 */
	public void startIfNeeded(final XSession session) {
		start(session);
	}

	@Override
	public synchronized void start(final XSession session) {
		// A new or different session drops every stored binding and configures with newSession
		// true. That deletes the old queue and binds only the default keys. The same session keeps
		// its bindings and reconnects only if the connection is not active. A new session enables
		// it again after a logout's setEnabledFalse.
		if (this.session == null || !this.session.equals(session)) {
			this.session = session;
			this.enabled = true;
			clearBindings();
			configureSafe(true);
		} else {
			this.session = session;
			if (isActive()) return;
			configureSafe(false);
		}
	}

	/**
	 * Any failure is logged and swallowed, so start never throws; the consumer can then be left
	 * without an active connection.
	 */
	private void configureSafe(final boolean newSession) {
		try {
			configure(newSession);
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Failed to configure RabbitMqConsumer2. newSession " + newSession, e);
		}
	}

	/**
	 * With no session this just closes. Otherwise the old executor is shut down before a new one
	 * is made, and the old connection is closed, deleting its queue only when the session changes,
	 * so a same-session reconnect keeps its queue.
	 */
	private void configure(final boolean newSession) throws Exception {
		if (this.session == null) {
			close();
			return;
		}
		if (this.executorService != null) {
			try {
				this.executorService.shutdown();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		this.executorService = Executors
				.newCachedThreadPool(new RabbitMqThreadFactory(
						"rabbitmq-executor"));

		if (this.connection != null) {
			final boolean deleteQueue = newSession;
			this.connection.close(deleteQueue);
		}

		// Deliveries are handed to the pool rather than processed on the connection's calling
		// thread, and a connection failure goes to onConnectionFail.
		this.connection = new RabbitMqConnection(this.session,
				this.executorService) {

			@Override
			public void handleDelivery(final ExecutorService executorService,
					final Envelope envelope,
					final AMQP.BasicProperties properties,
					final byte[] body
			) throws IOException {
				// add consume into executor
				executorService.submit(new BasicConsumeTask(
						RabbitMqConsumer2.this, envelope, properties, body));
			}

			@Override
			protected void onFailure() {
				RabbitMqConsumer2.this.onConnectionFail();
			}

		};

		// Same session: every stored key is rebound with force, which binds it again even though
		// it is already in the set, then listeners are told to refresh.
		if (!newSession) {
			for (final String binding : this.bindings) {
				addBinding(binding, true);
			}
			forceRefresh();
			return;
		}
		// Default keys use eight dot-separated segments ending with the client code: segment 2 is
		// a user id, 3 a prof id, 4 a session id, 5 and 6 patient ids, 7 an anchor id. For session
		// 42 and client code ABC the first key is *.*.*.42.*.*.*.ABC; lc.# matches any key
		// starting with lc.
		final int sessionId = this.session.id;
		final int userId = this.session.user.id;
		this.clientCode = this.session.getClient().getClientCode();
		addBinding("*.*.*." + sessionId + ".*.*.*." + this.clientCode, true);
		addBinding("all.*.*.*.*.*.*." + this.clientCode, true);
		addBinding("lc.#", true);
		addUserIdRoutingKey(userId, true);
	}

	/**
	 * Called from the connection's onFailure; the refresh runs on the pool, not on the failing
	 * connection's thread.
	 */
	protected void onConnectionFail() {
		this.executorService.submit(new Runnable() {

			@Override
            public void run() {
	            try {
	        		logger.info("RabbitMqConsumer2.onConnectionFail - start");
	                RabbitMqConsumer2.this.listenerProxy.forceRefresh();
	        		logger.info("RabbitMqConsumer2.onConnectionFail - end");
	            } catch (final Exception e) {
	                logger.log(Level.SEVERE, "Error", e);
	            }
            }

		});
	}

	/**
	 * Rebuilds the pool when it is null or shut down, for example after close, so the refresh can
	 * always be submitted.
	 */
	public void forceRefresh() {
		if (this.executorService == null
				|| this.executorService.isShutdown()) {
			this.executorService = Executors
					.newCachedThreadPool(new RabbitMqThreadFactory(
							"rabbitmq-executor"));
		}
		this.executorService.submit(new Runnable() {

			@Override
			public void run() {
				try {
					RabbitMqConsumer2.this.listenerProxy.forceRefresh();
				} catch (final Exception e) {
					logger.log(Level.SEVERE, "Error", e);
				}
			}

		});
	}

	/**
	 * The key is always recorded. With force and a connection, it is bound whenever the connection
	 * is active, even if already recorded. Otherwise a duplicate is ignored, and a new key is
	 * bound only when active; when inactive it stays in the set for the next reconnect replay.
	 */
	private void addBinding(final String key, final boolean force) {
		final boolean added = this.bindings.add(key);
		if (force && this.connection != null) {
			if (this.connection.isActive()) this.connection.queueBindAsync(key);
		} else {
			if (!added) return;
			if (isActive()) this.connection.queueBindAsync(key);
		}
	}

	/**
	 * Only recorded keys are unbound; with an inactive connection the key is just dropped from the
	 * set.
	 */
	private void removeBinding(final String key) {
		final boolean removed = this.bindings.remove(key);
		if (!removed) return;
		if (isActive()) this.connection.queueUnbindAsync(key);
	}

	/**
	 * Patient id goes in segment 6; a null id adds nothing.
	 */
	public void addPatientEformRessRoutingKey(final Integer patientId) {
		if (patientId != null) {
			final String key = "*.*.*.*.*." + patientId + ".*."
					+ this.clientCode;
			addBinding(key, false);
		}
	}

	public void removePatientEformRessRoutingKey(final Integer patientId) {
		if (patientId != null) {
			final String key = "*.*.*.*.*." + patientId + ".*."
					+ this.clientCode;
			removeBinding(key);
		}
	}

	/**
	 * Anchor id goes in segment 7.
	 */
	public void addEformIdAnchorRoutingKey(final Integer idAnchor) {
		final String key = "*.*.*.*.*.*." + idAnchor + "." + this.clientCode;
		addBinding(key, false);
	}

	public void removeEformIdAnchorRoutingKey(final Integer idAnchor) {
		final String key = "*.*.*.*.*.*." + idAnchor + "." + this.clientCode;
		removeBinding(key);
	}

	/**
	 * Binds the patient in segment 5 for any user, and the same patient together with this user in
	 * segment 2, then publishes a presence notification with first argument 1; the remove method
	 * below publishes 0.
	 */
	public void addPatientEncounterRoutingKey(final Integer patientId) {
		if (this.session == null) return;
		addBinding("*.*.*.*." + patientId + ".*.*." + this.clientCode, false);
		addBinding("*." + this.session.user.id + ".*.*." + patientId + ".*.*."
				+ this.clientCode, false);

		final PresenceNotification pn = new PresenceNotification(1, patientId,
				this.session.user.id, this.session.user.name,
				System.currentTimeMillis());
		final IPublishTask task = new BasicPublishTask(this, this.session);
		task.setNotification(new DataObjectUpdatedNotification(pn, null,
				this.session.id));
		this.executorService.submit(task);
	}

	public void removePatientEncounterRoutingKey(final Integer patientId) {
		if (this.session == null) return;
		removeBinding("*.*.*.*." + patientId + ".*.*." + this.clientCode);
		removeBinding("*." + this.session.user.id + ".*.*." + patientId
				+ ".*.*." + this.clientCode);

		final PresenceNotification pn = new PresenceNotification(0, patientId,
				this.session.user.id, this.session.user.name,
				System.currentTimeMillis());
		final IPublishTask task = new BasicPublishTask(this, this.session);
		task.setNotification(new DataObjectUpdatedNotification(pn, null,
				this.session.id));
		this.executorService.submit(task);
	}

	/**
	 * Overwrites the caller's notification with this user's id and name, then publishes a new one
	 * with state 1 and the original since time, addressed to toUserId.
	 */
	public void sendPatientEncounterPresenceNotificationForUserRoutingKey(
			final PresenceNotification pn,
			final Integer toUserId
	) {
		if (this.session == null) return;
		pn.setUserId(this.session.user.id);
		pn.setName(this.session.user.name);

		final PresenceNotification pn2 = new PresenceNotification(1,
				pn.getIdPatient(), this.session.user.id, this.session.user.name,
				pn.getSince());
		final IPublishTask task = new BasicPublishTask(this, this.session);
		task.setNotification(new DataObjectUpdatedNotification(pn2, null,
				this.session.id));
		task.setToUserId(toUserId);
		this.executorService.submit(task);
	}

	public void addProfIdForApptNotification(final Set<Integer> profIds) {
		for (final Integer profId : profIds) {
			addProfIdForApptNotification(profId);
		}
	}

	/**
	 * Prof id goes in segment 3, e.g. prof 5 with client ABC gives *.*.5.*.*.*.*.ABC.
	 */
	public void addProfIdForApptNotification(final Integer profId) {
		this.setProfIdForApptNotification.add(profId);
		final String key = "*.*." + profId + ".*.*.*.*." + this.clientCode;
		addBinding(key, false);
	}

	public void addUserIdForChatAndTaskNotification( //
			final Set<Integer> userIds //
	) {
		for (final Integer userId : userIds) {
			addUserIdRoutingKey(userId, false);
		}
	}

	/**
	 * User id goes in segment 2; force is true only for the session's own user during configure.
	 */
	private void addUserIdRoutingKey(
			final Integer userId,
			final boolean force
	) {
		this.setUserIdForChatAndTaskNotification.add(userId);
		final String key = "*." + userId + ".*.*.*.*.*." + this.clientCode;
		addBinding(key, force);
	}

	public void removeProfIdForApptNotification(final Set<Integer> profIds) {

	}

	public void removeProfIdForApptNotification(final Integer patientId) {

	}

	public void addListener(final IConsumerListener listener) {
		this.listenerManager.addListener(listener);
	}

	public void removeListener(final IConsumerListener listener) {
		this.listenerManager.removeListener(listener);
	}

	@Override
	public void addNotificationHandler(final NotificationHandler handler) {
		this.notificationManager.addListener(handler);
	}

	public void removeNotificationHandler(final NotificationHandler handler) {
		this.notificationManager.removeListener(handler);
	}

	@Override
	public void addDataObjectNotificationHandler(
			final DataObjectNotificationHandler handler
	) {
		this.dataObjectNotificationManager.addListener(handler);
	}

	public void removeDataObjectNotificationHandler(
			final DataObjectNotificationHandler handler
	) {
		this.dataObjectNotificationManager.removeListener(handler);
	}

	/**
	 * Returns a copy taken under the lock, so callers can iterate while process keeps adding.
	 */
	@Override
	public List<IPair<Long, Notification>> getLastNotifications() {
		final ArrayList<IPair<Long, Notification>> list;
		synchronized (this.last10Notifications) {
			list = new ArrayList<IPair<Long, Notification>>(
					this.last10Notifications);
		}
		return list;
	}

	public boolean isSham() {
		return false;
	}

	@Override
	public boolean isActive() {
		if (this.connection != null && this.connection.isActive())
			return true;
		return false;
	}

	/**
	 * Package-private so tasks in this package can reach the current connection.
	 */
	RabbitMqConnection getConnection() {
		return this.connection;
	}

	/**
	 * Deletes the queue, shuts the pool and clears every key, but leaves the session field set.
	 */
	@Override
	public synchronized void close() {

		logger.log(Level.INFO, "RabbitMqConsumer.close");

		if (this.connection != null) {
			final boolean deleteQueue = true;
			this.connection.close(deleteQueue);
			this.connection = null;
		}

		try {
			if (this.executorService != null) {
				this.executorService.shutdown();
				this.executorService = null;
			}
		} catch (final Exception e1) {
			logger.log(Level.INFO, "RabbitMqConsumer.executorOnMessageService.shutdown", e1);
		}

		clearBindings();

	}

	/**
	 * Unlike close, the pool is shut down first and the connection is ended through
	 * applicationShudown instead of close with queue deletion.
	 */
	public void applicationShutdown() {
		logger.log(Level.INFO, "RabbitMqConsumer.forceShutdown");
		try {
			if (this.executorService != null) {
				this.executorService.shutdown();
				this.executorService = null;
			}
		} catch (final Exception e1) {
			logger.log(Level.INFO, "RabbitMqConsumer.executorOnMessageService.shutdown", e1);
		}

		clearBindings();

		if (this.connection != null) {
			this.connection.applicationShudown();
			this.connection = null;
		}
	}

	private void clearBindings() {
		this.bindings.clear();
		this.setProfIdForApptNotification.clear();
		this.setUserIdForChatAndTaskNotification.clear();
	}

	/**
	 * Null object or session is ignored. The notification carries the session and client ids and
	 * is queued as a local task, not published through the connection.
	 */
	@Override
	public void sendDataObjectUpdatedNotification(
			final IDataObject dataObject,
			final XSession session
	) {
		if (dataObject == null || session == null) return;
		submit(new DataObjectUpdatedNotification(dataObject, null, session
				.getId(), session.getClient().getId()));
	}

	public void sendDataObjectUpdatedNotification(final IDataObject dataObject) {
		sendDataObjectUpdatedNotification(dataObject, Application.get()
				.getGlobalInstances().getSession());
	}

	/**
	 * A missing notification or session id fails right away, before anything is queued.
	 */
	private void submit(final DataObjectUpdatedNotification notification) {
		if (notification == null) {
			throw new NullPointerException("notification");
		}
		if (notification.getSessionId() == null) {
			throw new NullPointerException("notification.sessionId");
		}
		this.executorService
		.submit(new LocalConsumeTask(this, notification));
	}

	@Override
	public void process(final Notification[] notifications) {

		if (notifications == null) return;
		for (final Notification notification : notifications) {
			process(notification);
		}
	}

	/**
	 * Nothing is done while there is no global session. Each stage has its own try block, so an
	 * exception from one group of handlers does not stop the next group or the history update.
	 */
	@Override
	public void process(final Notification notification) {

		if (notification == null) return;

		final XSession session2 = Application.get().getGlobalInstances()
				.getSession();
		if (session2 == null) return;

		try {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Processing notification "
						+ StringUtils.safeToString(logger, notification));
			}
			this.notificationProxy.handle(notification);
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Error in notification processing", e);
		}

		if (notification instanceof DataObjectUpdatedNotification) {
			try {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Processing dataObjectNotification "
							+ StringUtils.safeToString(logger, notification));
				}
				final DataObjectUpdatedNotification n = (DataObjectUpdatedNotification) notification;
				// A chat with a null id from another session, or any such chat when the own
				// session id is null, is shown as a warning dialog instead of being dispatched.
				// Example: own session 42, notification session 7, chat id null, so the dialog
				// opens.
				if (n.getObject() instanceof XCourrielTexte) {
					final Integer sessionId = session2.getId();
					final XCourrielTexte chat = (XCourrielTexte) n.getObject();
					if (chat.getId() == null && (sessionId == null
							|| !sessionId.equals(n.getSessionId()))) {
						MessageUtil.warningMsg(UI.getWorkbenchShell(),
								"MESSAGE DU SUPER-ADMINISTRATEUR / SUPER-ADMINISTRATOR MESSAGE" + "\n\n"
										+ chat.getDataText());
					} else {
						this.dataObjectNotificationProxy.handle(n);
						this.listenerProxy.handle(n);
					}
				} else  {
					this.dataObjectNotificationProxy.handle(n);
					this.listenerProxy.handle(n);
				}
			} catch (final Exception e) {
				logger.log(Level.SEVERE, "Error in dataobjectNotification processing",
						e);
			}
		} else {
			try {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Processing notification "
							+ StringUtils.safeToString(logger, notification));
				}
				this.listenerProxy.handleOther(notification);
			} catch (final Exception e) {
				logger.log(Level.SEVERE, "Error in notification processing", e);
			}
		}
		// At ten entries the oldest is removed before the new one is added, so the size never
		// exceeds ten.
		synchronized (this.last10Notifications) {
			final Pair<Long, Notification> n = Pair.newPair(
					System.currentTimeMillis(), notification);
			if (this.last10Notifications.size() == 10) {
				this.last10Notifications.poll();
			}
			this.last10Notifications.add(n);
		}
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	@Override
	public void setEnabledFalse() {
		// start() of a new session sets this back to true.
		this.enabled = false;
	}

	public void closeTemp() {

	}

	/**
	 * Always throws UnsupportedOperationException; close and applicationShutdown are the shown
	 * ways to stop.
	 */
	public void stop(final XSession xsession) {
		throw new UnsupportedOperationException();
	}

}
