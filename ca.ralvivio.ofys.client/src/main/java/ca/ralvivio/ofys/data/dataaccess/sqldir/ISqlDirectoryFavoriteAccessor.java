/*
 * Lists a user's favorite SqlDirectory records and adds or removes a favorite by user and
 * directory id.
 */
package ca.ralvivio.ofys.data.dataaccess.sqldir;

import java.util.List;

public interface ISqlDirectoryFavoriteAccessor {
	public List<SqlDirectory> listSqlDirectory(Integer userId, String[] requestedFields);

	public void addAsFavorite(Integer userId, Integer sqlDirectoryId);

	public void removeAsFavorite(Integer userId, Integer sqlDirectoryId);
}
