/*
 * Gson serializer and deserializer that make a JsonAsMap travel as a bare JSON object: reading
 * turns the object into a Map<String, Object> and wraps it, and writing unwraps the map and
 * serializes only that.
 */
package ca.ralvivio.ofys.client.gson.impl;

import ca.ralvivio.ofys.client.web.core.JsonAsMap;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * A {@link JsonAsMap} is read from and written as a plain JSON object (its map), not as an object
 * with a "map" field. A JSON null reads as null.
 */
public class JsonAsMapTypeAdapter implements JsonDeserializer<JsonAsMap>, JsonSerializer<JsonAsMap> {

	/**
	 * The anonymous TypeToken subclass keeps the generic Map<String, Object> type at runtime, so
	 * the context uses map handling and not a raw type.
	 */
	private static final Type MAP_TYPE = new TypeToken<Map<String, Object>>() {
	}.getType();

	@Override
	public JsonAsMap deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
			throws JsonParseException {
		if (json == null || json.isJsonNull()) {
			return null;
		}
		// Nested values are read by Gson's default handling for Object, so inner objects become
		// maps, arrays become lists and numbers become Double.
		final Map<String, Object> map = context.deserialize(json, MAP_TYPE);
		return new JsonAsMap(map);
	}

	@Override
	public JsonElement serialize(final JsonAsMap src, final Type typeOfSrc, final JsonSerializationContext context) {
		// Only the map is written, so the output carries no wrapper field and reads back through
		// deserialize unchanged.
		return context.serialize(src.getMap(), MAP_TYPE);
	}
}
