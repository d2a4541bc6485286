/*
 * Adapts three optional closures to the IConsumerListener callbacks: handleOther, handle and
 * forceRefresh each run their own closure when one is set and do nothing otherwise. An exception
 * thrown by a closure is logged at SEVERE and swallowed, so it never propagates back to whatever
 * delivered the notification. The closures can be given at construction or set and replaced later
 * through the setters.
 */
package ca.ralvivio.ofys.data.dataaccess.util.notification;

import ca.ralvivio.ofys.client.util.ClosureAE;
import ca.ralvivio.ofys.client.util.ClosureE;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.Notification;
import ca.ralvivio.util1.StringUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ConsumerAdapter implements IConsumerListener {

  private static final Logger logger = Logger.getLogger(ConsumerAdapter.class.getName());

  /**
   * Any of these may be null; a null closure turns its callback into a no-op.
   */
  private ClosureAE<Notification> handleOtherMethod;
  private ClosureAE<DataObjectUpdatedNotification> handleMethod;
  private ClosureE forceRefreshMethod;

  public ConsumerAdapter() {
    // Leaves all three closures null, so every callback is a no-op until a setter fills one in.
    this(null, null, null);
  }

  public ConsumerAdapter(ClosureAE<Notification> handleOtherMethod,
      ClosureAE<DataObjectUpdatedNotification> handleMethod, ClosureE forceRefreshMethod) {
    this.handleOtherMethod = handleOtherMethod;
    this.handleMethod = handleMethod;
    this.forceRefreshMethod = forceRefreshMethod;
  }

  @Override
  public void handleOther(Notification notification) {
    // A null notification is dropped before the closure is reached, so the closure is never called
    // with null.
    if (handleOtherMethod != null && notification != null) {
      try {
        handleOtherMethod.execute(notification);
      } catch (Exception e) {
        // The failing notification goes into the log message so the entry shows which one the
        // closure choked on.
        logger.log(Level.SEVERE, "notification=" + StringUtils.safeToString(logger, notification), e);
      }
    }
  }

  @Override
  public void handle(DataObjectUpdatedNotification notification) {
    // Same guard as handleOther: both a closure and a non-null notification are required.
    if (handleMethod != null && notification != null) {
      try {
        handleMethod.execute(notification);
      } catch (Exception e) {
        logger.log(Level.SEVERE, "notification=" + StringUtils.safeToString(logger, notification), e);
      }
    }
  }

  @Override
  public void forceRefresh() {
    // There is no argument here, so only the presence of the closure decides whether anything
    // runs.
    if (forceRefreshMethod != null) {
      try {
        forceRefreshMethod.execute();
      } catch (Exception e) {
        logger.log(Level.SEVERE, "Error while forceRefresh", e);
      }
    }
  }

  public ClosureAE<Notification> getHandleOtherMethod() {
    return handleOtherMethod;
  }

  public void setHandleOtherMethod(ClosureAE<Notification> handleOtherMethod) {
    this.handleOtherMethod = handleOtherMethod;
  }

  public ClosureAE<DataObjectUpdatedNotification> getHandleMethod() {
    return handleMethod;
  }

  public void setHandleMethod(ClosureAE<DataObjectUpdatedNotification> handleMethod) {
    this.handleMethod = handleMethod;
  }

  public ClosureE getForceRefreshMethod() {
    return forceRefreshMethod;
  }

  public void setForceRefreshMethod(ClosureE forceRefreshMethod) {
    this.forceRefreshMethod = forceRefreshMethod;
  }

}
