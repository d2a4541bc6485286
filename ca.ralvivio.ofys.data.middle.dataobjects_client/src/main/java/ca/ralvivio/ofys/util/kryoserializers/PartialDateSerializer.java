/*
 * Kryo serializer for PartialDate that always writes four bytes: a short year, then a byte month
 * and a byte day, with MIN_VALUE in any slot whose part is null. read consumes the same layout. It
 * returns null when the year slot holds the marker; otherwise it passes day, month and year to
 * PartialDate.from in that order.
 */
package ca.ralvivio.ofys.util.kryoserializers;

import ca.ralvivio.util1.date.PartialDate;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public class PartialDateSerializer extends Serializer<PartialDate> {
    {
        setImmutable(true);
    }

    @Override
    public PartialDate read(Kryo kryo, Input input, Class<? extends PartialDate> type) {
        // All three slots are read even for a null date, so the stream stays aligned with write.
        Short year = input.readShort();
        Byte month = input.readByte();
        Byte day = input.readByte();

        // MIN_VALUE marks a missing part; a missing year means no date at all
        return year == Short.MIN_VALUE
            ? null
            : PartialDate.from(
                    day == Byte.MIN_VALUE ? null : Integer.valueOf(day)
                    , month == Byte.MIN_VALUE ? null : Integer.valueOf(month)
                    , Integer.valueOf(year));
    }

    @Override
    public void write(Kryo kryo, Output output, PartialDate date) {
        // With no year, the month and day are not stored even if set. All three slots get markers,
        // so the record stays four bytes long.
        if (date.getYear() != null) {
            output.writeShort(date.getYear().shortValue());
            if (date.getMonth() != null) {
                output.writeByte(date.getMonth().byteValue());
            } else {
                output.writeByte(Byte.MIN_VALUE);
            }
            if (date.getDay() != null) {
                output.writeByte(date.getDay().byteValue());
            } else {
                output.writeByte(Byte.MIN_VALUE);
            }
        } else {
            output.writeShort(Short.MIN_VALUE);
            output.writeByte(Byte.MIN_VALUE);
            output.writeByte(Byte.MIN_VALUE);
        }
    }
}
