/*
 * Declares the client's notification consumer. It processes incoming Notification objects one at a
 * time or as an array, publishes data-object updates and patient presence notifications, and keeps
 * routing-key registrations by professional, user, patient and eform ids. Received events reach
 * IConsumerListener objects and two kinds of registered handlers. Recent notifications are kept as
 * pairs of a Long and a Notification. Its lifecycle of start, stop, close, temporary close and
 * application shutdown is driven with an XSession where a session is needed, and it reports
 * enabled and active flags separately.
 */
package ca.ralvivio.ofys.data.dataaccess.util.notification;

import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.Notification;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.PresenceNotification;
import ca.ralvivio.util1.IPair;

import java.util.List;
import java.util.Set;

public interface IConsumer {
  public void process(Notification notification);

  public void process(Notification[] notifications);

  /**
   * Set and single-Integer overloads exist for both adding and removing professional ids.
   */
  public void addProfIdForApptNotification(Set<Integer> profIds);

  public void removeProfIdForApptNotification(Set<Integer> profIds);

  public void addProfIdForApptNotification(Integer value);

  public void removeProfIdForApptNotification(Integer value);

  public void addUserIdForChatAndTaskNotification(Set<Integer> userIds);

  public void addPatientEformRessRoutingKey(Integer value);

  public void removePatientEformRessRoutingKey(Integer value);

  public void addEformIdAnchorRoutingKey(Integer value);

  public void removeEformIdAnchorRoutingKey(Integer value);

  public void addPatientEncounterRoutingKey(Integer value);

  public void removePatientEncounterRoutingKey(Integer value);

  public void sendPatientEncounterPresenceNotificationForUserRoutingKey(PresenceNotification presenceNotification,
      Integer patientId);

  public void sendDataObjectUpdatedNotification(IDataObject obj);

  /**
   * Overload taking an explicit session; AbstractDashboardAccessorClient.save uses it with the
   * session it read at the start of the save.
   */
  public void sendDataObjectUpdatedNotification(IDataObject obj, XSession session);

  public void addListener(IConsumerListener listener);

  public void removeListener(IConsumerListener listener);

  public void addNotificationHandler(NotificationHandler notificationHandler);

  public void removeNotificationHandler(NotificationHandler notificationHandler);

  public void addDataObjectNotificationHandler(DataObjectNotificationHandler dataObjectNotificationHandler);

  public void removeDataObjectNotificationHandler(DataObjectNotificationHandler dataObjectNotificationHandler);

  public List<IPair<Long, Notification>> getLastNotifications();

  public boolean isEnabled();

  public boolean isActive();

  public void setEnabledFalse();

  /**
   * Takes the session to start with, as start and stop also do.
   */
  public void startIfNeeded(XSession session);

  public void start(XSession session);

  public void stop(XSession session);

  public void close();

  public void applicationShutdown();

  public void closeTemp();

  public boolean isSham();

  public void forceRefresh();
}
