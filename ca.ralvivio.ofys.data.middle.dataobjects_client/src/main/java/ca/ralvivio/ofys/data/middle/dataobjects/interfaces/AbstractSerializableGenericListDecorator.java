/*
 * Adds Java serialization to the list decorator. The base classes are not Serializable, so their
 * field would not be written by default, and this class writes and reads it by hand. On
 * deserialization the base's no-argument constructor runs and leaves the field null until
 * readObject fills it.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * Serializable list decorator: the wrapped list is written after the subclass's default fields and
 * read back in the same order.
 *
 * @param <E> : The element type of the list
 */
public abstract class AbstractSerializableGenericListDecorator<E> extends AbstractGenericListDecorator<E> implements Serializable {
	private static final long serialVersionUID = 1L;

	protected AbstractSerializableGenericListDecorator(List<E> list) {
		super(list);
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// Must stay after defaultWriteObject, in the same order that readObject reads.
		out.writeObject(collection);
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Replaces the null left by the base's no-argument constructor.
		collection = (Collection<E>) in.readObject();
	}
}
