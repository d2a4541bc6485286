/*
 * Builds pooled Kryo instances with the project's default serializers and turns one object into
 * bytes and back, optionally through XZ. write and read each borrow a Kryo from the pool for one
 * call and return it in finally, so no instance is shared between concurrent calls. newKryo is
 * public and static so the same configuration can be built outside the pool, and the pool calls it
 * whenever no instance is free. A reader must use the same compress flag as the writer, because
 * read expects an XZ stream exactly when compress is set.
 */
package ca.ralvivio.ofys.util;

import ca.ralvivio.dsq.signature.XmlSignature;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescriptionPrintFormat;
import ca.ralvivio.ofys.util.kryoserializers.EditableDataObjectListSerializer;
import ca.ralvivio.ofys.util.kryoserializers.EnumWithByteValueSerializer;
import ca.ralvivio.ofys.util.kryoserializers.EnumWithShortValueSerializer;
import ca.ralvivio.ofys.util.kryoserializers.LocalDateSerializer;
import ca.ralvivio.ofys.util.kryoserializers.LocaleSerializer;
import ca.ralvivio.ofys.util.kryoserializers.PartialDateSerializer;
import ca.ralvivio.ofys.util.kryoserializers.TimeZoneSerializer;
import ca.ralvivio.ofys.util.kryoserializers.XPrescriptionPrintFormatSerializer;
import ca.ralvivio.ofys.util.kryoserializers.XmlSignatureSerializer;
import ca.ralvivio.ofys.util.kryoserializers.XmlSignatureXSerializer;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.PartialDate;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.SerializerFactory;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.util.DefaultInstantiatorStrategy;
import com.esotericsoftware.kryo.util.Pool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.TimeZone;

import org.objenesis.strategy.StdInstantiatorStrategy;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.XZInputStream;
import org.tukaani.xz.XZOutputStream;

/**
 * Kryo configuration shared by client and server, and the Kryo (optionally XZ/LZMA2) encoding used
 * by LZMAClientSerialiser. Classes are written by name (no registration needed), references are
 * on, objects are built with their no-argument constructor or, without one, by Objenesis. The
 * serializers of util/kryoserializers are the default serializers of their types:
 * LocalDate, PartialDate, Locale, TimeZone, XPrescriptionPrintFormat, XmlSignature (and its
 * subclasses), EditableDataObjectList (the class itself, not its subclasses), and enums
 * implementing EnumWithValue with a static from(Integer): one byte when every value fits in a
 * byte, two bytes when every value fits in a short. Thread safe: Kryo instances come from a pool.
 */
public class ClientKryoSerializer {

    /**
     * Size given to the Kryo Input and Output buffers and initial capacity of the array that
     * collects compressed bytes.
     */
    private static final int BUFFER_SIZE = 4096;

    /** XZ buffers are reused across calls; the cache only keeps arrays of 1024 bytes or more. */
    private static final MyBasicArrayCache arrayCache = new MyBasicArrayCache();

    /**
     * Fixed at construction; write and read choose their path from it on every call.
     */
    private final boolean compress;

    /**
     * Thread-safe pool keeping at most 16 idle Kryo instances by strong reference. obtain builds a
     * new one through create when none is free, and an instance handed back while the pool is full
     * is dropped.
     */
    private final Pool<Kryo> pool = new Pool<Kryo>(true, false, 16) {
        @Override
        protected Kryo create() {
            return newKryo();
        }
    };

    /**
     * @param compress - true: write and read XZ (LZMA2) streams, false: plain Kryo bytes
     */
    public ClientKryoSerializer(final boolean compress) {
        this.compress = compress;
    }

    public static Kryo newKryo() {
        final Kryo kryo = new MyKryo();
        // Without registration every class is written by its name, so writer and reader need the
        // same classes available but no shared ids.
        kryo.setRegistrationRequired(false);
        kryo.setWarnUnregisteredClasses(false);
        // With references on, an object reached twice is written once and read back as the same
        // instance, which also lets cyclic graphs pass.
        kryo.setReferences(true);
        // Kryo first uses a no-argument constructor and otherwise falls back to Objenesis, which
        // builds the object without running any constructor, so constructor code and field
        // initialisers are skipped in that case.
        kryo.setInstantiatorStrategy(new DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));

