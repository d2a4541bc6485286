/*
 * Base class for data objects that track whether, and how, they were modified, and that can listen
 * to changes in the objects and collections they hold. Each field is an inner Property registered
 * in the properties list. A change made through Property.set runs optional custom code, merges a
 * new status through ModificationStatusManager.modifyStatus, and fires meModified. While listening
 * is enabled, property values that are Listenable, lists or sets are wrapped in listenable
 * decorators and linked to childrenListener, so a child change reaches childModified and marks
 * this object STATUS_CHILDREN_UPDATED. Kryo reads and writes tag, version, version time and status
 * in a fixed order, and clone rebuilds those four properties on the copy.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.ofys.data.middle.dataobjects.ExcludeField;
import ca.ralvivio.ofys.mb.listener.object.IObjectListener;
import ca.ralvivio.ofys.mb.listener.object.ObjectListenerManager;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.StringUtils;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.commons.collections4.Closure;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

public abstract class EditableDataObject implements Listenable, IEditableDataObject {
	private final static Logger logger = Logger.getLogger(EditableDataObject.class.getName());
	private static final long serialVersionUID = -5403661189808128425L;

	/**
	 * Keeps iteration order and duplicates, and skips null objects and null ids; for example ids
	 * 4, null, 4 give [4, 4]. A null collection gives an empty list, not null.
	 */
	public static IntArrayList getIds(Collection<? extends IDataObject> dataObjects)
	{
		if (dataObjects == null)
			return new IntArrayList(0);

		IntArrayList ids = new IntArrayList(dataObjects.size());
		for (IDataObject dataObject : dataObjects) {
			if (dataObject != null && dataObject.getId() != null)
				ids.add(dataObject.getId());
		}
		return ids;
	}


	/**
	 * Linear scan that returns the first element whose id equals the given one, or null; elements
	 * with a null id never match.
	 */
	public static <T extends IDataObject> T findById(Collection<T> c, int id)
	{
		if (c == null)
			throw new IllegalArgumentException("collection is null");

		Integer idInt = Integer.valueOf(id);

		for (T t : c) {
			if (idInt.equals(t.getId()))
				return t;
		}
		return null;
	}


	/**
	 * Inner, not static, so each instance forwards to childModified of the object that created it;
	 * clone therefore builds a new one bound to the copy.
	 */
	public class MyChildrenListener implements IObjectListener<Object>, Serializable
	{
		private static final long serialVersionUID = 8960977581032704845L;

		@Override
		public void objectModified (Object object)
		{
			EditableDataObject.logger.entering(getClass().getName(), "objectModified");
			childModified(object);
		}


		@Override
		public String toString()
		{
			return EditableDataObject.this.getClass().getName() + ".MyChildrenListener";
		}

	}



	/**
	 * A Property represents a field.
	 * It is a property, because get() and set() methods allow to detect if an object is dirty and needs to be persisted (but see {@link ModificationStatusManager})
	 *
	 */
	public final class Property<T> implements Serializable, Cloneable
	{
		private static final long serialVersionUID = 4433322512711940069L;

		private T value;
		private String name;
		/**
		 * True compares old and new values by reference; false uses MiscUtil.areObjectsEquals.
		 */
		private boolean identityEquals;

		public Property()
		{
		}

		public Property(String name, T initialValue)
		{
			// Defaults to reference comparison, so replacing a String with a different String of
			// the same text counts as a change.
			this(name, initialValue, true);
		}

		public Property(String name, T initialValue, boolean identityEquals)
		{
			this.identityEquals = identityEquals;
			if (name == null) {
				throw new NullPointerException("name");
			}
			this.name = name;

			// Routing the initial value through setValue applies the owner's current listener
			// state to it; a null initial value under reference comparison is no change, so
			// nothing more runs.
			setValue(initialValue);
		}

		public T get() {
			return value;
		}

		/**
		 * Replaces the value directly, without touching the modification status or the child listeners.
		 */
		public void plain_set(T value)
		{
			// Used by read and by the tag, version and status setters, so changing those fields
			// never marks the object dirty.
			this.value = value;
		}

		/**
		 * Replaces the value and updates the child listeners, without touching the modification status
		 * (so that we do not call meModified())
		 */
		public void plain_set2(T value)
		{
			setValue(value);
		}

		/**
		 * Updates the property with the new value. If the value is different from the old value then the modification status
		 * of the object is updated to {@link ModificationStatus#STATUS_UPDATED}
		 */
		public void set(T value)
		{
			set(value, ModificationStatus.STATUS_UPDATED);
		}

		/**
		 * Updates the property with the new value. If the value is different from the old value then the modification
		 * status of the object is updated using {@link ModificationStatusManager#modifyStatus}
		 * @param newStatus
		 */
		public void set(T value, ModificationStatus newStatus)
		{
			set(value, newStatus, null);
		}

		public void set(T value, Closure customCode) {
			set(value, ModificationStatus.STATUS_UPDATED, customCode);
		}

		/**
		 * Updates the property with the new value. If the value is different from the old value then the modification
		 * status of the object is updated using {@link ModificationStatusManager#modifyStatus}
		 * @param newStatus
		 */
		public void set(T value, ModificationStatus newStatus, Closure customCode)
		{
			// Custom code receives the already stored new value and runs before the status change,
			// so listeners fired from meModified see its effects; an unchanged value skips both.
			boolean changed = setValue(value);
			if (changed) {
				executeCustomCode(customCode);
				setModificationStatus(newStatus);
			}
		}

		private boolean setValue(T newValue) {
			T oldValue = this.value;
			boolean changed = identityEquals ? (oldValue != newValue) : !MiscUtil.areObjectsEquals(oldValue, newValue);
			if (changed) {
				// Both values are checked so that replacing a list with null still detaches
				// childrenListener from the old list.
				boolean isListenerCompatible = isListenerCompatible(this.value) || isListenerCompatible(newValue);
				if (isListenerCompatible && oldValue != null) {
					ObjectListenerManager.removeListener(oldValue, childrenListener);
				}

				this.value = newValue;
				// setListenerEnabledForProperty may swap this.value for a decorated or unwrapped
				// collection, so get() can return a different object than newValue.
				if (isListenerCompatible) {
					setListenerEnabledForProperty(this);
				}
			}
			return changed;
		}

		private boolean isListenerCompatible(Object o)
		{
			// Only these kinds of values are linked or wrapped; any other value is stored with no
			// listener work.
			return o instanceof Listenable || o instanceof List || o instanceof Set;
		}

		private void executeCustomCode(Closure customCode) {
			if (customCode != null) {
				customCode.execute(this.value);
			}
		}


		public String name() {
			return this.name;
		}

		@Override
		public String toString()
		{
			return "Property[" + this.name + "=" + this.value + "]";
		}


		public EditableDataObject getParent()
		{
			return EditableDataObject.this;
		}

		public boolean isIdentityEquals()
		{
			return identityEquals;
		}

	}


	/**
	 * Registering in properties lets setListenerEnabled reach the property later; a Property built
	 * with new directly is never updated by it.
	 */
	protected <T> Property<T> newProperty(String name, T initialValue)
	{
		Property<T> property = new Property<T>(name, initialValue);
		this.properties.add(property);
		return property;
	}

	protected <T> Property<T> newProperty(String name, T initialValue, boolean identityEquals)
	{
		Property<T> property = new Property<T>(name, initialValue, identityEquals);
		this.properties.add(property);
		return property;
	}

	/**
	 * Built as an inner instance of target, so the clone reports and notifies target;
	 * identityEquals is reset to true whatever the source used.
	 */
	protected <T> Property<T> clonePropertyTo(EditableDataObject target, Property<T> property)
	{
		Property<T> clone = target.new Property<T>(property.name, cloneValue(property.value));
		target.properties.add(clone);
		return clone;
	}

	protected <T> Property<T> clonePropertyToWithoutCloningValue(EditableDataObject target, Property<T> property, T value)
	{
		Property<T> clone = target.new Property<T>(property.name, value);
		target.properties.add(clone);
		return clone;
	}


	/**
	 * Null stays null, a Cloneable value is cloned, a Collection that is not Cloneable throws
	 * IllegalStateException, and any other value, such as an Integer, is shared.
	 */
	private <T> T cloneValue(T value) {
		if (value == null) {
			return null;
		} else if (value instanceof Cloneable) {
			return cloneClonableValue(value);
		} else if (value instanceof Collection<?>) {
			throw new IllegalStateException("value should be clonable but is not. value=" + value.getClass().getName() + StringUtils.safeToString(logger, value));
		} else {
			return value;
		}
	}

	private <A> A cloneClonableValue(A value)
	{
		// Arrays are copied with Arrays.copyOf because Class.getMethod does not find clone on an
		// array type; the copy is shallow.
		if (value instanceof int[]) {
			return (A) Arrays.copyOf((int[]) value, ((int[]) value).length);
		} if (value instanceof String[]) {
			return (A) Arrays.copyOf((String[]) value, ((String[]) value).length);
		} else {
			try {
				// Any reflective failure, including a clone that is not public, is rethrown as a
				// RuntimeException.
				Method m_clone = value.getClass().getMethod("clone");
				m_clone.setAccessible(true);
				return (A) m_clone.invoke(value);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}


	/**
	 * Reads in exactly the order write uses: int tag, int version, long version time, short
	 * status; plain_set keeps reading from changing the status or firing listeners.
	 */
	public void read(Kryo k, Input input)
	{
		tag.plain_set(MiscUtil.toInt(input.readInt()));
		version.plain_set(MiscUtil.toInt(input.readInt()));
		versionDateTime.plain_set(MiscUtil.toLong(input.readLong()));
		modificationStatus.plain_set(ModificationStatus.from(Integer.valueOf(input.readShort())));
	}


	/**
	 * Changing this order requires the same change in read; modificationStatus must hold a
	 * non-null status here.
	 */
	public void write(Kryo k, Output output)
	{
		output.writeInt(MiscUtil.fromInt(tag.get()));
		output.writeInt(MiscUtil.fromInt(version.get()));
		output.writeLong(MiscUtil.fromLong(getVersionDateTime()));
		output.writeShort(modificationStatus.get().getValue());
	}


	@Override
	public String toString()
	{
		return fullToString();
	}

	public String fullToString()
	{
		return "This object: " + ReflectionToStringBuilder.toString(this);
	}




	/**
	 * Must stay above the Property fields, whose initialisers call newProperty and add to this
	 * list; otherwise it is still null when they run.
	 */
	@ExcludeField
	private transient List<Property<?>> properties = new ArrayList<Property<?>>();

	@ExcludeField
	protected transient IObjectListener<?> childrenListener;

	/**
	 * isListenerEnabled is a transient flag that is set at runtime depending of the context. It is not persisted to the database.
	 */
	@ExcludeField
	private transient boolean isListenerEnabled;

	/**
	 * modificationStatus permits to detect if (and how) and object has been modified and thus needs to be persisted to the database
	 *
	 * @see ModificationStatus
	 */
	@ExcludeField
	public Property<ModificationStatus> modificationStatus = newProperty("modificationStatus", ModificationStatus.STATUS_NEUTRAL);

	/**
	 * tag is persisted i.e. it is saved to and recovered from the database (since the database does not store references)
	 */
	@ExcludeField
	public Property<Integer> tag = newProperty("tag", null);	//use System.identityHashCode when not null

	/**
	 * Version and version time are only changed through plain_set, so updating them never marks
	 * the object modified.
	 */
	@ExcludeField
	public Property<Integer> version = newProperty("version", null);

	@ExcludeField
	public Property<Long> versionDateTime = newProperty("versionDateTime", null);



	public EditableDataObject() {
		this.isListenerEnabled = false;
		this.childrenListener = new MyChildrenListener();
	};







	/**
	 * @deprecated this method does nothing. Please use the getXXXByTag() methods
	 */
	@Override
	@Deprecated
	public void initialize() {
	}

	public List<Property<?>> debug_getProperties()
	{
		return properties;
	}

	public List<Property<?>> getProperties() {
		return properties;
	}

	public void setProperties(List<Property<?>> properties) {
		this.properties = properties;
	}




	/**
	 * The status is merged with the current one rather than assigned, and meModified is called
	 * even when the merged status is unchanged.
	 */
	@Override
	public final void setModificationStatus(ModificationStatus newStatus) {
		this.modificationStatus.plain_set(ModificationStatusManager.modifyStatus(modificationStatus.get(), newStatus));
		meModified();
	}

	/**
	 * If its the case should be override. Just do the setModificationStatus(STATUS_CHILDREN_UPDATED) after calling
	 * the super
	 *
	 * @param object
	 */
	protected void childModified(Object object) {
		setModificationStatus(ModificationStatus.STATUS_CHILDREN_UPDATED);
	}

	public void meModified()
	{
		// With listening disabled, status changes fire no event.
		if (isListenerEnabled) {
			ObjectListenerManager.fireObjectModified(this);
		}
	}


	/**
	 * super.clone copies field references, so without the steps below the copy would share the
	 * properties list and every Property, whose outer instance would still be the original.
	 * Subclasses with their own properties need to recreate them the same way.
	 */
	@Override
	public EditableDataObject clone() {
		EditableDataObject c = null;
		try {
			c = (EditableDataObject) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
		c.properties = new ArrayList<>();
		c.isListenerEnabled = this.isListenerEnabled; // We use the same state than the original

		c.tag = clonePropertyTo(c, tag);
		// The copy's tag becomes null while the original keeps its tag, so equalsByTag between the
		// two is false until setTag is called on the copy.
		c.setTag(null); // full clone .. we NULL the tag
		c.version = clonePropertyTo(c, version);
		c.versionDateTime = clonePropertyTo(c, versionDateTime);

		// When cloning we don't want to use the same listener!!!!
		c.childrenListener = c.new MyChildrenListener();

		// Always the last call
		c.modificationStatus = clonePropertyTo(c, modificationStatus);


		return c;
	}

	@Override
	public EditableDataObject cloneSetIdNull() {
		EditableDataObject copy = clone();
		copy.setId(null);
		return copy;
	}

	@Override
	public ModificationStatus getModificationStatus() {
		return modificationStatus.get();
	}

	@Override
	public Integer getTag() {
		return tag.get();
	}

	public final boolean isStatusDeleted() {
		return getModificationStatus() == ModificationStatus.STATUS_DELETED;
	}

	@Override
	public boolean isDirty() {
		// Any status other than STATUS_NEUTRAL counts as dirty, including STATUS_DELETED.
		return getModificationStatus() != ModificationStatus.STATUS_NEUTRAL;
	}

	public final boolean isChildrenUpdated() {
		return getModificationStatus() == ModificationStatus.STATUS_CHILDREN_UPDATED;
	}

	public final boolean isNeutral() {
		return getModificationStatus() == ModificationStatus.STATUS_NEUTRAL;
	}

	public final boolean isNew() {
		return getModificationStatus() == ModificationStatus.STATUS_NEW;
	}

	public final boolean isNewOrNewUpdated() {
		return isNew() || isNewUpdated();
	}

	public final boolean isNewUpdated() {
		return getModificationStatus() == ModificationStatus.STATUS_NEW_UPDATED;
	}

	public final boolean isNonExisting() {
		return getModificationStatus() == ModificationStatus.STATUS_NON_EXISTING;
	}

	public final boolean isUpdated() {
		return getModificationStatus() == ModificationStatus.STATUS_UPDATED;
	}

	public final boolean isUpdatedOrder() {
		return getModificationStatus() == ModificationStatus.STATUS_UPDATED_ORDER;
	}

	@Override
	public IStatus valid() {
		return Status.OK_STATUS;
	}

	@Override
	public IStatus validQuestion() {
		return Status.OK_STATUS;
	}


	/**
	 * Bypasses modifyStatus and meModified, so the reset to neutral is forced and fires no event,
	 * unlike the other status setters.
	 */
	public void setNeutral() {
		this.modificationStatus.plain_set(ModificationStatus.STATUS_NEUTRAL);
	}

	public void setDeleted() {
		setModificationStatus(ModificationStatus.STATUS_DELETED);
	}

	@Override
	public void setNew() {
		setModificationStatus(ModificationStatus.STATUS_NEW);
	}

	public void setNewUpdated() {
		setModificationStatus(ModificationStatus.STATUS_NEW_UPDATED);
	}

	@Override
	public void setTag() {
		setTag(Integer.valueOf(System.identityHashCode(this)));
	}

	@Override
	public void setTag(Integer tag) {
		this.tag.plain_set(tag);
	}

	@Override
	public Integer getVersion() {
		return version.get();
	}

	public void setVersion(Integer version) {
		this.version.plain_set(version);
	}

	public void setVersionDateTime(Long versionDateTime) {
		this.versionDateTime.plain_set(versionDateTime);
	}

	public Long getVersionDateTime() {
		return versionDateTime.get();
	}

	public Date getVersionDateTimeDate() {
		Long value = getVersionDateTime();
		if (value == null)
			return null;
		else
			return new Date(value.longValue());
	}

	public final void setUpdated() {
		setModificationStatus(ModificationStatus.STATUS_UPDATED);
	}

	public final void setUpdatedOrder() {
		setModificationStatus(ModificationStatus.STATUS_UPDATED_ORDER);
	}


	@Override
	public final boolean isListenerEnabled() {
		return isListenerEnabled;
	}

	/**
	 * The flag is set first because setListenerEnabledForProperty reads it; each registered
	 * property value is then linked or unlinked, and may be replaced by or unwrapped from a
	 * decorator.
	 */
	@Override
	public final void setListenerEnabled(boolean enable) {
		this.isListenerEnabled = enable;
		for (Property property : properties) {
			setListenerEnabledForProperty(property);
		}
	}


	/**
	 * A decorated list or set is itself Listenable (the overloads below cast it so), so an already
	 * decorated value takes the first branch and is linked or unlinked in place rather than
	 * wrapped again or unwrapped. IEditableDataObjectList is tested before List so it gets its own
	 * decorator.
	 */
	protected <T> void setListenerEnabledForProperty(Property<T> property)
	{
		if (property.value instanceof Listenable) {
			setListenerEnabledFor((Listenable) property.value);
		} else if (property.value instanceof IEditableDataObjectList<?>) {
			property.value = (T) setListenerEnabledFor((IEditableDataObjectList<?>) property.value);
		} else if (property.value instanceof List<?>) {
			property.value = (T) setListenerEnabledFor((List<?>) property.value);
		} else if (property.value instanceof Set<?>) {
			property.value = (T) setListenerEnabledFor((Set<?>) property.value);
		}
	}


	/**
	 * Registers childrenListener when enabled and calls ObjectListenerManager.remove otherwise,
	 * then pushes the same flag down to the child so nested children follow their root.
	 */
	protected void setListenerEnabledFor(Listenable child) {
		if (this.isListenerEnabled) {
			ObjectListenerManager.addListener(child, childrenListener);
		} else {
			ObjectListenerManager.remove(child);
		}

		if (child != null) {
			child.setListenerEnabled(this.isListenerEnabled);
		}
	}

	/**
	 * When enabled, a plain list is wrapped in a ListenableList that also listens to its elements
	 * and is then linked; when disabled, a decorator is turned off and its inner list returned.
	 * Callers must store the returned list.
	 */
	protected List<?> setListenerEnabledFor(List<?> child)
	{
		if (this.isListenerEnabled) {
			List<?> decorated = child;
			if (child instanceof ListenableList == false) {
				boolean listenToChildren = true;
				decorated = ListenableList.decorate(child, listenToChildren);
			}
			setListenerEnabledFor((Listenable) decorated);
			return decorated;
		} else {
			if (child instanceof ListenableList) {
				ListenableList listenableList = (ListenableList) child;
				listenableList.setListenerEnabled(false);
				return (List<?>) listenableList.collection;
			} else {
				return child;
			}
		}
	}

	protected Set<?> setListenerEnabledFor(Set<?> child)
	{
		if (this.isListenerEnabled) {
			Set<?> decorated = child;
			if (child instanceof ListenableSet == false) {
				boolean listenToChildren = true;
				decorated = ListenableSet.decorate(child, listenToChildren);
			}
			setListenerEnabledFor((Listenable) decorated);
			return decorated;
		} else {
			if (child instanceof ListenableSet) {
				ListenableSet listenableSet = (ListenableSet) child;
				listenableSet.setListenerEnabled(false);
				return (Set<?>) listenableSet.collection;
			} else {
				return child;
			}
		}
	}

	/**
	 * Same enable and disable pattern as the list overload, using ListenableEditableDataObjectList
	 * and its editableDataObjectList.
	 */
	protected IEditableDataObjectList<?> setListenerEnabledFor(IEditableDataObjectList<?> child)
	{
		if (this.isListenerEnabled) {
			IEditableDataObjectList<?> decorated = child;
			if (child instanceof ListenableEditableDataObjectList == false) {
				boolean listenToChildren = true;
				decorated = ListenableEditableDataObjectList.decorate(child, listenToChildren);
			}
			setListenerEnabledFor((Listenable) decorated);
			return decorated;
		} else {
			if (child instanceof ListenableEditableDataObjectList) {
				ListenableEditableDataObjectList list = (ListenableEditableDataObjectList) child;
				list.setListenerEnabled(false);
				return list.editableDataObjectList;
			} else {
				return child;
			}
		}
	}


	/**
	 * This method only checks the tag and not the id.
	 * @param other The other IMinimalEditableDataObject to compare with.
	 * @return True if the tag are equal otherwise false.
	 */
	@Override
	public final boolean equalsByTag(IMinimalEditableDataObject other)
	{
		// Both tags must be non-null, so two untagged objects are never equal by tag.
		return other != null
				&& this.getTag() != null
				&& other.getTag() != null
				&& this.getTag().equals(other.getTag());
	}

	@Override
	public boolean equals(Object obj)
	{
		boolean equals = false;

		if (this == obj) {
			equals = true;
		} else if (obj instanceof EditableDataObject) {
			// Objects with the same non-null id and the same hashCode (by default: of the same class)
			// are equal.
			EditableDataObject other = (EditableDataObject) obj;
			// Example: two instances of one class with id 7 have equal hash codes and are equal;
			// with a null id, only the same instance is equal. Tag and status are ignored.
			equals = this.getId() != null
					&& this.getId().equals(other.getId())
					&& this.hashCode() == other.hashCode();
		}
		return equals;
	}

	@Override
	public int hashCode()
	{
		int hashCode = 0;

		if (this.getId() == null) {
			hashCode = super.hashCode();
		} else {
			// Example: a class named a.Foo with id 7 hashes the string "a.Foo7". The hash changes
			// when an id is assigned, so a hash-based collection that took the object before that
			// no longer finds it.
			hashCode = (this.getClass().getName() + this.getId()).hashCode();
		}

		return hashCode;
	}

	public IObjectListener<?> getChildrenListener() {
		return childrenListener;
	}

	/**
	 * Children already registered keep the old listener; only later registrations use the new one.
	 */
	public void setChildrenListener(IObjectListener<?> childrenListener) {
		this.childrenListener = childrenListener;
	}
}
