/*
 * Kryo serializer that stores only the tag, version and modification status of an
 * EditableDataObject. write emits two fixed-width ints and one byte, and nothing else from the
 * object. read creates a fresh instance through a no-argument constructor resolved once when the
 * serializer is built, then sets those three fields from the same sequence.
 */
package ca.ralvivio.ofys.util.kryoserializers;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.util.MiscUtil;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EditableDataObjectSerializer<T extends EditableDataObject> extends Serializer<T> {
    private static final Logger logger = Logger.getLogger(EditableDataObjectSerializer.class.getName());

    /**
     * Public no-argument constructor of the concrete class, looked up once here so that read does
     * no reflective lookup per object.
     */
    private final Constructor<? extends EditableDataObject> _constructor;

    public EditableDataObjectSerializer(Class<? extends EditableDataObject> clazz) {
        try {
            _constructor = clazz.getConstructor();
        } catch (Exception e) {
            // A class without a public no-argument constructor fails here, when the serializer is
            // created, rather than during a read.
            throw new RuntimeException(e);
        }
    }

    @Override
    public T read(Kryo kryo, Input input, Class<? extends T> type) {
        // Tag then version, in the same order and fixed four-byte width that write uses.
        Integer tag = MiscUtil.toInt(input.readInt());
        Integer version = MiscUtil.toInt(input.readInt());
        T obj = null;
        try {
            obj = (T)_constructor.newInstance();
            obj.setTag(tag);
            obj.setVersion(version);
            // The status byte is widened to an Integer and mapped back through
            // ModificationStatus.from.
            obj.modificationStatus.plain_set(ModificationStatus.from(Integer.valueOf(input.readByte())));
            // Registering the new instance with Kryo lets later back-references to this object in
            // the same stream resolve to it.
            kryo.reference(obj);
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            // On a reflection failure the error is logged and read returns null.
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
        return obj;
    }

    @Override
    public void write(Kryo kryo, Output output, T item) {
        output.writeInt(MiscUtil.fromInt(item.getTag()));
        output.writeInt(MiscUtil.fromInt(item.getVersion()));
        output.writeByte(item.getModificationStatus().getValue());
    }
}
