/*
 * Callbacks for application readiness, session change before and after, and logout.
 */
package ca.ralvivio.ofys.data.dataaccess.util;

public interface GlobalInstancesListener {
  public void appReady();

  public void sessionChanged();

  public void logout();

  public void preSessionChanged();
}
