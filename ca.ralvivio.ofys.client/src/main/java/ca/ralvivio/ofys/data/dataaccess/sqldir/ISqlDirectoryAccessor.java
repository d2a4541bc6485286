package ca.ralvivio.ofys.data.dataaccess.sqldir;

import java.util.List;

/**
 * Basic list, get, create, update and delete operations for SqlDirectory. The write operations
 * return an int whose meaning is left to the implementation.
 */
public interface ISqlDirectoryAccessor {
  /**
   * Returns a list of SqlDirectories
   * 
   * @return List<SqlDirectory> List of SqlDirectories
   */
  public List<SqlDirectory> list(String[] requestedFields);

  /**
   * Return a SqlDirectory by its id
   * 
   * @param id The id of the expected SqlDirectory
   * @return SqlDirectory The expected SqlDirectory
   */
  public SqlDirectory get(int id, String[] requestedFields);

  /**
   * Create a new SqlDirectory
   */
  public int create(SqlDirectory sqlDirectory);

  /**
   * Update a SqlDirectory by its id with the given new informations
   * 
   * @param id           Id of the SqlDirectory to be updated
   * @param sqlDirectory SqlDirectory representing the new informations to be updated
   */
  public int update(int id, SqlDirectory sqlDirectory);

  /**
   * Delete a SqlDirectory by its id
   * 
   * @param id Id of the SqlDirectory to be deleted
   */
  public int delete(int id);
}
