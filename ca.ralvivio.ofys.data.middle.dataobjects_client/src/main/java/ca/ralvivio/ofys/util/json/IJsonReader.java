/*
 * Contract for turning JSON text into one object of a class, or into a typed list.
 */
package ca.ralvivio.ofys.util.json;

import com.google.common.reflect.TypeToken;

import java.util.List;

public interface IJsonReader {

    public <T> T fromJson(final CharSequence jsonString, Class<T> clazz);

    /**
     * A Guava TypeToken carries the list's element type, which a plain Class cannot express.
     */
    public <T> List<T> fromJsonList(final CharSequence jsonString, TypeToken<List<T>> type);

}
