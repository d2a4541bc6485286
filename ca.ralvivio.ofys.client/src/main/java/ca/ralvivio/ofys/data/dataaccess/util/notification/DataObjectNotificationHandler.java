/*
 * Callback interface with one method that receives each data-object update notification after it
 * is registered with the consumer.
 */
package ca.ralvivio.ofys.data.dataaccess.util.notification;

import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;

/**
 * Receives the data-object updates the consumer gets; registered with
 * IConsumer.addDataObjectNotificationHandler.
 */
public interface DataObjectNotificationHandler {
  public void handle(DataObjectUpdatedNotification notification);
}
