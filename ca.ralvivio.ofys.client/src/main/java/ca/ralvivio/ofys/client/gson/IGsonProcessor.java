/*
 * Contract for a replaceable JSON processor: callers read and write JSON through it, can alter its
 * Gson configuration through a builder callback, and release it with dispose.
 */
package ca.ralvivio.ofys.client.gson;

import ca.ralvivio.ofys.util.json.IJsonReader;
import ca.ralvivio.ofys.util.json.IJsonWriter;
import ca.ralvivio.util1.ClosureA;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

public interface IGsonProcessor extends IJsonReader, IJsonWriter {

	/**
	 * 
	 * @param modifier
	 * to apply modifier on the internal gson 
	 */
	void modifyGson(ClosureA<GsonBuilder> modifier);

	<T> T fromJson(CharSequence json, Class<T> classOfT);

	<T> T fromJson(JsonElement json, Class<T> classOfT);

	String toJson(Object src);

	void dispose();
	
}
