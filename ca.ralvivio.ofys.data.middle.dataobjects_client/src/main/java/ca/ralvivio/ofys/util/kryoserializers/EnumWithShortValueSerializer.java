/*
 * Kryo serializer for EnumWithValue types whose values fit in a short. write stores the value as
 * two bytes, using Short.MIN_VALUE as the null marker. read maps the short back through a static
 * from(Integer) method on the target type, looked up by reflection on each call. It is marked
 * immutable, so Kryo's copy shares the instance.
 */
package ca.ralvivio.ofys.util.kryoserializers;

import ca.ralvivio.ofys.util.EnumWithValue;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EnumWithShortValueSerializer<T extends EnumWithValue<?>> extends Serializer<T> {
    private static final Logger logger = Logger.getLogger(EnumWithShortValueSerializer.class.getName());

    {
        setImmutable(true);
    }

    @Override
    public T read(Kryo kryo, Input input, Class<? extends T> type) {
        short value = input.readShort();
        // Short.MIN_VALUE stands for null
        if (value == Short.MIN_VALUE) {
            return null;
        }
        Object result = null;
        try {
            // The target type must declare a public static from(Integer); it is invoked with a
            // null receiver because it is static.
            final Method method = type.getMethod("from", Integer.class);
            result = method.invoke(null, new Integer(value));
        } catch (NoSuchMethodException|SecurityException e) {
            // Any reflection failure is logged, and read returns null, the same result as the null
            // marker.
            logger.log(Level.SEVERE, e.getMessage(), e);
        } catch (IllegalAccessException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        } catch (InvocationTargetException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
        return (T)result;
    }

    @Override
    public void write(Kryo kryo, Output output, T item) {
        if (item == null) {
            output.writeShort(Short.MIN_VALUE);
        } else {
            // Values must lie in -32767..32767: -32768 reads back as null, and larger values wrap,
            // e.g. 40000 is written as -25536.
            output.writeShort((short)item.getValue());
        }
    }
}
