/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.restful;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.Provider;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Jersey reader of Response from JSON, with Gson. struct is read with the element class of the
 * ResponseType: a JSON array gives a List of it, anything else one instance.
 */
@Provider
@SuppressWarnings("rawtypes")
public class ResponseReader implements MessageBodyReader<Response> {
	private final Gson gson;

	public ResponseReader(final Gson gson) {
		this.gson = gson;
	}

	@Override
	public boolean isReadable(final Class<?> type, final Type genericType, final Annotation[] annotations,
			final MediaType mediaType) {
		return Response.class.isAssignableFrom(type);
	}

	@Override
	public Response readFrom(final Class<Response> type, final Type genericType, final Annotation[] annotations,
			final MediaType mediaType, final MultivaluedMap<String, String> httpHeaders, final InputStream entityStream)
			throws IOException, WebApplicationException {
		final JsonElement root = JsonParser.parseReader(new InputStreamReader(entityStream, StandardCharsets.UTF_8));
		final Response<Object> response = new Response<Object>();
		if (root == null || !root.isJsonObject()) {
			return response;
		}
		final JsonObject o = root.getAsJsonObject();
		response.errorIndicator = o.has("errorIndicator") && !o.get("errorIndicator").isJsonNull()
				&& o.get("errorIndicator").getAsBoolean();
		response.errorMessage = string(o, "errorMessage");
		response.html = string(o, "html");
		final JsonElement struct = o.get("struct");
		if (struct != null && !struct.isJsonNull()) {
			final Type element = elementType(genericType);
			if (struct.isJsonArray()) {
				final List<Object> list = new ArrayList<Object>();
				for (final JsonElement e : struct.getAsJsonArray()) {
					list.add(gson.fromJson(e, element));
				}
				response.struct = list;
			} else if (element == String.class && !struct.isJsonPrimitive()) {
				response.struct = struct.toString();
			} else {
				response.struct = gson.fromJson(struct, element);
			}
		}
		return response;
	}

	private static String string(final JsonObject o, final String name) {
		final JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/** The T of Response&lt;T&gt; (a List's element for Response&lt;List&lt;T&gt;&gt;), String when unknown. */
	private static Type elementType(final Type genericType) {
		Type t = genericType;
		if (t instanceof ParameterizedType) {
			t = ((ParameterizedType) t).getActualTypeArguments()[0];
			if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == List.class) {
				t = ((ParameterizedType) t).getActualTypeArguments()[0];
			}
			if (t instanceof Class || t instanceof ParameterizedType) {
				return t;
			}
		}
		return String.class;
	}
}
