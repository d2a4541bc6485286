/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.restful;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import com.google.gson.Gson;

/**
 * Jersey writer of a request body as JSON with Gson, for a JSON content type. Text, bytes, streams and
 * files are left to Jersey's own writers, so a hand-built JSON text is sent as it is.
 */
@Provider
public class RequestWriter implements MessageBodyWriter<Object> {
	private final Gson gson;

	public RequestWriter(final Gson gson) {
		this.gson = gson;
	}

	@Override
	public boolean isWriteable(final Class<?> type, final Type genericType, final Annotation[] annotations,
			final MediaType mediaType) {
		if (mediaType == null || !mediaType.getSubtype().toLowerCase().endsWith("json")) {
			return false;
		}
		return !(CharSequence.class.isAssignableFrom(type) || type == byte[].class || InputStream.class.isAssignableFrom(type)
				|| Reader.class.isAssignableFrom(type) || File.class.isAssignableFrom(type));
	}

	@Override
	public long getSize(final Object t, final Class<?> type, final Type genericType, final Annotation[] annotations,
			final MediaType mediaType) {
		return -1;
	}

	@Override
	public void writeTo(final Object t, final Class<?> type, final Type genericType, final Annotation[] annotations,
			final MediaType mediaType, final MultivaluedMap<String, Object> httpHeaders, final OutputStream entityStream)
			throws IOException, WebApplicationException {
		final Writer w = new OutputStreamWriter(entityStream, StandardCharsets.UTF_8);
		gson.toJson(t, t == null ? Object.class : t.getClass(), w);
		w.flush();
	}
}
