package ca.ralvivio.ofys.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.UnsupportedOptionsException;

/**
 * Converts objects to bytes and back: Kryo for serialize and deserialize, LZMA only on request,
 * and Java serialization for clone. Errors are logged, never thrown; callers get null or an empty
 * array instead.
 */
public class LZMAClientSerialiser {
    private static final Logger logger = Logger.getLogger(LZMAClientSerialiser.class.getName());

    private final static LZMA2Options options = new LZMA2Options();
    private final static ClientKryoSerializer kryoComp = new ClientKryoSerializer(true);
    private final static ClientKryoSerializer kryo = new ClientKryoSerializer(false);

    static {
        try {
            options.setLc(4);
            options.setPreset(1);
        } catch (final UnsupportedOptionsException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Deep copy with serialisation
     *
     * @param t - object to be cloned
     * @return a copy of the object
     */
    @SuppressWarnings("unchecked")
    public static <T> T clone(final T t) {
        // Uses Java serialization, not Kryo, so the whole object graph must be Serializable.
        // Returns null on any failure, the same as for a null argument.
        if (t == null) {
            return null;
        }
        T copy = null;
        try {
            final ByteArrayOutputStream fos = new ByteArrayOutputStream();
            final ObjectOutputStream out = new ObjectOutputStream(fos);
            out.writeObject(t);
            final byte[] bytes = fos.toByteArray();
            out.close();
            fos.close();
            final ByteArrayInputStream fis = new ByteArrayInputStream(bytes);
            final ObjectInputStream in = new ObjectInputStream(fis);
            copy = (T) in.readObject();
        } catch (final Exception ex) {
            LZMAClientSerialiser.logger.log(Level.SEVERE, "Failed to serialize-clone object " + t, ex);
        }
        return copy;
    }

    /**
     * Serialize without compression. Use #deserialize(byte[], boolean) to read it
     *
     * @param object - object to serialize
     * @return Serialized object
     */
    public static byte[] serialize(final Object object) {
        return serialize(object, false);
    }

    /**
     * The flag only picks the encoder; the reader must pick the matching decoder, or use
     * deserialize(byte[]) to detect it.
     */
    public static byte[] serialize(final Object object, final boolean compress) {
        if (compress) {
            return serializeLzma(object);
        }
        return serializePlain(object);
    }

    /**
     * Serialize without compression. Use #deserialize(byte[], boolean) to read it
     *
     * @param object - object to serialize
     * @return Serialized object
     */
    private static byte[] serializePlain(final Object object) {
        // A failed write yields an empty array rather than null.
        byte[] bytes = new byte[0];
        try {
            bytes = kryo.write(object, null);
        } catch (final Exception e) {
            logger.log(Level.SEVERE, "LZMAClientSerializer serializePlain " + (object == null ? "object est null" : object.getClass().toString()), e);
        }
        return bytes;
    }

    /**
     * Serialize without compression using Java serialization, then close the stream
     *
     * @param object - object to serialize
     * @param fos    - stream to write to
     */
    private static void serializePlain(final Object object, final OutputStream fos) {
        // Always closes the caller's stream, on success or failure.
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(fos);
            out.writeObject(object);
            out.close();
            fos.close();
        } catch (final Exception ex) {
            logger.log(Level.SEVERE, "serializePlain non kryo " + (object == null ? "object est null" : object.getClass().toString()), ex);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (final IOException e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (final IOException e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    /**
     * Serialize with LZMA compression. Use #deserialize(byte[], boolean) to read it
     *
     * @param object - object to serialize
     * @return Compressed serialized object
     */
    public static byte[] serializeLzma(final Object object) {
        // A failed write yields an empty array rather than null.
        byte[] bytes = new byte[0];
        try {
            bytes = kryoComp.write(object, options);
        } catch (final Exception e) {
            logger.log(Level.SEVERE, "LZMAClientSerializer serializeLzma " + (object == null ? "object est null" : object.getClass().toString()), e);
        }
        return bytes;
    }

    /**
     * Deserialize from a byte array. This method will try to guess if it was compressed
     *
     * @param object - byte array to deserialize
     * @return The deserialize object
     */
    public static Object deserialize(final byte[] object) {
        if (object == null) {
            return null;
        }
        // An XZ stream starts with one non-ASCII byte followed by "7zXZ", so bytes 1 to 4 are
        // compared and byte 0 is skipped. Input shorter than 5 bytes leaves trailing zeros in p,
        // so it can never match and goes to the plain decoder; a 3-byte array copies only bytes 1
        // and 2.
        final byte[] p = new byte[4];
        for (int i = 1; i < 5 && i < object.length; i++) {
            p[i - 1] = object[i];
        }
        final String magic = new String(p);
        return deserialize(object, "7zXZ".equals(magic));
    }

    /**
     * Deserialize from a byte array.
     *
     * @param object           - byte array to deserialize
     * @param wasCompressed    - Was using LZMA to compress
     * @return The deserialize object
     */
    public static Object deserialize(final byte[] object, final boolean wasCompressed) {
        // The flag must match how the bytes were written; the wrong decoder makes the call log an
        // error and return null.
        if (wasCompressed) {
            return deserializeLzma(object);
        }
        return deserializePlain(object);
    }

    /**
     * Deserialize plain byte array
     *
     * @param object - The serialized object
     * @return The deserialized object
     */
    public static Object deserializePlain(final byte[] object) {
        if (object == null) {
            return null;
        }
        try {
            return LZMAClientSerialiser.deserializePlain(new ByteArrayInputStream(object));
        } catch (final Exception e) {
            logger.log(Level.SEVERE, "LZMAClientSerializer deserializePlain " + (object == null ? "object est null" : object.getClass().toString()), e);
        }
        return null;
    }

    /**
     * Deserialize plain InputStream
     *
     * @param fis - The InputStream
     * @return The deserialized object
     */
    public static Object deserializePlain(final InputStream fis) {
        // Closes the given stream after reading, even when the read fails.
        Object ret = null;
        if (fis != null) {
            ObjectInputStream in = null;
            try {
                ret = kryo.read(fis);
            } catch (final Exception ex) {
                logger.log(Level.SEVERE, "LZMAClientSerializer deserializePlain ", ex);
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (final IOException e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (final IOException e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }
        return ret;
    }

    /**
     * Deserialize an LZMA compressed byte array
     *
     * @param object - The compressed bytes
     * @return The deserialized object
     */
    private static Object deserializeLzma(final byte[] object) {
        // Returns null for null input or any decode failure.
        Object ret = null;
        if (object != null) {
            ByteArrayInputStream fis = null;
            try {
                fis = new ByteArrayInputStream(object);
                ret = kryoComp.read(fis);
            } catch (final Exception ex) {
                logger.log(Level.SEVERE, "LZMAClientSerializer deserializeLzma " + (object == null ? "object est null" : object.getClass().toString()), ex);
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (final IOException e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }
        return ret;
    }

    /**
     * Deserialize from InputStream. Checks the XZ header to tell whether it was LZMA compressed
     *
     * @param fis - The InputStream
     * @return The deserialized object
     */
    public static Object deserialize(final InputStream fis) {
        // Needs a stream that supports mark and reset. Otherwise the reset fails and the call
        // returns null on the plain path, or only logs on the XZ path. The stream is always closed
        // before returning.
        Object ret = null;
        if (fis != null) {
            try {
                // The 5 header bytes are consumed here, so reset must rewind before either decoder
                // runs; the XZ decoder needs to read the full header again.
                fis.mark(Integer.MAX_VALUE);
                final byte[] p = new byte[5];
                // A short read leaves zeros in p, which fails the check and sends the stream to
                // the plain decoder.
                fis.read(p);
                final String pdf = new String(p).substring(1);
                if (!"7zXZ".equals(pdf)) {
                    fis.reset();
                    return LZMAClientSerialiser.deserializePlain(fis);
                }
            } catch (final IOException e1) {
                logger.log(Level.SEVERE, "Failed to deserialize InputStream", e1);
                return null;
            }
            try {
                fis.reset();
            } catch (final IOException e) {
                logger.log(Level.SEVERE, "Failed to reset InputStream", e);
            }
            try {
                ret = kryoComp.read(fis);
            } catch (final Exception ex) {
                logger.log(Level.SEVERE, "LZMAClientSerializer deserialize " + (fis == null ? "object est null" : fis.getClass().toString()), ex);
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (final IOException e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }
        return ret;
    }

}
