/*
 * A keyset client that never reaches the application's keyset accessor: get gives null, list gives
 * an empty map, and put and delete only log a warning and change nothing. It can be installed
 * through KeysetAccessorClient.setInstance like any other instance.
 */
package ca.ralvivio.ofys.data.dataaccess.service.keyset;

import java.util.Collections;
import java.util.Map;
import java.util.logging.Logger;

public class NullKeysetAccessorClient extends KeysetAccessorClient {

    private static final Logger logger = Logger.getLogger(NullKeysetAccessorClient.class.getName());

    @Override
    public String get(final String key) {
        return null;
    }

    @Override
    public void put(final String key, final String value) {
        logger.warning("put unsupported for NullKeysetAccessorClient");
    }

    @Override
    public void delete(final String key) {
        logger.warning("delete unsupported for NullKeysetAccessorClient");
    }

    @Override
    public Map<String, String> list() {
        return Collections.emptyMap();
    }
}
