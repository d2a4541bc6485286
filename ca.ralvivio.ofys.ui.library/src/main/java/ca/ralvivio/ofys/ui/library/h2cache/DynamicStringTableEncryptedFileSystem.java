/*
 * Stores a sparse table of strings whose rows are keyed by an integer and whose columns are added
 * on demand as callers name new fields. Caller field names are normalised into H2 column names
 * wrapped in underscores, and an in-memory map translates those column names back to the caller's
 * names. Each new row gets the next value of a per-instance sequence, and iterate reads rows
 * ordered by that sequence to replay insertion order. put, getCallerFields and iterate are
 * synchronized and share the map and the sequence counter.
 */
package ca.ralvivio.ofys.ui.library.h2cache;

import ca.ralvivio.util1.ClosureA;
import ca.ralvivio.util1.StringUtils;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * File System that stores String to String table into a dynamic table in an h2 database entry. The field name can be anything. The Key value has to be <code>Integer</code>
 */
public class DynamicStringTableEncryptedFileSystem extends AbstractEncryptedFileSystem {

  private static final Logger logger                       = Logger
      .getLogger(DynamicStringTableEncryptedFileSystem.class.getName());


  /**
   * Maps H2 column names to caller field names; it holds KEY and SEQ plus only the columns added
   * through this instance.
   */
  private Map<String, String> h2FieldNameMapCallerFieldName = new HashMap<String, String>();

  /**
   * the order of insertion, used to iterate through the DB in insertion order
   */
  private int                 sequence                     = 0;

  public DynamicStringTableEncryptedFileSystem(
      File file,
      String filePassword)
      throws ClassNotFoundException,
      SQLException
  {
    super(file, filePassword);
    initDatabase();
  }

  /**
   * KEY is the row identity and SEQ is indexed because iterate orders by it; field columns are
   * added later by addField.
   */
  private void initDatabase() throws SQLException {
    Statement stmt = connection.createStatement();

    stmt.execute("CREATE TABLE IF NOT EXISTS BIGDATA (KEY INT PRIMARY KEY, SEQ INT);");

    stmt.close();

    stmt = connection.createStatement();
    stmt.execute("CREATE INDEX IF NOT EXISTS IDXSEQ ON BIGDATA(SEQ)");
    stmt.close();

    // Registering KEY and SEQ makes fieldExist treat them as existing columns, and getCallerFields
    // and iterate skip them.
    h2FieldNameMapCallerFieldName.put("KEY", "KEY");
    h2FieldNameMapCallerFieldName.put("SEQ", "SEQ");
  }

  /**
   * It's a map like put. If the key already exists the field value is modified
   * 
   * @throws SQLException
   */
  public synchronized void put(Integer key, String callerField, String value) throws SQLException {
    if (key == null) {
      throw new NullPointerException("key cant be null");
    }

    if (callerField == null) {
      throw new NullPointerException("field cant be null");
    }

    // Whitespace is removed and the result is wrapped in underscores; different caller names that
    // normalise to the same column share it, and the map keeps the first caller name seen.
    String field = computeH2FieldName(callerField);

    // The column is created before the row is written so the insert or update can name it.
    if (!fieldExist(field)) {
      addField(callerField, field);
    }

    try {
      // An existing key gets only this field changed and keeps its other fields; a new key gets a
      // new row whose other fields are NULL.
      if (exist(key)) {
        update(key, field, value);
      } else {
        insert(key, field, value);
      }
    } catch (Exception e) {
      // Errors from writing the row are logged here, while errors from creating a column propagate
      // to the caller as SQLException.
      logger.log(Level.SEVERE, "Failed to insert value for key " + key, e);
    }
  }

  private void insert(Integer key, String field, String value) {
    PreparedStatement ps = null;
    try {
      ps = connection
          .prepareStatement("insert into bigdata (key, seq, " + field + ") values (?, ?, ?);");
      ps.setInt(1, key);
      // Post-increment gives the first inserted row SEQ 0 and the next one 1; the counter starts
      // at 0 for each new instance.
      ps.setInt(2, sequence++);
      ps.setString(3, value);

      int rows = ps.executeUpdate();
      if (rows != 1) {
        throw new SQLException("no row affected by insert");
      }
    } catch (Exception e) {
      logger.log(Level.SEVERE, "Failed to insert value for key " + key, e);
    } finally {
      closeAll(null, ps, null);
    }
  }

