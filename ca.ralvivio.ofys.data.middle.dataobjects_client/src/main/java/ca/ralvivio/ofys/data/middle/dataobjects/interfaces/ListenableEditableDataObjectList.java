/*
 * Wraps an editable list twice. A ListenableList around it performs the writes and fires change
 * events, and this decorator forwards the List calls to that ListenableList while sending the
 * editable-list queries straight to the original. Events from the ListenableList are fired again
 * with this object as source through the Relay, so listeners attach to this object. Both paths
 * reach the same underlying list, so reads agree, but only writes made through listenable are
 * heard. Serialization carries the ListenableList and the Relay, and readObject registers the
 * Relay again.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.ofys.mb.listener.object.IObjectListener;
import ca.ralvivio.ofys.mb.listener.object.ObjectListenerManager;
import ca.ralvivio.ofys.status.IStatus;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

/**
 * ListenableList for an IEditableDataObjectList: changes made through it fire a modified event
 * for itself and, with listenToChildren, changes of its Listenable items are relayed as its own.
 * The queries proper to editable lists go to the decorated list.
 */
public final class ListenableEditableDataObjectList<E extends IMinimalEditableDataObject> extends AbstractSerializableGenericListDecorator<E> implements IEditableDataObjectList<E>, Listenable, Cloneable {
	private static final long serialVersionUID = 1L;

	/**
	 * Public entry point, since the constructors are not public.
	 */
	public static <T extends IMinimalEditableDataObject> ListenableEditableDataObjectList<T> decorate(IEditableDataObjectList<T> list, boolean listenToChildren) {
		return new ListenableEditableDataObjectList<T>(list, listenToChildren);
	}

	/**
	 * The decorated list, handed back when listening is switched off.
	 */
	final IEditableDataObjectList<E> editableDataObjectList;

	/**
	 * Does the listening: changes go through it to the decorated list.
	 */
	private final ListenableList<E> listenable;

	/**
	 * Listeners are registered on this object, while listenable fires for itself: this relay,
	 * registered on listenable, fires the same change for this object. Held here because the
	 * manager keeps listeners weakly.
	 */
	private final IObjectListener<Object> relay = new Relay();

	private class Relay implements IObjectListener<Object>, Serializable {
		private static final long serialVersionUID = 1L;

		@Override
		public void objectModified(Object object) {
			// Fires with this decorator as source, whatever object listenable reported, so every
			// change reaches this object's listeners under one source.
			ObjectListenerManager.fireObjectModified(ListenableEditableDataObjectList.this);
		}
	}

	protected ListenableEditableDataObjectList(IEditableDataObjectList<E> list, boolean listenToChildren) {
		// The ListenableList wraps the same list that is kept as editableDataObjectList, so both
		// see the same items in the same order.
		this(list, new ListenableList<E>(list, listenToChildren));
	}

	private ListenableEditableDataObjectList(IEditableDataObjectList<E> list, ListenableList<E> listenable) {
		// The base decorator forwards to listenable, not to the raw list, so plain List calls on
		// this object fire events.
		super(listenable);
		this.editableDataObjectList = list;
		this.listenable = listenable;
		// The relay field initializer has already run at this point, since field initializers run
		// before the rest of the constructor body, so relay is not null.
		ObjectListenerManager.addListener(listenable, relay);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Deserialization does not run this constructor, so the registration is made again. By now
		// defaultReadObject has restored listenable and relay, and listenable is the same instance
		// the base class read back as its collection.
		ObjectListenerManager.addListener(listenable, relay);
	}

	@Override
	public boolean isListenerEnabled() {
		// The flag lives on listenable; this object keeps none of its own.
		return listenable.isListenerEnabled();
	}

	@Override
	public void setListenerEnabled(boolean enable) {
		listenable.setListenerEnabled(enable);
	}

	@Override
	public boolean removeByTag(E obj) {
		// The index comes from the decorated list and the removal goes through listenable so an
		// event fires. This is sound because both wrap the same list, so the index names the same
		// item.
		int index = editableDataObjectList.indexOfByTag(obj);
		if (index >= 0) {
			listenable.remove(index);
			return true;
		}
		return false;
	}

	@Override
	public boolean containsByTag(E obj) {
		// Read-only queries go straight to the decorated list; they change nothing, so no event is
		// needed.
		return editableDataObjectList.containsByTag(obj);
	}

	@Override
	public boolean containsAllByTag(Collection<E> c) {
		return editableDataObjectList.containsAllByTag(c);
	}

	@Override
	public IEditableDataObjectList<E> deepClone() {
		// The copy is made from the decorated list and is neither decorated nor listened to.
		return editableDataObjectList.deepClone();
	}

	@Override
	public IEditableDataObjectList<E> deepCloneSetIdNull() {
		return editableDataObjectList.deepCloneSetIdNull();
	}

	/**
	 * A clone of the decorated list, not decorated.
	 */
	@Override
	public Object clone() {
		return editableDataObjectList.clone();
	}

	@Override
	public List<E> getObject_NOT_WithStatus(EnumSet<ModificationStatus> modificationStatus) {
		return editableDataObjectList.getObject_NOT_WithStatus(modificationStatus);
	}

	@Override
	public List<E> getObject_NOT_WithStatus(ModificationStatus modificationStatus) {
		return editableDataObjectList.getObject_NOT_WithStatus(modificationStatus);
	}

	@Override
	public List<E> getObject_WithStatus(EnumSet<ModificationStatus> modificationStatus) {
		return editableDataObjectList.getObject_WithStatus(modificationStatus);
	}

	@Override
	public List<E> getObject_WithStatus(ModificationStatus modificationStatus) {
		return editableDataObjectList.getObject_WithStatus(modificationStatus);
	}

	@Override
	public List<E> getNotDeleted() {
		return editableDataObjectList.getNotDeleted();
	}

	@Override
	public int indexOfByTag(E object) {
		return editableDataObjectList.indexOfByTag(object);
	}

	@Override
	public boolean isDirty() {
		return editableDataObjectList.isDirty();
	}

	@Override
	public IStatus preValid() {
		return editableDataObjectList.preValid();
	}

	@Override
	public IStatus preValidQuestion() {
		return editableDataObjectList.preValidQuestion();
	}
}
