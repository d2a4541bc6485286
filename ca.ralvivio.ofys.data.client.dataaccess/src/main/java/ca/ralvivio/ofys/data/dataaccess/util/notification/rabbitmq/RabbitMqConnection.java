/*
 * Holds one session's AMQP link to the broker: it declares the session's queue, consumes it,
 * publishes to the topic exchange, and binds or unbinds routing keys on the queue. The constructor
 * connects at once, and isActive tells whether that worked, since no exception leaves it. The
 * volatile active flag gates publishing and binding. A shutdown the application did not start runs
 * fail(), which closes the connection and calls onFailure once. Two separate channels, each behind
 * its own lock, carry publishing and consuming.
 */
package ca.ralvivio.ofys.data.dataaccess.util.notification.rabbitmq;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.IMessageQueueConnectionInfo;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.ui.library.UI;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

/**
 * AMQP connection of RabbitMqConsumer2: one queue per session ("clientCode_user_sessionId") bound
 * to the topic exchange "ofys_app". Deliveries go to handleDelivery with the consumer's executor;
 * an unexpected shutdown closes the connection and calls onFailure once, and the consumer then
 * builds a new connection (GlobalInstances.MqConnectTask). The queue survives a reconnect of the
 * same session and is deleted by close(true).
 */
public abstract class RabbitMqConnection {

	private final static Logger logger = Logger.getLogger(RabbitMqConnection.class.getName());

	/**
	 * Same broker account as RabbitMqConnectionMqtt.
	 */
	private final static String mqUser = "ofysMqttWs" + (UI.OS_MAC ? "Mac" : (UI.OS_WINDOWS ? "Win" : "Lin"));
	private final static String mqPswd = "MQ_PASSWORD_PLACEHOLDER";

	/**
	 * Topic exchange used for every publish, bind and unbind; routing keys are matched against the
	 * binding keys added with queueBindAsync.
	 */
	private final static String exchange = "ofys_app";

	/**
	 * Given to newConnection so the client runs consumer callbacks on it, and handed on to every
	 * handleDelivery call.
	 */
	private final ExecutorService executorService;
	/**
	 * Owned by this instance and shut down by close or applicationShudown, so an instance cannot
	 * bind again once closed.
	 */
	private final ExecutorService bindingExecutor;

	private Connection connection;
	/**
	 * Guarded by consumeChannelLock so bind, unbind and queue calls from binding threads do not
	 * overlap on one channel.
	 */
	private Channel consumeChannel;
	/**
	 * Shared by every publishing thread, hence publishChannelLock around each basicPublish.
	 */
	private Channel publishChannel;

	private final ReentrantLock publishChannelLock = new ReentrantLock();
	private final ReentrantLock consumeChannelLock = new ReentrantLock();
	private final String queueName;

	/**
	 * Read without locks by publish and bind callers; it becomes true only at the end of
	 * createConnexion and false in close and applicationShudown.
	 */
	private volatile boolean active;

	public RabbitMqConnection(XSession session, ExecutorService executorService) {
		this.executorService = executorService;
		// For example client code "C01", user "user1" and session 12 give the queue
		// "C01_user1_12", also used as the connection name.
		this.queueName = session.getClient().getClientCode() + "_" + session.user.name + "_" + session.id;
		this.bindingExecutor = Executors.newCachedThreadPool(new RabbitMqThreadFactory("rabbitmq-binding"));
		createConnexion();
	}

	/**
	 * Called on the connection's consumer thread for every message of the queue.
	 */
	public abstract void handleDelivery(ExecutorService executorService, Envelope envelope,
			AMQP.BasicProperties properties, byte[] body) throws IOException;

	protected abstract void onFailure();

