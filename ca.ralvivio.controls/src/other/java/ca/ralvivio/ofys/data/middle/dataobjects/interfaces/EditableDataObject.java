/*
 * Base for editable data objects that track a modification status and pass on changes made to
 * their child objects. Subclasses register their fields as Property instances through newProperty,
 * which appends each one to the properties list. Property.set detects a real change, runs optional
 * custom code, then feeds a new status into setModificationStatus. When listeners are enabled,
 * Listenable, List, Set and IEditableDataObjectList values are hooked to childrenListener through
 * ObjectListenerManager, and collections are wrapped in listenable decorators, so a child change
 * marks this object STATUS_CHILDREN_UPDATED. The properties list must exist before any Property is
 * created, which the no-argument constructor sets up first.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.ofys.data.middle.dataobjects.ExcludeField;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatusManager.ModificationStatus;
import ca.ralvivio.ofys.mb.listener.object.IObjectListener;
import ca.ralvivio.ofys.mb.listener.object.ObjectListenerManager;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.JoinList;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.logging.Logger;

import org.apache.commons.collections.Closure;

public abstract class EditableDataObject extends EditorInput implements Listenable, IEditableDataObject
{
	static protected final Logger logger = Logger.getLogger(EditableDataObject.class.getName());

	private static final long serialVersionUID = -5403661189808128425L;

	public static final int ORIGINAL = 0;
	public static final int CURRENT = 1;
	
	/**
	 * Every Property created through newProperty or the clone helpers, in creation order;
	 * fullToString prints them and setListenerEnabled walks them.
	 */
	@ExcludeField private List<Property<?>> properties; 
	/**
	 * Bound to this instance and registered on Listenable children, so their changes reach
	 * childModified.
	 */
	@ExcludeField protected IObjectListener<?> childrenListener;
	/**
	 * While false, meModified fires nothing and child values are unhooked and unwrapped.
	 */
	@ExcludeField private boolean isListenerEnabled;

	@ExcludeField public Property<ModificationStatus> modificationStatus;
	/**
	 * Set by setTag, cleared by clone and compared by equalsByTag.
	 */
	@ExcludeField public Integer tag;
	@ExcludeField public Property<Integer> version;

	/**
	 * Pairs a field name with an AtomicReferenceArray; it holds both and adds no behavior.
	 */
	protected class StringAtomicReferenceArray<T> implements Serializable
	{
		private static final long serialVersionUID = 1L;
		final String fieldName;
		final AtomicReferenceArray<T> ref;
		public StringAtomicReferenceArray(final String fieldName, final AtomicReferenceArray<T> ref)
		{
			this.fieldName = fieldName;
			this.ref = ref;
		}
		public final String getFieldName()
		{
			return this.fieldName;
		}
		public final AtomicReferenceArray<T> getRef()
		{
			return this.ref;
		}
	}

	/**
	 * Collects getId of each element in iteration order; a null collection gives an empty list,
	 * and duplicate or null ids are kept as they are.
	 */
	public static List<Integer> getIds(final Collection<? extends IDataObject> dataObjects)
	{
		if (dataObjects == null)
		{
			return new java.util.ArrayList<Integer>(0);
		}
		final List<Integer> ids = new java.util.ArrayList<Integer>(dataObjects.size());

		for (final IDataObject dataObject : dataObjects)
		{
			ids.add(dataObject.getId());
		}

		return ids;
	}

	public EditableDataObject(final IDataObject dataObject)
	{
		super(dataObject);
	}

	/**
	 * Linear search that returns the first element whose id equals id, or null when none does;
	 * because Integer.equals is used, an element with a null id never matches.
	 */
	public static <T extends IDataObject> T findById(final Collection<T> c, final int id)
	{
		if (c == null)
		{
			throw new IllegalArgumentException("collection is null");
		}
		final Integer idInt = Integer.valueOf(id);
		for (T t : c)
		{
			if (idInt.equals(t.getId()))
			{
				return t;
			}
		}
		return null;
	}
	
	/**
	 * Inner class, so each instance forwards to the object that created it; clone makes a fresh
	 * one for the copy.
	 */
	private class MyChildrenListener implements IObjectListener<Object>, Serializable
	{
		private static final long serialVersionUID = 8960977581032704845L;

		public MyChildrenListener()
		{
		}
		@Override
		public void objectModified(Object object)
		{
			logger.entering(getClass().getName(), "objectModified");
			EditableDataObject.this.childModified(object);
		}
		@Override
		public String toString()
		{
			return EditableDataObject.this.getClass().getName() + ".MyChildrenListener";
		}
	}
	
	/**
	 * A named value owned by its enclosing object. set and plain_set2 go through setValue, which
	 * rewires child listeners on a change, while plain_set only writes the field. identityEquals
	 * picks the change test: with true, two equal but distinct strings count as a change; with
	 * false, MiscUtil.areObjectsEquals decides.
	 */
	public final class Property<T> implements Serializable, Cloneable
	{
		private static final long serialVersionUID = 4433322512711940069L;

		protected T value;
		protected String name;
		private final boolean identityEquals;

		public Property(String name, T initialValue)
		{
			this(name, initialValue, true);
		}

		/**
		 * name must not be null; the initial value goes through setValue, so a listenable initial
		 * value is hooked or unhooked at once to match the owner's listener flag.
		 */
		public Property(String name, T initialValue, boolean identityEquals)
		{
			this.identityEquals = identityEquals;
			if (name == null)
			{
				throw new NullPointerException("name");
			}
			this.name = name;
			setValue(initialValue);
		}

		public T get()
		{
			return this.value;
		}

		/**
		 * Writes the field directly, with no change test, no listener rewiring and no status
		 * change.
		 */
		public void plain_set(T value)
		{
			this.value = value;
		}

		/**
		 * Like set, but leaves the modification status untouched.
		 */
		public void plain_set2(T value)
		{
			setValue(value);
		}

		/**
		 * The status defaults to STATUS_UPDATED.
		 */
		public void set(T value)
		{
			this.set(value, ModificationStatus.STATUS_UPDATED);
		}

		public void set(final T value, final ModificationStatus newStatus)
		{
			this.set(value, newStatus, null);
		}

		public void set(final T value, final Closure customCode)
		{
			this.set(value, ModificationStatus.STATUS_UPDATED, customCode);
		}

		/**
		 * When setValue reports no change, nothing else happens; otherwise the closure runs first,
		 * on the value already stored, and then the status is updated.
		 */
		public void set(final T value, final ModificationStatus newStatus, final Closure customCode)
		{
			final boolean changed = this.setValue(value);
			if (changed)
			{
				this.executeCustomCode(customCode);
				EditableDataObject.this.setModificationStatus(newStatus);
			}
		}

		private boolean setValue(T newValue)
		{
			T oldValue = this.value;
			// For example, with identityEquals true, setting the same list instance again is no
			// change even if its content differs.
			boolean changed = identityEquals ? (oldValue != newValue) : !MiscUtil.areObjectsEquals(oldValue, newValue);
			if (changed)
			{
				// value here is still the old value; if either side can carry listeners, the old
				// one is unhooked before the swap and the new one hooked after it. Only Listenable
				// and List values count here.
				boolean isListenerCompatible = (isListenerCompatible(value) || isListenerCompatible(newValue));
				if (isListenerCompatible)
				{
					ObjectListenerManager.removeListener(oldValue, childrenListener);
				}
				this.value = newValue;
				if (isListenerCompatible)
				{
					// May replace this.value with a listenable wrapper, or with an unwrapped
					// collection, depending on isListenerEnabled.
					setListenerEnabledForProperty(this);
				}
			}
			return changed;
		}

		private boolean isListenerCompatible(Object o)
		{
			if ((o instanceof Listenable) || (o instanceof List))
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		private void executeCustomCode(final Closure customCode)
		{
			if (customCode != null)
			{
				customCode.execute(this.value);
			}
		}

		public String name()
		{
			return this.name;
		}

		@Override
		public String toString()
		{
			return this.name + "=" + this.value;
		}

		public EditableDataObject getParent()
		{
			return EditableDataObject.this;
		}

	}

	/**
	 * Registering in properties makes the property printed and included when listeners are
	 * toggled; comparison is by identity.
	 */
	protected <T> Property<T> newProperty(String name, T initialValue)
	{
		Property<T> property = new Property<T>(name, initialValue);
		properties.add(property);
		return property;
	}

	protected <T> Property<T> newProperty(String name, T initialValue, boolean identityEquals)
	{
		Property<T> property = new Property<T>(name, initialValue, identityEquals);
		properties.add(property);
		return property;
	}

	/**
	 * Creates the copy as an inner instance of target and registers it there, with the value
	 * passed through cloneValue.
	 */
	protected <T> Property<T> clonePropertyTo(EditableDataObject target, Property<T> property)
	{
		Property<T> clone = target.new Property<T>(property.name, cloneValue(property.value));
		target.properties.add(clone);
		return clone;
	}
	
	/**
	 * Same, but stores value as given with no copy.
	 */
	protected <T> Property<T> clonePropertyToWithoutCloningValue(EditableDataObject target, Property<T> property, T value)
	{
		Property<T> clone = target.new Property<T>(property.name, value);
		target.properties.add(clone);
		return clone;
	}
	
	/**
	 * Null and non-Cloneable values come back as the same reference; Cloneable ones are copied.
	 */
	@SuppressWarnings("unchecked")
	private <T> T cloneValue(T value)
	{
		if (value == null)
		{
			return null;
		}
		if (value instanceof Cloneable)
		{
			return (T) cloneClonableValue((Cloneable) value);
		}
		else
		{
			return value;
		}
	}

	/**
	 * Class.getMethod does not find clone on array classes, so int[] and String[] are copied with
	 * Arrays.copyOf. Any other value needs a public clone method; otherwise the reflective failure
	 * is rethrown as a RuntimeException, and this includes other array types.
	 */
	@SuppressWarnings("unchecked")
	private <A> A cloneClonableValue(A value)
	{
		if (value instanceof int[])
		{
			return (A) Arrays.copyOf((int[]) value, ((int[]) value).length);
		}
		else if (value instanceof String[])
		{
			return (A) Arrays.copyOf((String[]) value, ((String[]) value).length);
		}
		else
		{
			try
			{
				Method cloneMethod = value.getClass().getMethod("clone");
				cloneMethod.setAccessible(true);
				return (A) cloneMethod.invoke(value);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}
	}
	
	
	

	@Override
	public String toString()
	{
		return fullToString();
	}

	/**
	 * Strips the package from the class name, so a.b.Order becomes Order, then adds the properties
	 * joined by JoinList with a comma and a space, each printed as name=value.
	 */
	public String fullToString()
	{
		String className = getClass().getName();
		className = className.substring(className.lastIndexOf('.') + 1);
		
		return className + " [" + new JoinList(", ", properties) + "]";
	}
	
	/**
	 * properties must exist before the first newProperty call; the status starts at STATUS_NEUTRAL
	 * and the version at null.
	 */
	public EditableDataObject()
	{
		properties = new ArrayList<EditableDataObject.Property<?>>();
		modificationStatus = newProperty("modificationStatus", ModificationStatus.STATUS_NEUTRAL);
		tag = null;
		version = newProperty("version", null);
		isListenerEnabled = false;
		childrenListener = new MyChildrenListener();
	}

	/**
	 * The status is not assigned directly: ModificationStatusManager.modifyStatus combines the
	 * current and requested status, and plain_set skips the Property change logic.
	 */
	@Override
	public final void setModificationStatus(final ModificationStatus newStatus)
	{
		this.modificationStatus.plain_set(ModificationStatusManager.modifyStatus(this.modificationStatus.get(), newStatus));
	}

	/**
	 * Gives the same result as setModificationStatus.
	 */
	public final void plain_setModificationStatus(final ModificationStatus newStatus)
	{
		this.modificationStatus.plain_set(ModificationStatusManager.modifyStatus(this.modificationStatus.get(), newStatus));
	}

	/**
	 * Called by childrenListener when a hooked child reports a change.
	 */
	protected void childModified(final Object object)
	{
		this.setModificationStatus(ModificationStatus.STATUS_CHILDREN_UPDATED);
	}

	/**
	 * Fires through ObjectListenerManager only while listeners are enabled.
	 */
	public void meModified()
	{
		if (this.isListenerEnabled)
		{
			ObjectListenerManager.fireObjectModified(this);
		}
	}

	/**
	 * super.clone copies fields shallowly, so the list, the listener and the two base properties
	 * would still belong to the source; they are rebuilt for the copy.
	 */
	@Override
	public EditableDataObject clone()
	{
		EditableDataObject c = null;
		try
		{
			c = (EditableDataObject) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// Empty
		}
		// Reset before clonePropertyTo adds to it; only version and modificationStatus are
		// re-created here, so other properties are not in the copy's list unless added to it.
		c.properties = new ArrayList<>();
		c.isListenerEnabled = isListenerEnabled;
		// The copy starts without a tag, so equalsByTag against the source is false until a tag is
		// set.
		c.setTag(null);
		c.version = clonePropertyTo(c, version);
		// A new listener bound to c, so child changes in the copy report to the copy.
		c.childrenListener = c.new MyChildrenListener();
		c.modificationStatus = clonePropertyTo(c, modificationStatus);
		return c;
	}

	@Override
	public final ModificationStatus getModificationStatus()
	{
		return this.modificationStatus.get();
	}

	@Override
	public Integer getTag()
	{
		return this.tag;
	}

	@Override
	@Deprecated
	public void initialize()
	{
		// Let it be override
	}

	public final boolean isStatusDeleted()
	{
		if (this.getModificationStatus() == ModificationStatus.STATUS_DELETED)
		{
			return true;
		}
		return false;
	}

	public final boolean isDeleted()
	{
		return this.isStatusDeleted();
	}

	/**
	 * Gives the same result as isNonExisting.
	 */
	public final boolean isNonExisiting()
	{
		if (this.getModificationStatus() == ModificationStatus.STATUS_NON_EXISTING)
		{
			return true;
		}
		return false;
	}

	/**
	 * Any status other than STATUS_NEUTRAL counts as dirty, deleted and non-existing included.
	 */
	@Override
	public boolean isDirty()
	{
		if (this.getModificationStatus() != ModificationStatus.STATUS_NEUTRAL)
		{
			return true;
		}
		return false;
	}

	public final boolean isChildrenUpdated()
	{
		if (this.getModificationStatus() == ModificationStatus.STATUS_CHILDREN_UPDATED)
		{
			return true;
		}
		return false;
	}

	public final boolean isNeutral()
	{
		if (this.getModificationStatus() == ModificationStatus.STATUS_NEUTRAL)
		{
			return true;
		}
		return false;
	}

	public final boolean isNew()
	{
		if (this.getModificationStatus() == ModificationStatus.STATUS_NEW)
		{
			return true;
		}
		return false;
	}

	@Override
	public final boolean isNewOrNewUpdated()
	{
		if (this.isNew() || this.isNewUpdated())
		{
			return true;
		}
		return false;
	}

	public final boolean isNewUpdated()
	{
		if (this.getModificationStatus() == ModificationStatus.STATUS_NEW_UPDATED)
		{
			return true;
		}
		return false;
	}

	public final boolean isNonExisting()
	{
		if (this.getModificationStatus() == ModificationStatus.STATUS_NON_EXISTING)
		{
			return true;
		}
		return false;
	}

	public final boolean isUpdated()
	{
		if (this.getModificationStatus() == ModificationStatus.STATUS_UPDATED)
		{
			return true;
		}
		return false;
	}

	public final boolean isUpdatedOrder()
	{
		if (this.getModificationStatus() == ModificationStatus.STATUS_UPDATED_ORDER)
		{
			return true;
		}
		return false;
	}

	/**
	 * Default validation always passes; both methods can be overridden.
	 */
	@Override
	public IStatus valid()
	{
		return Status.OK_STATUS;
	}

	@Override
	public IStatus validQuestion()
	{
		return Status.OK_STATUS;
	}

	@Override
	public final void setNeutral()
	{
		this.setModificationStatus(ModificationStatus.STATUS_NEUTRAL);
	}

	@Override
	public final void setDeleted()
	{
		this.setModificationStatus(ModificationStatus.STATUS_DELETED);
	}

	@Override
	public void setNew()
	{
		this.setModificationStatus(ModificationStatus.STATUS_NEW);
	}

	public void setNewUpdated()
	{
		this.setModificationStatus(ModificationStatus.STATUS_NEW_UPDATED);
	}

	/**
	 * Sets the tag of this editable data object to its identity hash code.
	 * See {@link #equalsByTag(IMinimalEditableDataObject)}.
	 */
	@Override
	public final void setTag()
	{
		this.setTag(Integer.valueOf(System.identityHashCode(this)));
	}

	@Override
	public void setTag(Integer tag)
	{
		this.tag = tag;
	}

	public final Integer getVersion()
	{
		return version.get();
	}

	/**
	 * Uses plain_set, so changing the version leaves the modification status as it is.
	 */
	public final void setVersion(Integer version)
	{
		this.version.plain_set(version);
	}
	
	@Override
	public void setUpdated()
	{
		this.setModificationStatus(ModificationStatus.STATUS_UPDATED);
	}

	public final void setUpdatedOrder()
	{
		this.setModificationStatus(ModificationStatus.STATUS_UPDATED_ORDER);
	}

	@Override
	public final boolean isListenerEnabled()
	{
		return this.isListenerEnabled;
	}

	/**
	 * The flag is stored first because setListenerEnabledForProperty reads it to choose between
	 * hooking and unhooking each value.
	 */
	@Override
	public final void setListenerEnabled(final boolean enable)
	{
		this.isListenerEnabled = enable;
		for (Property property : properties)
		{
			setListenerEnabledForProperty(property);
		}
	}

	/**
	 * Branch order matters: an IEditableDataObjectList is also a List, so it is tested before
	 * List. Collection values are replaced in the property by a decorator or by the unwrapped
	 * collection.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected <T> void setListenerEnabledForProperty(Property<T> property)
	{
		if (property.value instanceof Listenable)
		{
			this.setListenerEnabledFor((Listenable) property.value);
		}
		else if (property.value instanceof IEditableDataObjectList)
		{
			property.value = (T) setListenerEnabledFor((IEditableDataObjectList) property.value);
		}
		else if (property.value instanceof List)
		{
			property.value = (T) setListenerEnabledFor((List) property.value);
		}
		else if (property.value instanceof Set)
		{
			property.value = (T) setListenerEnabledFor((Set) property.value);
		}

	}

	/**
	 * Hooking or removal happens even for a null child; the flag is passed on only to a non-null
	 * child, so enabling cascades down through nested objects.
	 */
	protected void setListenerEnabledFor(final Listenable child)
	{
		if (this.isListenerEnabled)
		{
			ObjectListenerManager.addListener(child, this.childrenListener);
		}
		else
		{
			ObjectListenerManager.remove(child);
		}
		if (child != null)
		{
			child.setListenerEnabled(this.isListenerEnabled);
		}
	}

	/**
	 * When enabling, an undecorated list is wrapped with ListenableList.decorate and the wrapper
	 * is hooked. When disabling, a ListenableList is switched off and its underlying collection is
	 * returned, so the property holds the plain list again.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected List<?> setListenerEnabledFor(final List<?> child)
	{
		if (this.isListenerEnabled)
		{
			// Decorate the list unless it is already a ListenableList
			List decorated = child;
			if (! (child instanceof ListenableList))
			{
				decorated = ListenableList.decorate(child, true);
			}
			this.setListenerEnabledFor((Listenable) decorated);
			return decorated;
		}
		else
		{
			if (child instanceof ListenableList)
			{
				final ListenableList listenableList = (ListenableList) child;
				listenableList.setListenerEnabled(false);
				return (List) listenableList.collection;
			}
			return child;
		}
	}

	/**
	 * Same pattern for sets, using ListenableSet.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected Set<?> setListenerEnabledFor(final Set<?> child)
	{
		if (this.isListenerEnabled)
		{
			// Decorate the set unless it is already a ListenableSet
			Set decorated = child;
			if (!(child instanceof ListenableSet))
			{
				decorated = ListenableSet.decorate(child, true);
			}
			this.setListenerEnabledFor((Listenable) decorated);
			return decorated;
		}
		else
		{
			if (child instanceof ListenableSet)
			{
				final ListenableSet listenableSet = (ListenableSet) child;
				listenableSet.setListenerEnabled(false);
				return (Set) listenableSet.collection;
			}
			return child;
		}
	}

	/**
	 * Same pattern using ListenableEditableDataObjectList, which unwraps to
	 * editableDataObjectList.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected IEditableDataObjectList<?> setListenerEnabledFor(final IEditableDataObjectList<?> child)
	{
		if (this.isListenerEnabled)
		{
			// Decorate the list unless it is already a ListenableEditableDataObjectList
			IEditableDataObjectList<?> decorated = child;
			if (!(child instanceof ListenableEditableDataObjectList))
			{
				decorated = ListenableEditableDataObjectList.decorate(child, true);
			}
			this.setListenerEnabledFor((Listenable) decorated);
			return decorated;
		}
		else
		{
			if (child instanceof ListenableEditableDataObjectList)
			{
				final ListenableEditableDataObjectList listenableList = (ListenableEditableDataObjectList) child;
				listenableList.setListenerEnabled(false);
				return listenableList.editableDataObjectList;
			}
			return child;
		}
	}

	/**
	 * A null tag on either side gives false, so two untagged objects are never equal by tag.
	 */
	@Override
	public final boolean equalsByTag(final IMinimalEditableDataObject other)
	{
		if (other == null || this.getTag() == null || other.getTag() == null || !this.getTag().equals(other.getTag()))
		{
			return false;
		}
		return true;
	}

}
