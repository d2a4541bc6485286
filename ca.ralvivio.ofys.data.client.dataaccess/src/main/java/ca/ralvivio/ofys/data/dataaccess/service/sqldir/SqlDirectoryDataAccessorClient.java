/*
 * Client-side entry point for SQL directory data records, shaped like the SQL directory client.
 * Each method forwards to the application's SQL directory data accessor and returns its result
 * unchanged. The shared instance must be installed with setInstance before getInstance is used, or
 * getInstance throws IllegalStateException.
 */
package ca.ralvivio.ofys.data.dataaccess.service.sqldir;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.sqldir.SqlDirectoryData;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;

import java.util.List;

public class SqlDirectoryDataAccessorClient {

    private static SqlDirectoryDataAccessorClient instance;

    public static SqlDirectoryDataAccessorClient getInstance() {
        if (instance == null) {
            throw new IllegalStateException("no EFormDataAccessorClient instance has been configured");
        }
        return instance;
    }

    public static void setInstance(final SqlDirectoryDataAccessorClient newInstance) {
        SqlDirectoryDataAccessorClient.instance = newInstance;
    }

    /**
     * The author ids, anchor id and allVersions are boxed and passed through as given, nulls
     * included, so how an absent filter is read is left to the accessor.
     */
    public List<SqlDirectoryData> list(
        final XSession session,
        final List<Integer> idAuthors,
        final Integer idAnchor,
        final Boolean allVersions,
        final String... fields) {
        return Application.get().getDataAccessors().getSqlDirectoryDataAccessor().list(idAuthors, idAnchor, allVersions, fields);
    }

    public SqlDirectoryData get(final XSession session, final int id, final String... fields) {
        return Application.get().getDataAccessors().getSqlDirectoryDataAccessor().get(id, fields);
    }

    public int create(final XSession session, final SqlDirectoryData sdd) {
        return Application.get().getDataAccessors().getSqlDirectoryDataAccessor().create(sdd);
    }

    /**
     * historise is passed to the accessor's update alongside the id and the new record, and the
     * int returned is the accessor's own.
     */
    public int update(final XSession session, final int id, final SqlDirectoryData sdd, final boolean historise) {
        return Application.get().getDataAccessors().getSqlDirectoryDataAccessor().update(id, sdd, historise);
    }

    public int delete(final XSession session, final int id) {
        return Application.get().getDataAccessors().getSqlDirectoryDataAccessor().delete(id);
    }

}
