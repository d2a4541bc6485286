/*
 * JAX-RS reader that claims any byte[] target whatever its media type and returns the whole
 * response body in memory.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;

/**
 * Reads a response body as raw bytes (byte[].class), whatever its media type.
 */
public class ByteAResponseReader implements MessageBodyReader<byte[]> {
    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Only the target type is checked; annotations and media type are ignored, so JSON or
        // binary bodies alike come back as raw bytes.
        return type == byte[].class;
    }

    @Override
    public byte[] readFrom(Class<byte[]> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws IOException, WebApplicationException {
        // Reads until end of stream, holding the whole body in memory, and leaves the stream open.
        return entityStream.readAllBytes();
    }
}
