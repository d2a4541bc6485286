/*
 * Handles one message received over MQTT. run deserialises the LZMA-compressed payload, passes it
 * through shouldProcess, and gives it to the IConsumer through onMessage. It follows the same
 * steps as the RabbitMQ delivery task, but parseMessageSessionId always returns null. As a result,
 * shouldProcess always returns true and every deserialised message reaches the consumer. All
 * exceptions are caught and logged, so nothing propagates to the thread running the task.
 */
package ca.ralvivio.ofys.data.dataaccess.util.notification.rabbitmq;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.util.notification.IConsumer;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XReservedAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounterModificationRequest;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.Notification;
import ca.ralvivio.ofys.util.LZMAClientSerialiser;

import com.hivemq.client.mqtt.mqtt3.message.publish.Mqtt3Publish;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MqttConsumeTask implements IConsumeTask {

	private static final Logger logger = Logger.getLogger(MqttConsumeTask.class.getName());

	private final IConsumer consumer;
	private final Mqtt3Publish message;

	public MqttConsumeTask(IConsumer consumer, Mqtt3Publish mqttMessage) {
		super();
		this.consumer = consumer;
		this.message = mqttMessage;
	}

	@Override
	public void run() {
		try {
			// This check avoids building the message string when INFO logging is off.
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO,
					new StringBuilder("MqttConsumeTask run on message ")
						.append(message.toString())
						.toString());
			}
			final XSession session = Application.get().getGlobalInstances().getSession();
			// Without a global session the payload is not deserialised at all.
			if (session != null) {
				Object object = LZMAClientSerialiser.deserialize(message.getPayloadAsBytes());
				if (shouldProcess(session, object)) {
					onMessage(object);
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "consumer handleDelivery", e);
		}
	}

	private boolean shouldProcess(final XSession session, Object object) {
		boolean doitAnyway = true;
		final Integer sessionId = parseMessageSessionId();
		// Because sessionId is always null here, this condition is always false and the draft
		// filter below never runs.
		if (sessionId != null && sessionId.equals(session.getId()) && object instanceof DataObjectUpdatedNotification) {
			// Avec les messages envoyes directement a l'autre session, on ne fera aucune MaJ si le message
			// porte sur un de nos broullons d'objets...
			DataObjectUpdatedNotification don = (DataObjectUpdatedNotification) object;
			if (don.getObject() instanceof DataObject) {
				DataObject dto = (DataObject) ((DataObjectUpdatedNotification) object).getObject();
				doitAnyway = !XEncounterModificationRequest.class.getName().equals(dto.getClazz());
			} else if (don.getObject() instanceof XReservedAppointment) {
				doitAnyway = false;
			}
		}
		return doitAnyway;
	}

	// MQTT messages carry no session id
	private Integer parseMessageSessionId() {
		Integer sessionId = null;
		return sessionId;
	}

	/*
	 * Cette méthode ne fait que traiter le message initial reçu dans la queue avant d'appeler l'implèmentation finale.
	 */
	private void onMessage(Object object) {
		try {
			// A single Notification and a Notification[] batch go to separate process overloads.
			// Anything else, including a null deserialisation result, is only logged.
			if (object instanceof Notification) {
				Notification notification = (Notification) object;
				consumer.process(notification);
			} else if (object instanceof Notification[]) {
				Notification[] notifications = (Notification[]) object;
				consumer.process(notifications);
			} else {
				logger.log(Level.SEVERE, new StringBuilder("Unsupported message object received ").append(object).toString());
			}
		} catch (Exception e) {
			String smessage;
			try {
				// If toString throws, the second exception's message replaces the message text, so
				// the log still records the original failure.
				smessage = String.valueOf(object);
			} catch (Exception e2) {
				smessage = e2.getMessage();
			}
			logger.log(Level.SEVERE,
					new StringBuilder("Unexpected exception for message ")
							.append(smessage)
							.toString(),
					e
			);
		}
	}

}
