/*
 * Checked exception for a failed server connection; it carries the IConnectionInfo that was used
 * and takes its message from Messages under a fixed key.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;

public class CannotConnectToServerException extends Exception {
  private static final long serialVersionUID = -492020861057255074L;
  private final IConnectionInfo connectionInfo;

  public CannotConnectToServerException(IConnectionInfo connectionInfo, Throwable err) {
    super(Messages.getString("IMPOSSIBLE_DACCEDER_AU_SERVEUR_DE_LOGICIELS_INFODATA"), err);
    this.connectionInfo = connectionInfo;
  }
  
  /**
   * Leaves the cause null.
   */
  public CannotConnectToServerException(IConnectionInfo connectionInfo) {
      this(connectionInfo, null);
  }

  public IConnectionInfo getConnectionInfo() {
    return connectionInfo;
  }
}
