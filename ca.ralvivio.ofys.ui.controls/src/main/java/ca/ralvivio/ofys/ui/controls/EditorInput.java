/*
 * Wraps a data object as Eclipse editor input, with equality and hash based only on that object so
 * two inputs for equal objects compare equal. It also holds a fuller editable copy set after
 * construction, and on each set it clones a snapshot so the copy can later be reset to that state
 * through reloadInitialCompleteDataObject. The input reports that it does not exist and can't be
 * persisted, and it has no image or adapters.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.util.MiscUtil;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class EditorInput<E extends EditableDataObject> implements IEditorInput
{
	private IDataObject dataObject;
	private E completeDataObject;
	private E initialCompleteDataObject;
	private boolean readonly;

	public EditorInput(IDataObject dataObject, boolean readonly)
	{
		this.dataObject = dataObject;
		this.readonly = readonly;
	}

	public EditorInput(IDataObject dataObject)
	{
		this.dataObject = dataObject;
		readonly = false;
	}

	@Override
	public boolean exists()
	{
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor()
	{
		return null;
	}

	@Override
	public String getName()
	{
		// Falls back to an empty name when there is no data object or its toString returns null.
		String name = dataObject == null ? null : dataObject.toString();
		if (name == null)
		{
			name = "";
		}
		return name;
	}

	@Override
	public IPersistableElement getPersistable()
	{
		return null;
	}

	@Override
	public String getToolTipText()
	{
		return "";
	}

	@Override
	public String toString()
	{
		return String.format("EditorInput [readonly=%s, dataObject=%s, completeDataObject=%s, initialCompleteDataObject=%s]", this.readonly, this.dataObject, this.completeDataObject, this.initialCompleteDataObject);
	}

	@Override
	public Object getAdapter(Class adapter)
	{
		return null;
	}

	@Override
	public boolean equals(Object object)
	{
		boolean equals = false;
		if (object instanceof EditorInput)
		{
			// Only the wrapped data object decides equality; readonly and the complete objects are
			// ignored.
			equals = MiscUtil.areObjectsEquals(dataObject, ((EditorInput) object).getDataObject());
		}
		return equals;
	}

	@Override
	public int hashCode()
	{
		// Without a data object the identity hash is used.
		return dataObject == null ? super.hashCode() : this.dataObject.hashCode();
	}

	/**
	 * @return the dataObject
	 */
	public IDataObject getDataObject()
	{
		return this.dataObject;
	}

	/**
	 * @return the completeDataObject
	 */
	public E getCompleteDataObject()
	{
		return this.completeDataObject;
	}

	/**
	 * @param completeDataObject
	 *            the completeDataObject to set
	 */
	@SuppressWarnings("unchecked")
	public void setCompleteDataObject(E completeDataObject)
	{
		this.completeDataObject = completeDataObject;
		// The snapshot is a clone taken at set time, so later edits to completeDataObject don't
		// reach it; passing null clears the current object but keeps the earlier snapshot.
		if(completeDataObject != null)
		{
			initialCompleteDataObject = (E) completeDataObject.clone();
		}
	}

	
	@SuppressWarnings("unchecked")
	public void reloadInitialCompleteDataObject()
	{
		// Clones the snapshot again rather than reusing it, so it stays intact for repeated
		// reloads; setCompleteDataObject must first have been called with a non-null object.
		completeDataObject = (E) initialCompleteDataObject.clone();
	}
	
	/**
	 * @return the readonly
	 */
	public boolean isReadonly()
	{
		return this.readonly;
	}

	/**
	 * @return the initialCompleteDataObject
	 */
	public E getInitialCompleteDataObject()
	{
		return this.initialCompleteDataObject;
	}

}
