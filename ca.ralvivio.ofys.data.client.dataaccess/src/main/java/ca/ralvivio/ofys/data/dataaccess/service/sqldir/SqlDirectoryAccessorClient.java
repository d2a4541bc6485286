/*
 * Client-side entry point for SQL directory records. Each method forwards its id, fields or record
 * to the application's SQL directory accessor and returns that accessor's result unchanged. One
 * shared instance is installed with setInstance and read with getInstance, which throws
 * IllegalStateException until setInstance has been called with a non-null value.
 */
package ca.ralvivio.ofys.data.dataaccess.service.sqldir;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.sqldir.SqlDirectory;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;

import java.util.List;

public class SqlDirectoryAccessorClient {

    private static SqlDirectoryAccessorClient instance;

    public static SqlDirectoryAccessorClient getInstance() {
        if (instance == null) {
            throw new IllegalStateException("no SqlDirectoryAccessorClient instance has been configured");
        }
        return instance;
    }

    public static void setInstance(final SqlDirectoryAccessorClient newInstance) {
        SqlDirectoryAccessorClient.instance = newInstance;
    }

    /**
     * The fields varargs pass through as given; with none, an empty array reaches the accessor,
     * and which fields come back is up to it.
     */
    public List<SqlDirectory> list(final XSession session, final String... fields) {
        return Application.get().getDataAccessors().getSqlDirectoryAccessor().list(fields);
    }

    public SqlDirectory get(final XSession session, final int id, final String... fields) {
        return Application.get().getDataAccessors().getSqlDirectoryAccessor().get(id, fields);
    }

    public int create(final XSession session, final SqlDirectory sd) {
        return Application.get().getDataAccessors().getSqlDirectoryAccessor().create(sd);
    }

    public int update(final XSession session, final int id, final SqlDirectory sd) {
        return Application.get().getDataAccessors().getSqlDirectoryAccessor().update(id, sd);
    }

    public int delete(final XSession session, final int id) {
        return Application.get().getDataAccessors().getSqlDirectoryAccessor().delete(id);
    }
}
