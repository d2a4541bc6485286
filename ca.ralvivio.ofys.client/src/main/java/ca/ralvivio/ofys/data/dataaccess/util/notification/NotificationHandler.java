/*
 * Callback for each processed notification; ShamConsumer logs an exception thrown here and goes on
 * with the remaining handlers.
 */
package ca.ralvivio.ofys.data.dataaccess.util.notification;

import ca.ralvivio.ofys.data.middle.dataobjects.notification.Notification;

/**
 * Receives every notification the consumer gets; registered with
 * IConsumer.addNotificationHandler.
 */
public interface NotificationHandler {
  public void handle(Notification notification);
}
