/*
 * Kryo serializer for XmlSignature. write emits the token string, then the actor and the XML
 * signature text, each preceded by a presence byte (1 present, 0 absent). read consumes the same
 * sequence and calls a four-String constructor resolved once when the serializer is built. On
 * write, a failure while fetching the XML is logged and the XML is stored as absent. On read,
 * reflection failures are logged and yield null.
 */
package ca.ralvivio.ofys.util.kryoserializers;

import ca.ralvivio.dsq.signature.XmlSignature;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class XmlSignatureSerializer extends Serializer<XmlSignature> {
    private static final Logger logger = Logger.getLogger(XmlSignatureSerializer.class.getName());

    /**
     * Constructor taking four Strings. read passes token, null, actor and the XML in that order.
     */
    private final Constructor _constructor;

    public XmlSignatureSerializer(Class<XmlSignature> clazz) {
        try {
            _constructor = clazz.getConstructor(String.class, String.class, String.class, String.class);
        } catch (Exception e) {
            // A class without that public four-String constructor fails here, when the serializer
            // is created.
            throw new RuntimeException(e);
        }
    }

    @Override
    public XmlSignature read(Kryo kryo, Input input, Class<? extends XmlSignature> type) {
        XmlSignature obj = null;
        // The token has no presence byte because Kryo's writeString and readString carry null
        // themselves.
        String token = input.readString();

        // A flag byte of 1 means the value follows, 0 means null
        String actor = null;
        byte actorNull = input.readByte();
        // Any flag value other than 1 leaves the actor null.
        if (actorNull == 1) {
            actor = input.readString();
        }

        String xmlSign = null;
        byte xmlSignNull = input.readByte();
        if (xmlSignNull == 1) {
            xmlSign = input.readString();
        }


        try {
            // The second constructor argument is always null; it has no slot in the stream.
            obj = (XmlSignature)_constructor.newInstance(token, (String) null, actor, xmlSign);
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }

        return obj;
    }

    @Override
    public void write(Kryo kryo, Output output, XmlSignature sign) {
        output.writeString(sign.getToken());
        if (sign.getActor() == null) {
            output.writeByte(0);
        } else {
            output.writeByte(1);
            output.writeString(sign.getActor());
        }
        String xml = null;
        try {
            // Exceptions from getXmlSignature, including KryoException, are logged and leave xml
            // null. The record is still written with the absent flag, so readers stay aligned.
            xml = sign.getXmlSignature();
        } catch (KryoException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
        if (xml == null) {
            output.writeByte(0);
        } else {
            output.writeByte(1);
            output.writeString(xml);
        }
    }
}
