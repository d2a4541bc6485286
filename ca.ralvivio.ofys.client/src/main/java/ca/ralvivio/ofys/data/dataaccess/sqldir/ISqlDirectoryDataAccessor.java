package ca.ralvivio.ofys.data.dataaccess.sqldir;

import java.util.List;

public interface ISqlDirectoryDataAccessor {
  /**
   * Lists SqlDirectoryData filtered by directory ids, tab id and active flag. The filters are
   * boxed types, so callers may pass null, and the implementation decides what a null filter
   * means.
   */
  public List<SqlDirectoryData> list(List<Integer> sqlDirectoryIds, Integer tabId, Boolean activeField,
      String[] requestedFields);

  /**
   * Return a SqlDirectoryData by its id
   * 
   * @param id The id of the expected SqlDirectoryData
   * @return SqlDirectoryData The expected SqlDirectoryData
   */
  public SqlDirectoryData get(int id, String[] requestedFields);

  /**
   * Create a new SqlDirectoryData
   */
  public int create(SqlDirectoryData sqlDirectoryData);

  /**
   * Update a SqlDirectoryData by its id with the given new informations
   * 
   * @param id               Id of the SqlDirectoryData to be updated
   * @param sqlDirectoryData SqlDirectoryData representing the new informations to be updated
   * @param forcedSave       If true forces the save
   */
  public int update(int id, SqlDirectoryData sqlDirectoryData, boolean forcedSave);

  /**
   * Delete a SqlDirectoryData by its id
   * 
   * @param id Id of the SqlDirectoryData to be deleted
   */
  public int delete(int id);
}
