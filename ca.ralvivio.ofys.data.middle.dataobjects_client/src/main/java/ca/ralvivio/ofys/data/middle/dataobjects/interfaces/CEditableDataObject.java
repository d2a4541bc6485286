/*
 * Base for serializable data objects whose tag, version, guid, edit flag and modification status
 * are public fields, with the status kept as a ModificationStatus name. init copies tag, version
 * and status in, and x copies them back onto an EditableDataObject; guid and editMode take part in
 * neither copy.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.util1.StringUtils;

import java.io.Serializable;

public abstract class CEditableDataObject implements Serializable
{
	/** The serial UID */
	private static final long serialVersionUID = 1L;

	public Integer tag;

	public Integer version;

	public String guid;
	
	public Boolean editMode;

	public String modificationStatus;

	public abstract <T> CEditableDataObject convertc(T x);

	public abstract <T> T convertx();
	
	public CEditableDataObject()
	{
		this.modificationStatus = ModificationStatus.STATUS_NEUTRAL.name();
	}
	
	public CEditableDataObject(EditableDataObject editable)
	{
		this.init(editable);
	}
	
	protected void init(IEditableDataObject editable)
	{
		// With a null argument nothing is assigned, and this constructor skips the neutral
		// default, so the status stays null and isDirty reports true.
		if (editable != null)
		{
			this.tag = editable.getTag();
			this.version = editable.getVersion();
			this.modificationStatus = editable.getModificationStatus().toString();
		}
	}
	
	public void setTag()
	{
		// The tag comes from the identity hash code of this instance.
		this.tag = System.identityHashCode(this);
	}

	public void setVersion(Integer v)
	{
		this.version = v;
	}
	
	public EditableDataObject x(EditableDataObject x)
	{
		// modification status
		if (StringUtils.isEmpty(this.modificationStatus))
		{
			x.modificationStatus.plain_set(ModificationStatus.STATUS_NEUTRAL);
		}
		else
		{
			x.modificationStatus.plain_set(ModificationStatus.from(this.modificationStatus));
		}

		x.setVersion(this.version);
		x.setTag(this.tag);
		
		return x;
	}
	
	public final boolean isStatusDeleted()
	{
		return ModificationStatus.STATUS_DELETED.name().equals(this.modificationStatus);
	}
	
	public boolean isDirty()
	{
		// Any status other than the neutral name, including null, counts as dirty.
		return !(ModificationStatus.STATUS_NEUTRAL.name().equals(this.modificationStatus));
	}
	
	public String getGuid()
	{
		return this.guid;
	}
	public void setGuid(String guid)
	{
		this.guid = guid;
	}
}
