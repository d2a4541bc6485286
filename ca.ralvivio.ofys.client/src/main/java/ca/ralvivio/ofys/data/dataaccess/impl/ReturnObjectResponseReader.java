/*
 * Turns response bodies into ReturnObject instances by LZMA-decoding the stream with
 * LZMAClientSerialiser. Jersey asks isReadable first and calls readFrom only for types assignable
 * to ReturnObject.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.util.LZMAClientSerialiser;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;

public class ReturnObjectResponseReader implements MessageBodyReader<Object> {
    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return ReturnObject.class.isAssignableFrom(type);
    }

    @Override
    public ReturnObject readFrom(Class<Object> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws IOException, WebApplicationException {
    	// A decoding failure, or a decoded value that is not a ReturnObject, is printed and
    	// becomes a null result instead of an exception.
    	try {
    		Object ret = LZMAClientSerialiser.deserialize(entityStream);
    		return (ReturnObject) ret;
    	} catch (Exception e) {
    		e.printStackTrace();
    		return null;
    	}
    }
}