        // The first matching default serializer wins, so specific types come before EnumWithValue.
        kryo.addDefaultSerializer(LocalDate.class, LocalDateSerializer.class);
        kryo.addDefaultSerializer(PartialDate.class, PartialDateSerializer.class);
        kryo.addDefaultSerializer(Locale.class, LocaleSerializer.class);
        kryo.addDefaultSerializer(TimeZone.class, TimeZoneSerializer.class);
        kryo.addDefaultSerializer(java.util.UUID.class, com.esotericsoftware.kryo.serializers.DefaultSerializers.UUIDSerializer.class);
        kryo.addDefaultSerializer(XPrescriptionPrintFormat.class, XPrescriptionPrintFormatSerializer.class);
        // The exact XmlSignature class gets XmlSignatureSerializer; any subclass gets
        // XmlSignatureXSerializer built for that subclass's own type.
        kryo.addDefaultSerializer(XmlSignature.class, new SerializerFactory.BaseSerializerFactory<Serializer<?>>() {
            @SuppressWarnings({ "unchecked", "rawtypes" })
            @Override
            public Serializer<?> newSerializer(final Kryo k, final Class type) {
                if (type == XmlSignature.class) {
                    return new XmlSignatureSerializer(type);
                }
                return new XmlSignatureXSerializer(type);
            }
        });
        kryo.addDefaultSerializer(EditableDataObjectList.class, new SerializerFactory.BaseSerializerFactory<Serializer<?>>() {
            @SuppressWarnings("rawtypes")
            @Override
            public Serializer<?> newSerializer(final Kryo k, final Class type) {
                return new EditableDataObjectListSerializer();
            }

            // The serializer always rebuilds an EditableDataObjectList; subclasses keep Kryo's
            // collection serializer.
            @SuppressWarnings("rawtypes")
            @Override
            public boolean isSupported(final Class type) {
                return type == EditableDataObjectList.class;
            }
        });
        // Kryo consults this factory only for types assignable to EnumWithValue, which makes the
        // cast in fitsIn hold. A type is taken only when it is an enum with a public from(Integer)
        // whose values all fit the short range; other enums keep Kryo's default enum handling.
        kryo.addDefaultSerializer(EnumWithValue.class, new SerializerFactory.BaseSerializerFactory<Serializer<?>>() {
            @SuppressWarnings("rawtypes")
            @Override
            public Serializer<?> newSerializer(final Kryo k, final Class type) {
                // Kryo reads the elements of an EnumSet with no type: they take the set's type.
                return fitsIn(type, Byte.MIN_VALUE, Byte.MAX_VALUE) ? new EnumWithByteValueSerializer() {
                    @Override
                    public EnumWithValue read(final Kryo k, final Input input, final Class t) {
                        // When Kryo passes no class, as for EnumSet elements, the enum type this
                        // serializer was built for is used instead.
                        return super.read(k, input, t == null ? type : t);
                    }
                } : new EnumWithShortValueSerializer() {
                    @Override
                    public EnumWithValue read(final Kryo k, final Input input, final Class t) {
                        return super.read(k, input, t == null ? type : t);
                    }
                };
            }

            @SuppressWarnings("rawtypes")
            @Override
            public boolean isSupported(final Class type) {
                if (!type.isEnum()) {
                    return false;
                }
                try {
                    // getMethod finds only public methods, so an enum whose from is not public is
                    // not supported.
                    type.getMethod("from", Integer.class);
                } catch (final NoSuchMethodException e) {
                    return false;
                }
                return fitsIn(type, Short.MIN_VALUE, Short.MAX_VALUE);
            }
        });
        return kryo;
    }

    /**
     * True when every constant's value lies strictly above min (min marks null in the stream) and
     * at most max.
     */
    private static boolean fitsIn(final Class<?> enumType, final int min, final int max) {
        // Example: values 1 to 127 pass the byte test. A value of -128 equals Byte.MIN_VALUE and
        // fails it, and so does 200, so both enums are written with two bytes, while both pass the
        // short test. An enum with no constants passes any range.
        for (final Object constant : enumType.getEnumConstants()) {
            final int value = ((EnumWithValue<?>) constant).getValue();
            if (value <= min || value > max) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the object with its class (writeClassAndObject). When this serializer compresses, the
     * bytes are an XZ stream made with the given options (LZMA2 defaults when null).
     */
    public byte[] write(final Object object, final LZMA2Options options) throws IOException {
        final Kryo kryo = pool.obtain();
        try {
            if (!compress) {
                final Output output = new MyOutput(BUFFER_SIZE, -1);
                // writeClassAndObject puts the class name before the object, so read needs no
                // expected type.
                kryo.writeClassAndObject(output, object);
                return output.toBytes();
            }
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream(BUFFER_SIZE);
            // A null options argument means a fresh LZMA2Options with its default preset.
            final XZOutputStream xz = new XZOutputStream(bytes, options == null ? new LZMA2Options() : options,
                    arrayCache);
            final Output output = new MyOutput(xz, BUFFER_SIZE);
            kryo.writeClassAndObject(output, object);
            // flush pushes Kryo's buffered bytes into the XZ stream; finishing before it would end
            // the stream without the last buffer.
            output.flush();
            // finish writes the end of the XZ stream. close then also closes the
            // ByteArrayOutputStream, which leaves its bytes readable.
            xz.finish();
            xz.close();
            return bytes.toByteArray();
        } finally {
            // Runs even when writing throws, so the pool never loses an instance.
            pool.free(kryo);
        }
    }

    /**
     * Reads one object written by write. The stream is not closed.
     */
    public Object read(final InputStream inputStream) throws IOException {
        final Kryo kryo = pool.obtain();
        try {
            // A memory limit of -1 leaves the XZ decoder without a limit; the arrays come from the
            // same cache that write uses.
            final InputStream in = compress ? new XZInputStream(inputStream, -1, arrayCache) : inputStream;
            // Input reads up to BUFFER_SIZE bytes ahead, so bytes that follow the object in the
            // stream may be consumed and no longer reach the caller.
            final Input input = new Input(in, BUFFER_SIZE);
            return kryo.readClassAndObject(input);
        } finally {
            pool.free(kryo);
        }
    }
}
