/*
 * Publishes one Notification to RabbitMQ on behalf of a session. The caller must call
 * setNotification, and optionally setToUserId, before run. run builds the message headers from the
 * notification and the session, derives routing keys, serialises the notification with
 * LZMAClientSerialiser, and publishes the same body and properties once per key through
 * consumer.getConnection(). Only a DataObjectUpdatedNotification whose object is a
 * PresenceNotification yields a routing key, so any other notification is serialised but not sent.
 * Failures are logged, never thrown.
 */
package ca.ralvivio.ofys.data.dataaccess.util.notification.rabbitmq;

import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.Notification;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.PresenceNotification;
import ca.ralvivio.ofys.util.LZMAClientSerialiser;

import com.rabbitmq.client.AMQP;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BasicPublishTask implements IPublishTask {

	private static final Logger logger = Logger.getLogger(BasicPublishTask.class.getName());

	private Notification notification;
	/**
	 * Null means the presence message targets all receivers. A value puts that user id in the
	 * second field of the routing key.
	 */
	private Integer toUserId;

	private final RabbitMqConsumer2 consumer;
	private final XSession withSession;
	private final String clientCode;
	private final Integer clientId;

	public BasicPublishTask(RabbitMqConsumer2 consumer, XSession withSession) {
		super();
		this.consumer = consumer;
		this.withSession = withSession;
		// The client code and id are read once here, so a session without a client fails at
		// construction rather than in run.
		this.clientCode = this.withSession.getClient().getClientCode();
		this.clientId = this.withSession.getClient().getId();
	}


	@Override
	public void run() {
		try {
			// Build the list of targeted users...
			// Each one will yield one message in the queue
			String expiration = Long.toString(TimeUnit.HOURS.toMillis(1));
			int priority = 2;
			// In AMQP, delivery mode 1 marks the message non-persistent and 2 would make it
			// persistent.
			int deliverMode = 1;
			Set<String> lstRoutingKeys = new HashSet<>();

			// A null notification fails here with a NullPointerException, which the catch at the
			// end logs.
			Integer sessionId = notification.getSessionId();


			// Message headers
			Map<String, Object> params = new HashMap<>();
			// BasicConsumeTask reads this header back under the same key to decide whether to
			// filter messages for the same session.
			params.put("sessionId", sessionId);
			params.put("clientId", clientId);
			params.put("uID", withSession.user.id);
			params.put("uName", withSession.user.name);

			StringBuilder routingKey = new StringBuilder();

			// Is it a data object-related notifications??
			if (notification instanceof DataObjectUpdatedNotification) {
				DataObjectUpdatedNotification dataObjectN = (DataObjectUpdatedNotification) notification;
				// If getObject returns null, this line throws, so the notification is logged as a
				// failure and not published.
				params.put("obj", dataObjectN.getObject().getClass().getSimpleName());

				//... that is presence-related???
				if (dataObjectN.getObject() instanceof PresenceNotification) {
					PresenceNotification pn = (PresenceNotification) dataObjectN.getObject();

					// Specific receiver
					if (toUserId != null) {
						// host.user.app.encounter.patient.appointment.instance.client
						routingKey
							.append("x")
							.append(".")
							.append(toUserId)
							.append(".")
							.append("x")
							.append(".")
							.append("x")
							.append(".")
							.append(pn.getIdPatient())
							.append(".")
							.append("x")
							.append(".")
							.append("x")
							.append(".")
							.append(clientCode); // Client code
						// Example: toUserId 15, patient id 301 and client code ABC give
						// "x.15.x.x.301.x.x.ABC".
						lstRoutingKeys.add(routingKey.toString());
					}
					// All receivers
					else {
						// host.user.app.encounter.patient.appointment.instance.client
						routingKey
							.append("x")
							.append(".")
							.append("x")
							.append(".")
							.append("x")
							.append(".")
							.append("x")
							.append(".")
							.append(pn.getIdPatient())
							.append(".")
							.append("x")
							.append(".")
							.append("x")
							.append(".")
							.append(clientCode); // Client code
						// This uses the same eight-field layout with "x" in the user field, for
						// example "x.x.x.x.301.x.x.ABC".
						lstRoutingKeys.add(routingKey.toString());
					}
				}
			}

			// Marshall to bytes[]
			AMQP.BasicProperties properties = new AMQP.BasicProperties.Builder()
					.deliveryMode(deliverMode)
					.contentType("application/octet-stream")
					.expiration(expiration)
					.priority(priority)
					.headers(params)
					.build();
			byte[] body = LZMAClientSerialiser.serialize(notification);

			// Publishing time
			for (String rk : lstRoutingKeys) {
				// The set holds at most one key, so at most one publish happens per run.
				consumer.getConnection().basicPublish(rk, properties, body);
			}
		}
		catch (Exception e) {
			logger.log(Level.SEVERE,
					new StringBuilder("Failed to send notification(s) ")
							.append(notification)
							.append(" from client")
							.append(clientCode)
							.toString(),
					e
			);
		}
	}

	@Override
	public Notification getNotification() {
		return notification;
	}

	@Override
	public void setNotification(Notification notification) {
		this.notification = notification;
	}

	@Override
	public Integer getToUserId() {
		return toUserId;
	}

	@Override
	public void setToUserId(Integer toUserId) {
		this.toUserId = toUserId;
	}
}
