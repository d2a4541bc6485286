/*
 * Delivers a DataObjectUpdatedNotification raised in the same process to the IConsumer, without a
 * broker and without deserialisation. run checks for a global session, filters the notification
 * with shouldProcess, then calls consumer.process through onMessage. Any exception is logged
 * instead of thrown. Unlike the broker-based tasks, the filter applies to every notification, not
 * only to those whose sessionId header matches the current session.
 */
package ca.ralvivio.ofys.data.dataaccess.util.notification.rabbitmq;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.util.notification.IConsumer;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XReservedAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounterModificationRequest;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LocalConsumeTask implements IConsumeTask {

	private static final Logger logger = Logger.getLogger(LocalConsumeTask.class.getName());

	private IConsumer consumer;
	private DataObjectUpdatedNotification notification;

	public LocalConsumeTask(IConsumer consumer, DataObjectUpdatedNotification notification) {
		super();
		// Both arguments are checked eagerly, so a bad task fails when it is created rather than
		// later on the thread that runs it.
		if (consumer == null) {
			throw new NullPointerException("consumer");
		}
		this.consumer = consumer;
		if (notification == null) {
			throw new NullPointerException("notification");
		}
		this.notification = notification;
	}

	@Override
	public void run() {
		try {
			logger.info(new StringBuilder("-->localDelivery ").append(notification).toString());
			final XSession session = Application.get().getGlobalInstances().getSession();
			// When there is no session, the notification is dropped without any log beyond the
			// entry line.
			if (session != null && shouldProcess(session, notification)) {
				onMessage(notification);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "consumer handleDelivery", e);
		}
	}

	private boolean shouldProcess(final XSession session, DataObjectUpdatedNotification notification) {
		boolean doitAnyway = true;
		// Encounter modification requests and reserved appointments are not processed
		DataObjectUpdatedNotification don = notification;
		if (don.getObject() instanceof DataObject) {
			DataObject dto = (DataObject) notification.getObject();
			// An XEncounterModificationRequest DataObject or an XReservedAppointment is never
			// passed on. Any other object, null included, is passed on.
			doitAnyway = !XEncounterModificationRequest.class.getName().equals(dto.getClazz());
		} else if (don.getObject() instanceof XReservedAppointment) {
			doitAnyway = false;
		}
		return doitAnyway;
	}

	/*
	 * Cette méthode ne fait que traiter le message initial reçu dans la queue avant d'appeler l'implèmentation finale.
	 */
	private void onMessage(DataObjectUpdatedNotification object) {
		try {
			consumer.process(object);
		} catch (Exception e) {
			String smessage;
			try {
				// toString can itself throw. In that case its message stands in for the
				// notification text in the log.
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
