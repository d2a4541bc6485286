/*
 * Opens a single JDBC connection to an H2 database stored at a given path, encrypting the file
 * with AES when a file password is supplied. Subclasses run their SQL on the protected connection
 * for the whole life of the object. closeAndDelete ends that life by closing the connection and
 * then removing the database's data and trace files. closeAll is the shared helper that subclasses
 * use to release result sets, statements and connections without throwing.
 */
package ca.ralvivio.ofys.ui.library.h2cache;

import ca.ralvivio.util1.JoinList;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class for an h2 file system using an encrypted h2 database
 */
public abstract class AbstractEncryptedFileSystem {

  private static final Logger          logger             = Logger
                                                              .getLogger(AbstractEncryptedFileSystem.class
                                                                  .getName());

  /**
   * Files H2 writes beside the given path, derived from its name, e.g. "cache" gives "cache.mv.db"
   * and "cache.trace.db"; they are used only when the database is deleted.
   */
  private java.io.File mvdbFile;
  private java.io.File traceFile;

  /**
   * Opened once in the constructor and shared by every subclass query; closeAndDelete closes it,
   * and the object cannot be used afterwards.
   */
  protected final Connection              connection;


  public AbstractEncryptedFileSystem(
      File file,
      String filePassword)
      throws ClassNotFoundException,
      SQLException
  {
    mvdbFile = new java.io.File(file.getParent(), file.getName() + ".mv.db");
    traceFile = new java.io.File(file.getParent(), file.getName() + ".trace.db");

    // Loads the H2 driver so DriverManager can resolve jdbc:h2 URLs; throws ClassNotFoundException
    // when H2 is not on the classpath.
    Class.forName("org.h2.Driver");

    final String path = file.getAbsolutePath();
    String user = "ofys";
    String password = "ofys";

    // Settings are joined with ";" as H2 URL options, e.g.
    // "jdbc:h2:/abs/cache;CIPHER=AES;AUTO_RECONNECT=TRUE;CACHE_SIZE=50000;TRACE_LEVEL_FILE=0".
    final JoinList url = new JoinList(";", new Object[] { String.format("jdbc:h2:%s", path) });
    // With a null file password no CIPHER option is added and the database is opened unencrypted.
    if (filePassword != null) {
      url.add("CIPHER=AES");
    }
    url.add("AUTO_RECONNECT=TRUE");
    url.add("CACHE_SIZE=50000");
    url.add("TRACE_LEVEL_FILE=0"); // disabled

    // h2 expects the file password and the user password separated by a space
    final String pwd = new JoinList(" ", new Object[] { filePassword, password }).toString();
    connection = DriverManager.getConnection(url.toString(), user, pwd);
  }


  /**
   * The connection is closed before the files are deleted so the database is no longer in use when
   * its files are removed.
   */
  public void closeAndDelete()
  {
    closeAll(null, null, connection);
    delete(mvdbFile);
    delete(traceFile);
  }

  /**
   * A missing file is skipped, a file that cannot be deleted now is logged and scheduled for
   * deletion at JVM exit, and any exception is only logged.
   */
  private static void delete(File file)
  {
    try {
      if (file.exists()) {
        boolean del = file.delete();
        if (!del) {
          logger.log(Level.INFO, file + " not deleted");
          file.deleteOnExit();
        }
      }
    } catch (Exception e) {
      logger.log(Level.WARNING, "Failed to delete file " + file.getName());
    }
  }

  /**
   * Each resource is closed in its own try block so one failure does not stop the others; null
   * arguments are skipped, which lets callers pass null for the connection to keep the shared one
   * open.
   */
  protected static void closeAll(ResultSet rs, Statement ps, Connection connection) {
    try {
      if (rs != null)
        rs.close();
    } catch (Exception e) {
      logger.log(Level.WARNING, "Cannot close ResultSet", e);
    }
    try {
      if (ps != null)
        ps.close();
    } catch (Exception e) {
      logger.log(Level.WARNING, "Cannot close Statement", e);
    }
    try {
      if (connection != null)
        connection.close();
    } catch (SQLException e) {
      logger.log(Level.WARNING, "Cannot close Connection", e);
    }
  }


}