  private void update(Integer key, String field, String value) {
    PreparedStatement ps = null;
    try {
      ps = connection
          .prepareStatement("update bigdata set " + field + " = ? where key = ?;");
      ps.setString(1, value);
      ps.setInt(2, key);

      int rows = ps.executeUpdate();
      // KEY is the primary key, so an update of one key should touch exactly one row.
      if (rows != 1) {
        throw new SQLException("no row or more than 1 row affected by update");
      }
    } catch (Exception e) {
      logger.log(Level.SEVERE, "Failed to update value for key " + key, e);
    } finally {
      closeAll(null, ps, null);
    }
  }

  /**
   * Not synchronized; returns false when the query fails, which makes put attempt an insert.
   */
  public boolean exist(Integer key) {
    if (key == null) {
      throw new NullPointerException("key cant be null");
    }

    PreparedStatement ps = null;
    ResultSet rs = null;
    boolean exist = false;
    try {
      ps = connection
          .prepareStatement("select key from bigdata where key = ?;");
      ps.setInt(1, key);
      rs = ps.executeQuery();
      exist = rs.next();
    } catch (Exception e) {
      logger.log(Level.SEVERE, "Failed to check exist value for key " + key, e);
    } finally {
      closeAll(rs, ps, null);
    }

    return exist;
  }

  /**
   * 
   * @return the fields as the caller sees them
   */
  public synchronized List<String> getCallerFields() {
    // The result follows HashMap iteration order, not the order in which fields were added.
    List<String> fields = new ArrayList<String>(h2FieldNameMapCallerFieldName.size());
    for (String field : h2FieldNameMapCallerFieldName.values()) {
      if (field.equals("SEQ") || field.equals("KEY")) {
        continue;
      }
      fields.add(field);
    }
    return fields;
  }

  /**
   * iterate through the db rows. The order of iteration is the same as insertion order.
   * 
   * @param entryConsumer
   */
  public synchronized void iterate(ClosureA<Map<String, String>> entryConsumer) {
    if (entryConsumer == null) {
      throw new NullPointerException("closure cant be null");
    }

    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      // Ordering by the indexed SEQ column replays insertion order; the fetch size of 100 is a
      // hint for how many rows to fetch at a time.
      ps = connection.prepareStatement("select * from bigdata order by seq;");
      ps.setFetchSize(100);

      rs = ps.executeQuery();
      ResultSetMetaData metaData = rs.getMetaData();
      int columnCount = metaData.getColumnCount();

      // A single map is cleared and reused for every row, so a consumer that keeps an entry must
      // copy it.
      Map<String, String> entry = new HashMap<String, String>(32);
      while (rs.next()) {
        entry.clear();

        for (int columnIndex = 1; columnIndex <= columnCount; ++columnIndex) {
          String columnName = metaData.getColumnName(columnIndex);
          if (columnName.equalsIgnoreCase("SEQ") || columnName.equalsIgnoreCase("KEY")) {
            continue;
          }

          String value = rs.getString(columnIndex);
          // Translates each H2 column back to the caller's field name; an SQL NULL becomes a null
          // value.
          entry.put(h2FieldNameMapCallerFieldName.get(columnName), value);
        }

        try {
          // An exception from the consumer is logged for that row and iteration continues with the
          // next row.
          entryConsumer.execute(entry);
        } catch (Exception ex) {
          logger.log(Level.SEVERE, "Error in closure execution while iterating " + entry, ex);
        }
      }
    } catch (Exception e) {
      logger.log(Level.SEVERE, "Error while iterating", e);
    } finally {
      closeAll(rs, ps, null);
    }

    return;
  }

  private boolean fieldExist(String field) {
    return h2FieldNameMapCallerFieldName.containsKey(field);
  }

  private String computeH2FieldName(String rawField) {
    String normalizedSpaceAndLowerCase = StringUtils.NormalizeToUppercase(rawField).trim();
    String p1 = normalizedSpaceAndLowerCase.replaceAll("\\s", "");
    p1 = StringUtils.toAlphanumeric(p1);
    return new StringBuilder("_").append(p1).append("_").toString();
  }

  private void addField(String callerField, String field) throws SQLException {
    // The mapping is recorded before ALTER TABLE runs, so it stays in the map even if the
    // statement throws.
    h2FieldNameMapCallerFieldName.put(field, callerField);

    Statement stmt = null;
    try {
      stmt = connection.createStatement();
      // New columns are VARCHAR, and rows that already exist get NULL in them.
      stmt.execute("ALTER TABLE BIGDATA ADD COLUMN " + field + " VARCHAR;");
      stmt.close();
    } finally {
      closeAll(null, stmt, null);
    }
  }

}