	/**
	 * Any failure on the way is logged and handled by close(false). The instance then stays
	 * inactive and onFailure is not called, because fail() is never reached.
	 */
	private void createConnexion() {
		try {
			IMessageQueueConnectionInfo info = Application.get().getGlobalInstances().getMessageQueueConnectionInfo();
			ConnectionFactory factory = new ConnectionFactory();
			factory.setHost(info.getAddress());
			factory.setPort(info.getMqPort());
			factory.setUsername(mqUser);
			factory.setPassword(mqPswd);
			// Off because recovery is done by building a whole new connection after onFailure.
			factory.setAutomaticRecoveryEnabled(false);
			if (info.isMqSSL()) {
				factory.useSslProtocol(SSLContext.getDefault());
			}

			connection = factory.newConnection(executorService, queueName);
			connection.addShutdownListener((ShutdownSignalException cause) -> {
				// close and abort are application-initiated, so only broker or network losses
				// reach fail().
				if (!cause.isInitiatedByApplication()) {
					logger.log(Level.WARNING, "RabbitMqConnection shut down by " + cause.getReference(), cause);
					fail();
				}
			});

			publishChannel = connection.createChannel();
			consumeChannel = connection.createChannel();
			// Not exclusive and not auto-deleted, so a reconnect of the same session finds its
			// queue and bindings again.
			consumeChannel.queueDeclare(queueName, false, false, false, null);
			// Auto-ack is on, so each message counts as acknowledged on delivery and is not
			// redelivered if handleDelivery throws.
			consumeChannel.basicConsume(queueName, true, new DefaultConsumer(consumeChannel) {
				@Override
				public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties,
						byte[] body) throws IOException {
					RabbitMqConnection.this.handleDelivery(executorService, envelope, properties, body);
				}
			});
			// Set only once consumption has started, so publish and bind requests are refused
			// while setup is under way.
			active = true;
			logger.info("RabbitMqConnection: connected, queue " + queueName);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "createConnexion - newConnection error ", e);
			close(false);
		}
	}

	/**
	 * Runs close and onFailure at most once until a new connection is active.
	 */
	private synchronized void fail() {
		if (isActive()) {
			logger.info("RabbitMqConnection.fail()");
			// Closing first makes isActive false before onFailure runs, so a second shutdown
			// signal reaching fail() only logs.
			this.close(false);
			onFailure();
		} else {
			logger.info("RabbitMqConnection already has failed.");
		}
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * When inactive, the message is dropped with a log entry.
	 */
	public void basicPublish(String routingKey, AMQP.BasicProperties properties, byte[] body) throws Exception {
		// The check is not under the lock. If the connection drops between check and publish, the
		// channel's exception goes to the caller.
		if (isActive()) {
			publishChannelLock.lock();
			try {
				logger.info("basic publish to " + routingKey);
				publishChannel.basicPublish(exchange, routingKey, properties, body);
			} finally {
				publishChannelLock.unlock();
			}
		} else {
			logger.log(Level.SEVERE, "Failed to publish on channel with binding " + routingKey + " to exchange " + exchange + " because connection has failed");
		}
	}

	/**
	 * Runs on the cached binding pool so the caller does not wait for the broker. Errors are only
	 * logged, and the lock serialises calls without ordering them: a bind and an unbind of one key
	 * submitted back to back may run in either order.
	 */
	public void queueBindAsync(String bindingKey) {
		if (isActive()) {
			bindingExecutor.submit(() -> {
				consumeChannelLock.lock();
				try {
					consumeChannel.queueBind(queueName, exchange, bindingKey);
					logger.log(Level.INFO, "ADDED bindingKey " + bindingKey + " to queue " + queueName);
				} catch (Exception e) {
					logger.log(Level.SEVERE, "Failed to ADD bindingKey " + bindingKey + " to queue " + queueName, e);
				} finally {
					consumeChannelLock.unlock();
				}
			});
		} else {
			logger.log(Level.SEVERE, "Failed to ADD bindingKey " + bindingKey + " to queue " + queueName + " because connection has failed");
		}
	}

	public void queueUnbindAsync(String bindingKey) {
		if (isActive()) {
			bindingExecutor.submit(() -> {
				consumeChannelLock.lock();
				try {
					consumeChannel.queueUnbind(queueName, exchange, bindingKey);
					logger.log(Level.INFO, "REMOVED bindingKey " + bindingKey + " from queue " + queueName);
				} catch (Exception e) {
					logger.log(Level.SEVERE, "Failed to REMOVE bindingKey " + bindingKey + " from queue " + queueName, e);
				} finally {
					consumeChannelLock.unlock();
				}
			});
		} else {
			logger.log(Level.SEVERE, "Failed to REMOVE bindingKey " + bindingKey + " from queue " + queueName + " because connection has failed");
		}
	}

	/**
	 * Drops the connection (the JVM is going down), waiting at most 2 s for the broker's answer:
	 * RabbitMqConsumer2.applicationShutdown first stops the executor this connection was given, and
	 * the connection's reader thread then fails handing the channels' shutdown to it, so that answer
	 * is never passed on.
	 */
	public void applicationShudown() {
		active = false;
		// shutdownNow interrupts binding tasks still running, unlike close, which lets submitted
		// tasks run on.
		bindingExecutor.shutdownNow();
		if (connection != null) {
			logger.log(Level.INFO, "Close: Connection abort");
			connection.abort(2000);
			connection = null;
		}
	}

	/**
	 * With deleteQueue the session's queue is deleted first (the session changed or ended).
	 */
	public void close(boolean deleteQueue) {
		logger.log(Level.FINE, "RabbitMqConnection.close");
		active = false;
		bindingExecutor.shutdown();
		// The queue is deleted before the connection closes, because the delete needs the open
		// consume channel.
		if (deleteQueue && consumeChannel != null && consumeChannel.isOpen()) {
			try {
				consumeChannel.queueDelete(queueName);
			} catch (Exception e) {
				logger.log(Level.WARNING, "Failed to delete queue " + queueName, e);
			}
		}
		if (connection != null) {
			try {
				// The isOpen check skips close when the broker already shut the connection (the
				// fail path). The finally clears the field, so a repeated close does nothing.
				if (connection.isOpen()) connection.close(5000);
			} catch (Exception e) {
				logger.log(Level.WARNING, "Close: connection", e);
			} finally {
				connection = null;
			}
		}
	}
}
