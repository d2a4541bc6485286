/*
 * Declares the client-wide shared state: the current XSession with its user and person ids, right
 * and role checks, per-session key/value storage, and connection details for the main server,
 * several separate services and a message queue. It also gives access to the notification consumer
 * and registers GlobalInstancesListener objects. Lifecycle calls cover app readiness, session
 * replacement and update, logout and disposal. The interface itself states no required order
 * between these calls, and no rule on which of them notify the registered listeners.
 */
package ca.ralvivio.ofys.data.dataaccess.util;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfo;
import ca.ralvivio.ofys.data.dataaccess.IMessageQueueConnectionInfo;
import ca.ralvivio.ofys.data.dataaccess.util.notification.IConsumer;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserRole;

import java.util.Locale;

public interface IGlobalInstances {

  // Return if tests run true else otherwise false
  public boolean isTesting();

  public boolean isDashboardVisible();

  public void setLocale(Locale locale);

  public void addGlobalInstancesListener(GlobalInstancesListener listener);

  public void removeGlobalInstancesListener(GlobalInstancesListener listener);

  public IConsumer getNotificationSystem();

  public Integer getSessionPerson();

  public Integer getSessionIdUser();

  public XSession getSession();

  public boolean isQCClient();

  public boolean isNBClient();

  /**
   * Values are stored and read by string key; the caller passes the fallback value with each read.
   */
  public Object getLocalSessionValue(String key, Object defaultValue);

  public void setLocalSessionValue(String key, Object value);

  public boolean hasRight(XRight right);

  /**
   * Varargs, so a caller can pass any number of roles in one call, including none.
   */
  public boolean hasOneOfRoles(XUserRole... roles);

  /**
   * Declared to throw any Exception, so every caller must handle a failed session switch.
   */
  public void setSession(XSession session) throws Exception;

  public void actualiseFormatDate();

  /**
   * return value of the local copy of the patient
   * 
   * @return value
   */
  public Integer getPatientCopy();

  public void setPatientCopy(Integer patientCopy);

  public IConnectionInfo getConnectionInfo();

  public IConnectionInfo getSofiapayConnectionInfo();

  public IConnectionInfo getSqlDirectoryConnectionInfo();

  public IConnectionInfo getAutologConnectionInfo();

  public IConnectionInfo getDxConnectionInfo();

  public IConnectionInfo getRxDrugRefConnectionInfo();

  public IConnectionInfo getTemplateConnectionInfo();

  public IConnectionInfo getKeysetConnectionInfo();

  public IConnectionInfo getRxVigilanceConnectionInfo();

  public IMessageQueueConnectionInfo getMessageQueueConnectionInfo();

  public boolean isLoggingOut();

  public void logout();

  public void appReady();

  public boolean canConnectToServer();

  public boolean inDebugMode();

  public void setDebugMode(boolean val);

  public void dispose();

  public boolean isAutologEnabled();

  public boolean isAppReady();

  /**
   * Like setSession, this can throw a checked Exception that callers must catch or declare.
   */
  public void updateSession(XSession session) throws Exception;

}
