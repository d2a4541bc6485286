/*
 * Scopes a key/value store to the current client. Each call looks up the client code from the
 * application's session and forwards it, with the key, to the application's keyset accessor. A
 * single shared instance is installed with setInstance and read with getInstance, which throws
 * IllegalStateException until one has been set.
 */
package ca.ralvivio.ofys.data.dataaccess.service.keyset;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XClient;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;

import java.util.Map;

public class KeysetAccessorClient {

    private static KeysetAccessorClient instance;

    public static KeysetAccessorClient getInstance() {
        if (instance == null) {
            throw new IllegalStateException("no KeysetAccessorClient instance has been configured");
        }
        return instance;
    }
    public static void setInstance(final KeysetAccessorClient newInstance) {
        KeysetAccessorClient.instance = newInstance;
    }

    /**
     * The code is read again on every call, so a change of session takes effect at once. With no
     * session or no client it falls back to "unknown", and all such calls share that one scope.
     */
    private String getClientCode() {
        final XSession session = Application.get().getGlobalInstances().getSession();
        if (session != null) {
            final XClient client = session.getClient();
            if (client != null) {
                return client.getClientCode();
            }
        }
        return "unknown";
    }

    public String get(final String key) {
        return Application.get().getDataAccessors().getKeysetAccessor().get(this.getClientCode(), key);
    }

    public void put(final String key, final String value) {
        Application.get().getDataAccessors().getKeysetAccessor().put(this.getClientCode(), key, value);
    }

    public void delete(final String key) {
        Application.get().getDataAccessors().getKeysetAccessor().delete(this.getClientCode(), key);
    }

    public Map<String, String> list(){
        return Application.get().getDataAccessors().getKeysetAccessor().list(this.getClientCode());
    }
}
