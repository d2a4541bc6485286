/*
 * Manages a user's favourite SQL directories on the client. Listing, adding and removing go
 * straight to the application's favourite accessor with the user id and directory id. As with the
 * other accessor clients, setInstance must run before getInstance, which otherwise throws
 * IllegalStateException.
 */
package ca.ralvivio.ofys.data.dataaccess.service.sqldir;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.sqldir.SqlDirectory;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;

import java.util.List;

public class SqlDirectoryFavoriteAccessorClient {

    private static SqlDirectoryFavoriteAccessorClient instance;

    public static SqlDirectoryFavoriteAccessorClient getInstance() {
        if (instance == null) {
            throw new IllegalStateException("no SqlDirectoryFavoriteAccessorClient instance has been configured");
        }
        return instance;
    }

    public static void setInstance(final SqlDirectoryFavoriteAccessorClient newInstance) {
        SqlDirectoryFavoriteAccessorClient.instance = newInstance;
    }

    /**
     * Returns the accessor's list of SqlDirectory records marked as favourites for idUser, limited
     * to the requested fields.
     */
    public List<SqlDirectory> listSqlDirectory(final XSession session, final Integer idUser, final String... fields) {
        return Application.get().getDataAccessors().getSqlDirectoryFavoriteAccessor().listSqlDirectory(idUser, fields);
    }

    /**
     * The ids are boxed Integers passed on unchanged, nulls included.
     */
    public void addAsFavorite(final XSession session, final Integer idUser, final Integer idSqldir) {
        Application.get().getDataAccessors().getSqlDirectoryFavoriteAccessor().addAsFavorite(idUser, idSqldir);
    }

    public void removeAsFavorite(final XSession session, final Integer idUser, final Integer idSqldir) {
        Application.get().getDataAccessors().getSqlDirectoryFavoriteAccessor().removeAsFavorite(idUser, idSqldir);
    }

}
