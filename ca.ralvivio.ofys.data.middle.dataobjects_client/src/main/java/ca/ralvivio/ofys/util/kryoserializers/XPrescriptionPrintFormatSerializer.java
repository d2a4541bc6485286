/*
 * Kryo serializer that stores an XPrescriptionPrintFormat as its value in Kryo's variable-length
 * int form and rebuilds it with XPrescriptionPrintFormat.from. It is marked immutable, so copies
 * share the instance.
 */
package ca.ralvivio.ofys.util.kryoserializers;

import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescriptionPrintFormat;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public class XPrescriptionPrintFormatSerializer extends Serializer<XPrescriptionPrintFormat> {
    {
        setImmutable(true);
    }

    @Override
    public XPrescriptionPrintFormat read(Kryo kryo, Input input, Class<? extends XPrescriptionPrintFormat> type) {
        // The true flag selects the encoding tuned for non-negative numbers: values 0..127 take
        // one byte. It must match write.
        int value = input.readInt(true);
        return XPrescriptionPrintFormat.from(value);
    }

    @Override
    public void write(Kryo kryo, Output output, XPrescriptionPrintFormat format) {
        output.writeInt(format.getValue(), true);
    }
}
