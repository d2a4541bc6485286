/*
 * Implements every GlobalInstancesListener callback as an empty method, so a subclass can override
 * just the callbacks it needs.
 */
package ca.ralvivio.ofys.data.dataaccess.util;

public class GlobalInstancesAdapter implements GlobalInstancesListener {

  @Override
  public void appReady() {
  }

  @Override
  public void sessionChanged() {
  }

  @Override
  public void logout() {
  }

  @Override
  public void preSessionChanged() {
  }

}
