/*
 * Receives from an IConsumer: data-object updates, every other notification, and a forced refresh
 * with no payload.
 */
package ca.ralvivio.ofys.data.dataaccess.util.notification;

import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.Notification;

public interface IConsumerListener {
  public void handleOther(Notification notification);

  public void handle(DataObjectUpdatedNotification notification);

  public void forceRefresh();
}
