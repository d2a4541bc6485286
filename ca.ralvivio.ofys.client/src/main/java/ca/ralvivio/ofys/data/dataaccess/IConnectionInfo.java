/*
 * Describes a server connection: a timeout in milliseconds, server URLs and address, and two
 * accessibility checks.
 */
package ca.ralvivio.ofys.data.dataaccess;

import java.net.URL;

public interface IConnectionInfo {
  int getTimeoutInMillis();

  URL getServerUrl();
  URL getServerUrlForAccessibilityTest();

  String getServerAddress();

  boolean isAccessible();
  boolean isAccessible2();
}
