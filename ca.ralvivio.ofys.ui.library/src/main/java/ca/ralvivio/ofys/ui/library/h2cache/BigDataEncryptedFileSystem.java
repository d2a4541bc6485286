/*
 * Provides a string-keyed store of values in a single H2 table, where each row holds the value as
 * a BLOB together with a text tag naming its kind. put turns a value into bytes plus a tag and
 * upserts the row; get reads the row back and rebuilds the object from the tag. exists,
 * putIfAbsent and remove work on the same table through the inherited connection. SQL failures are
 * logged rather than thrown, so get returns null and exists returns false when a query fails.
 */
package ca.ralvivio.ofys.ui.library.h2cache;

import ca.ralvivio.util1.ByteSerialiser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

public class BigDataEncryptedFileSystem extends AbstractEncryptedFileSystem {

  private static final Logger          logger             = Logger.getLogger(BigDataEncryptedFileSystem.class
                                                              .getName());

  public BigDataEncryptedFileSystem(
      File file, 
      String filePassword)
      throws ClassNotFoundException,
      SQLException
  {
    super(file, filePassword);
    initDatabase();
  }

  /**
   * IF NOT EXISTS keeps the entries already stored when an existing database file is reopened;
   * TYPE holds the tag that put writes and readObjectFromType reads.
   */
  protected void initDatabase() throws SQLException {
    Statement stmt = connection.createStatement();

    stmt.execute("CREATE TABLE IF NOT EXISTS BIGDATA (KEY VARCHAR PRIMARY KEY, VALUE BLOB, TYPE VARCHAR);");
  }

  /**
   * @return null if value doesn't exists
   */
  public Object get(String key) {
    // get, exists and put reject a null key with an exception, while remove returns false for it.
    if (key == null) {
      throw new NullPointerException("key cant be null");
    }

    Object ret = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      ps = connection
          .prepareStatement("select value, type from bigdata where key = ?;");
      ps.setString(1, key);
      rs = ps.executeQuery();
      if (rs.next()) {
        InputStream inputStream = rs.getBinaryStream(1);
        String type = rs.getString(2);

        // The BLOB stream is consumed here, while the result set is still open, before closeAll
        // runs in the finally block.
        ret = readObjectFromType(type, inputStream);

        if (rs.next()) {
          logger.log(Level.SEVERE, "More than 1 value (row) matching key " + key);
        }
      }

    } catch (Exception e) {
      // A failed query yields null, the same result as a missing key or a stored null.
      logger.log(Level.SEVERE, "Failed to get value for key " + key, e);
    } finally {
      closeAll(rs, ps, null);
    }

    return ret;
  }

  /**
   * Reverses the encoding chosen in put; the tag "null" matches no branch, and its stream is null
   * because JDBC returns null for an SQL NULL value, so a stored null reads back as null.
   */
  private Object readObjectFromType(String type, InputStream inputStream)
      throws Exception {
    if (type == null) {
      return null;
    }

    if (type.equals("file")) {
      // File paths are decoded with the platform default charset, matching the plain getBytes()
      // used in put; strings use UTF-8 in both directions.
      String absolute = IOUtils.toString(inputStream, Charset.defaultCharset());
      return new File(absolute);
    } else if (type.equals("string")) {
      return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
    } else if (type.equals("byte[]")) {
      return IOUtils.toByteArray(inputStream);
    } else if (type.equals("serializable")) {
      return ByteSerialiser.deserialize(inputStream);
    } 

    return inputStream;
  }


  /**
   * Writes only when exists finds no row; because exists returns false when its query fails, a
   * failed check also leads to a put.
   */
  public void putIfAbsent(String key, Object value) {
    if (!exists(key)) {
      put(key, value);
    }
  }

  public boolean exists(String key) {
    if (key == null) {
      throw new NullPointerException("key cant be null");
    }

    boolean exist = false;
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      // The constant 1 is selected only to test whether a row is present.
      ps = connection
          .prepareStatement("select 1, type from bigdata where key = ?;");
      ps.setString(1, key);
      rs = ps.executeQuery();
      if (rs.next()) {
        exist = true;
        if (rs.next()) {
          logger.log(Level.SEVERE, "More than 1 value (row) matching key " + key);
        }
      }
    } catch (Exception e) {
      logger.log(Level.SEVERE, "Failed to get value for key " + key, e);
    } finally {
      closeAll(rs, ps, null);
    }

    return exist;
  }

  public void put(String key, Object value) {
    if (key == null) {
      throw new NullPointerException("key cant be null");
    }

    InputStream ins = null;
    String type;
    // The order of checks matters: byte[], String and File are all Serializable, so they must be
    // tested before the Serializable branch, or they would be stored as Java-serialised objects.
    if (value == null) {
      ins = null;
      type = "null";
    } else if (value instanceof byte[]) {
      ins = new ByteArrayInputStream((byte[]) value);
      type = "byte[]";
    } else if (value instanceof String) {
      try {
        ins = new ByteArrayInputStream(((String) value).getBytes("utf-8"));
        type = "string";
      } catch (UnsupportedEncodingException e) {
        throw new RuntimeException(e);
      }
    } else if (value instanceof File) {
      ins = new ByteArrayInputStream(((File) value).getAbsolutePath().getBytes());
      type = "file";
    } else if (value instanceof Serializable) {
      ins = new ByteArrayInputStream(ByteSerialiser.serialize(value));
      type = "serializable";
    } else {
      // Values that are not Serializable throw an exception to the caller, unlike database errors,
      // which are only logged.
      throw new IllegalArgumentException("unsupported value type " + value.getClass().getName());
    }

    logger.log(Level.INFO, "add fs entry " + key + " of type " + type);

    PreparedStatement ps = null;
    try {
      ps = connection
          .prepareStatement("merge into bigdata values (?, ?, ?);");
      ps.setString(1, key);

      if (ins == null) {
        // A null value is stored as an SQL NULL BLOB with the tag "null".
        ps.setNull(2, Types.BLOB);
      } else {
        ps.setBinaryStream(2, ins);
      }

      ps.setString(3, type);

      int rows = ps.executeUpdate();
      // A merge of one key should affect exactly one row; any other count is raised here and then
      // logged by the catch below.
      if (rows != 1) {
        throw new SQLException("no row affected by insert");
      }
    } catch (Exception e) {
      logger.log(Level.SEVERE, "Failed to insert value for key " + key, e);
    } finally {
      closeAll(null, ps, null);
    }
  }

  /**
   * Returns true only when a row was deleted; a null key, a closed connection, an absent key or an
   * SQL error all give false.
   */
  public boolean remove(String key) {
    logger.log(Level.INFO, "remove fs entry " + key);
    if (key == null) {
      return false;
    }

    PreparedStatement ps = null;
    try {
      if (connection == null || connection.isClosed()) {
        return false;
      }

      ps = connection
          .prepareStatement("delete from bigdata where key = ?;");
      ps.setString(1, key);

      int rows = ps.executeUpdate();

      if (rows > 0) {
        return true;
      }
    } catch (Exception e) {
      logger.log(Level.INFO, "Failed to delete value for key " + key, e);
    } finally {
      closeAll(null, ps, null);
    }

    return false;
  }

  /**
   * Reports false once the connection is closed, for example after closeAndDelete, or when its
   * state cannot be read.
   */
  public boolean isAlive() {
    try {
      return connection != null && !connection.isClosed();
    } catch (SQLException e) {
      return false;
    }
  }

}
