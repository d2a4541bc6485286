/*
 * Kryo serializer that stores a LocalDate as its day count from 1970 in a fixed four-byte int and
 * rebuilds it with LocalDate.fromDayFrom1970. It is marked immutable, so copies share the
 * instance.
 */
package ca.ralvivio.ofys.util.kryoserializers;

import ca.ralvivio.util1.date.LocalDate;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public class LocalDateSerializer extends Serializer<LocalDate> {
    {
        setImmutable(true);
    }

    @Override
    public LocalDate read(Kryo kryo, Input input, Class<? extends LocalDate> type) {
        // Fixed-width int, not Kryo's variable-length form, matching write.
        int dayFrom1970 = input.readInt();
        return LocalDate.fromDayFrom1970(dayFrom1970);
    }

    @Override
    public void write(Kryo kryo, Output output, LocalDate localDate) {
        int dayFrom1970 = localDate.dayFrom1970;
        output.writeInt(dayFrom1970);
    }
}
