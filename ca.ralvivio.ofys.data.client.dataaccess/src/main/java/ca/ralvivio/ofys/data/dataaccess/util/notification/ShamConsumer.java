/*
 * Dispatches notifications within this process, without any server. process fans each notification
 * out to general handlers, data-object handlers and consumer listeners, then records it among the
 * last ten. sendDataObjectUpdatedNotification builds an update notification for the session and
 * queues it on a lazily created single-thread executor, which also runs forceRefresh. Every
 * routing-key, presence and start/stop method is empty. close shuts the executor down, and the
 * next send or refresh creates a new one.
 */
package ca.ralvivio.ofys.data.dataaccess.util.notification;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.util.notification.rabbitmq.LocalConsumeTask;
import ca.ralvivio.ofys.data.dataaccess.util.notification.rabbitmq.RabbitMqThreadFactory;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.Notification;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.PresenceNotification;
import ca.ralvivio.util1.IPair;
import ca.ralvivio.util1.Pair;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Notification system used when no message-queue server is configured (GlobalInstances loads it by
 * name). Nothing goes over the network: routing keys are ignored and the system is never enabled
 * nor active, but the notifications this client sends itself (sendDataObjectUpdatedNotification)
 * are still processed locally, as RabbitMqConsumer2 does, so the client's own caches follow its
 * saves.
 */
public class ShamConsumer implements IConsumer {

	private static final Logger logger = Logger.getLogger(ShamConsumer.class.getName());

	/**
	 * Copy-on-write lists let handlers be added or removed while another thread iterates them,
	 * without locking.
	 */
	private final List<IConsumerListener> listeners = new CopyOnWriteArrayList<IConsumerListener>();
	private final List<NotificationHandler> notificationHandlers = new CopyOnWriteArrayList<NotificationHandler>();
	private final List<DataObjectNotificationHandler> dataObjectNotificationHandlers = new CopyOnWriteArrayList<DataObjectNotificationHandler>();
	/**
	 * Bounded by hand to ten entries, oldest first, and guarded by synchronizing on the deque
	 * itself.
	 */
	private final ArrayDeque<IPair<Long, Notification>> last10Notifications = new ArrayDeque<IPair<Long, Notification>>(10);

	/**
	 * Created lazily by getExecutorService and set back to null by close; both run under this
	 * object's lock.
	 */
	private ExecutorService executorService;

	public ShamConsumer() {
	}

	@Override
	public void process(final Notification[] notifications) {
		// A null array is ignored, and null entries are skipped by the single-notification
		// process.
		if (notifications == null) return;
		for (final Notification notification : notifications) {
			process(notification);
		}
	}

	@Override
	public void process(final Notification notification) {
		if (notification == null) return;
		// Without a session nothing is dispatched, and the notification is not recorded among the
		// last ten.
		if (Application.get().getGlobalInstances().getSession() == null) return;

		// Order for each notification: general handlers first. Then, for a data-object update, the
		// data-object handlers followed by listeners.handle; for any other notification,
		// listeners.handleOther. Each call is wrapped, so one failing handler does not stop the
		// rest.
		for (final NotificationHandler handler : notificationHandlers) {
			try {
				handler.handle(notification);
			} catch (final Exception e) {
				logger.log(Level.SEVERE, "Error in notification processing", e);
			}
		}
		if (notification instanceof DataObjectUpdatedNotification) {
			final DataObjectUpdatedNotification n = (DataObjectUpdatedNotification) notification;
			for (final DataObjectNotificationHandler handler : dataObjectNotificationHandlers) {
				try {
					handler.handle(n);
				} catch (final Exception e) {
					logger.log(Level.SEVERE, "Error in dataobjectNotification processing", e);
				}
			}
			for (final IConsumerListener listener : listeners) {
				try {
					listener.handle(n);
				} catch (final Exception e) {
					logger.log(Level.SEVERE, "Error in dataobjectNotification processing", e);
				}
			}
		} else {
			for (final IConsumerListener listener : listeners) {
				try {
					listener.handleOther(notification);
				} catch (final Exception e) {
					logger.log(Level.SEVERE, "Error in notification processing", e);
				}
			}
		}
		// Recorded after dispatch, with the time of recording. At ten entries the oldest is
		// dropped first, so the eleventh notification pushes out the first.
		synchronized (last10Notifications) {
			if (last10Notifications.size() == 10) {
				last10Notifications.poll();
			}
			last10Notifications.add(Pair.newPair(System.currentTimeMillis(), notification));
		}
	}

	@Override
	public void sendDataObjectUpdatedNotification(final IDataObject dataObject) {
		// The current session is passed on; with no session, the overload below returns without
		// sending anything.
		sendDataObjectUpdatedNotification(dataObject, Application.get().getGlobalInstances().getSession());
	}

