/*
 * Read view of an editable data-object list. It covers iteration, size, lookup by position,
 * equality or tag, the status filters, the dirty state and subList, and it declares no mutator.
 * IPatient returns its consents, identifiers, professional links and alerts through this type, so
 * callers of those getters get no add or remove methods through it.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

public interface IEditableDataObjectListReader<E extends IMinimalEditableDataObject> extends Iterable<E>{
	boolean contains(Object o);

	boolean containsByTag(E object);

	boolean containsAllByTag(Collection<E> c);

	boolean containsAll(Collection<?> c);

	boolean equals(Object o);

	E get(int index);

	List<E> getObject_NOT_WithStatus(EnumSet<ModificationStatus> modificationStatus);

	List<E> getObject_NOT_WithStatus(ModificationStatus modificationStatus);

	List<E> getObject_WithStatus(EnumSet<ModificationStatus> modificationStatus);

	List<E> getObject_WithStatus(ModificationStatus modificationStatus);

	int hashCode();

	int indexOf(Object o);

	int indexOfByTag(E object);

	boolean isDirty();

	boolean isEmpty();

	int lastIndexOf(Object o);

	int size();

	List<E> subList(int fromIndex, int toIndex);

	Object[] toArray();

	<T> T[] toArray(T[] a);

	public List<E> getNotDeleted();
}
