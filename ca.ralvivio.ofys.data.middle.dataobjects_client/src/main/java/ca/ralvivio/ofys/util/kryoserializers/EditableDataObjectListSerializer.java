/*
 * Kryo serializer for EditableDataObjectList. write emits an element count and then each element
 * with its class, and read builds a list of that size and reads back the same number of
 * class-tagged elements, so both methods must keep this order.
 */
package ca.ralvivio.ofys.util.kryoserializers;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public class EditableDataObjectListSerializer<T extends EditableDataObject> extends Serializer<EditableDataObjectList<T>> {

    @Override
    public EditableDataObjectList<T> read(Kryo kryo, Input input, Class<? extends EditableDataObjectList<T>> type) {
        // The count uses Kryo's variable-length form for non-negative ints, as in write; the true
        // flag must match on both sides.
        int cnt = input.readInt(true);
        EditableDataObjectList<T> result = new EditableDataObjectList<>(cnt);
        for (int i = 0; i < cnt; ++i) {
            // readClassAndObject reads the class tag first, so elements of different concrete
            // types come back as written.
            result.add((T)kryo.readClassAndObject(input));
        }
        return result;
    }

    @Override
    public void write(Kryo kryo, Output output, EditableDataObjectList<T> list) {
        // A null list is written as an empty one
        int cnt = list == null ? 0 : list.size();
        // A null list gets a count of 0, so read returns an empty list rather than null.
        output.writeInt(cnt, true);
        for (int i = 0; i < cnt; ++i) {
            kryo.writeClassAndObject(output, list.get(i));
        }

    }
}