	@Override
	public void sendDataObjectUpdatedNotification(final IDataObject dataObject, final XSession session) {
		if (dataObject == null || session == null) return;
		// Built from the session id and its client's id, so a session whose getClient() is null
		// throws here.
		final DataObjectUpdatedNotification notification = new DataObjectUpdatedNotification(dataObject, null,
				session.getId(), session.getClient().getId());
		// A null session id is rejected at once with NullPointerException instead of being queued.
		if (notification.getSessionId() == null) {
			throw new NullPointerException("notification.sessionId");
		}
		// The notification is handed, with this consumer, to a LocalConsumeTask on the single
		// executor thread. The caller returns before the task runs, and tasks run one at a time in
		// submission order.
		getExecutorService().submit(new LocalConsumeTask(this, notification));
	}

	private synchronized ExecutorService getExecutorService() {
		// A shut-down or closed executor is replaced, so sending after close starts a new thread
		// instead of failing.
		if (executorService == null || executorService.isShutdown()) {
			executorService = Executors.newSingleThreadExecutor(new RabbitMqThreadFactory("sham-executor"));
		}
		return executorService;
	}

	@Override
	public void forceRefresh() {
		// Listeners are refreshed on the executor thread as well, after any tasks already queued
		// there.
		getExecutorService().submit(new Runnable() {
			@Override
			public void run() {
				for (final IConsumerListener listener : listeners) {
					try {
						listener.forceRefresh();
					} catch (final Exception e) {
						logger.log(Level.SEVERE, "Error", e);
					}
				}
			}
		});
	}

	@Override
	public void addListener(final IConsumerListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(final IConsumerListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void addNotificationHandler(final NotificationHandler notificationHandler) {
		notificationHandlers.add(notificationHandler);
	}

	@Override
	public void removeNotificationHandler(final NotificationHandler notificationHandler) {
		notificationHandlers.remove(notificationHandler);
	}

	@Override
	public void addDataObjectNotificationHandler(final DataObjectNotificationHandler handler) {
		dataObjectNotificationHandlers.add(handler);
	}

	@Override
	public void removeDataObjectNotificationHandler(final DataObjectNotificationHandler handler) {
		dataObjectNotificationHandlers.remove(handler);
	}

	@Override
	public List<IPair<Long, Notification>> getLastNotifications() {
		// Returns a snapshot copy, oldest first, that callers can iterate while new notifications
		// are recorded.
		synchronized (last10Notifications) {
			return new ArrayList<IPair<Long, Notification>>(last10Notifications);
		}
	}

	// No server: routing keys and presence notifications have nowhere to go.
	@Override
	public void addProfIdForApptNotification(final Set<Integer> profIds) {
	}

	@Override
	public void removeProfIdForApptNotification(final Set<Integer> profIds) {
	}

	@Override
	public void addProfIdForApptNotification(final Integer value) {
	}

	@Override
	public void removeProfIdForApptNotification(final Integer value) {
	}

	@Override
	public void addUserIdForChatAndTaskNotification(final Set<Integer> userIds) {
	}

	@Override
	public void addPatientEformRessRoutingKey(final Integer value) {
	}

	@Override
	public void removePatientEformRessRoutingKey(final Integer value) {
	}

	@Override
	public void addEformIdAnchorRoutingKey(final Integer value) {
	}

	@Override
	public void removeEformIdAnchorRoutingKey(final Integer value) {
	}

	@Override
	public void addPatientEncounterRoutingKey(final Integer value) {
	}

	@Override
	public void removePatientEncounterRoutingKey(final Integer value) {
	}

	@Override
	public void sendPatientEncounterPresenceNotificationForUserRoutingKey(final PresenceNotification presenceNotification,
			final Integer patientId) {
	}

	/**
	 * False: no message-queue server is configured, so no connection state is shown.
	 */
	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public boolean isActive() {
		// Never active, since no connection is ever opened; start and stop below do nothing.
		return false;
	}

	@Override
	public void setEnabledFalse() {
	}

	@Override
	public void startIfNeeded(final XSession session) {
	}

	@Override
	public void start(final XSession session) {
	}

	@Override
	public void stop(final XSession session) {
	}

	@Override
	public synchronized void close() {
		// shutdown lets already queued tasks finish before the executor is dropped; a later send
		// or refresh creates a new one.
		if (executorService != null) {
			executorService.shutdown();
			executorService = null;
		}
	}

	@Override
	public void applicationShutdown() {
		// Application shutdown is the same as close here; listeners and handlers stay registered.
		close();
	}

	@Override
	public void closeTemp() {
	}

	@Override
	public boolean isSham() {
		return true;
	}
}
