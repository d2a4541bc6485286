/*
 * JAX-RS writer that turns any request map into a UTF-8 JSON object using the Gson it was built
 * with: each entry becomes one member, with byte arrays Base64-encoded, nulls written as JSON null
 * and all other values through Gson.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;

/**
 * Writes the request map of the accessors as a UTF-8 JSON object with the given Gson. A byte[]
 * value (BaseAccessor.serialize: Kryo bytes) is written as a Base64 string, like the hand-built
 * posts of ApssAccessor.submit and ProxyAccessor.post; every other value as Gson writes it.
 */
@SuppressWarnings("rawtypes")
public class MyMapRequestWriter implements MessageBodyWriter<Map> {
    private final Gson gson;

    public MyMapRequestWriter(Gson gson) {
        this.gson = gson;
    }

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Any Map implementation is accepted, HashMap and LinkedHashMap alike.
        return Map.class.isAssignableFrom(type);
    }

    @Override
    public long getSize(Map t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // -1 tells the runtime the length is not known before writing.
        return -1;
    }

    @Override
    public void writeTo(Map map, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException, WebApplicationException {
        final JsonObject json = new JsonObject();
        for (final Object o : map.entrySet()) {
            final Map.Entry entry = (Map.Entry) o;
            final Object value = entry.getValue();
            // Keys go through String.valueOf, so a non-string key becomes its toString and a null
            // key becomes "null"; when two keys give the same text, the later entry replaces the
            // earlier.
            final String key = String.valueOf(entry.getKey());
            if (value == null) {
                // Written as JsonNull; whether the member appears in the output follows the null
                // setting of the given Gson.
                json.add(key, JsonNull.INSTANCE);
            } else if (value instanceof byte[]) {
                // Standard Base64 with padding, so the bytes 1, 2, 3 become "AQID".
                json.add(key, new JsonPrimitive(Base64.getEncoder().encodeToString((byte[]) value)));
            } else {
                json.add(key, gson.toJsonTree(value));
            }
        }
        // UTF-8 is used whatever charset the media type names.
        final Writer writer = new OutputStreamWriter(entityStream, StandardCharsets.UTF_8);
        gson.toJson(json, writer);
        // Flushed and not closed, so the encoder's buffered bytes reach the entity stream while
        // the stream stays open.
        writer.flush();
    }
}
