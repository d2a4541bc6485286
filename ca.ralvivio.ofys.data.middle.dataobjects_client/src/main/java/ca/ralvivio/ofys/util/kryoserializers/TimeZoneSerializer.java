/*
 * Kryo serializer that writes a TimeZone as its ID string and reads it back with
 * TimeZone.getTimeZone. It is marked immutable, so copies share the instance.
 */
package ca.ralvivio.ofys.util.kryoserializers;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.TimeZone;

public class TimeZoneSerializer extends Serializer<TimeZone>{
    {
        setImmutable(true);
    }

    /**
     * Returns the JVM's default time zone and ignores the input and type.
     */
    public TimeZone create (Kryo kryo, Input input, Class<TimeZone> type) {
        return TimeZone.getDefault();
    }

    @Override
    public TimeZone read (Kryo kryo, Input input, Class<? extends TimeZone> type) {
        final String id = input.readString();
        // getTimeZone returns the GMT zone for an ID it cannot understand rather than failing.
        return TimeZone.getTimeZone(id);
    }

    @Override
    public void write (Kryo kryo, Output output, TimeZone timeZone) {
        output.writeString(timeZone.getID());
    }
}
