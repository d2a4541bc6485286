package ca.ralvivio.ofys.client.gson;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.util1.ProviderR;

/**
 * Lazily serializes the wrapped data to JSON and caches the result.<br>
 */
public class GsonDelegate implements ProviderR<String> {
    private final Object data;
    private String json;

    public GsonDelegate(final Object data) {
        this.data = data;
    }

    /**
     * Serializes on the first call under the lock and returns the cached string afterwards, so
     * later changes to data are not reflected.
     */
    @Override
    public synchronized String get() {
        if (json == null)
            json = Application.get().getGsonProcessor().toJson(data);
        return json;
    }

}
