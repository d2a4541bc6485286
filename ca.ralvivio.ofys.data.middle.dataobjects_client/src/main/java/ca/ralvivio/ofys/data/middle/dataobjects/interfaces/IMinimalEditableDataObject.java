/*
 * Smallest contract for an editable data object: modification status and dirty flag, clone and
 * cloneSetIdNull, validation that returns IStatus, and a tag with equalsByTag for matching.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.ofys.status.IStatus;

public interface IMinimalEditableDataObject extends IDataObject {
	public void setModificationStatus(ModificationStatus modificationStatus);
	public ModificationStatus getModificationStatus();
	public boolean isDirty();
	public Object clone();
	public Object cloneSetIdNull();
	public IStatus valid();
	public IStatus validQuestion();
	public Integer getTag();
    public void setTag();
    public void setTag(Integer tag);
    boolean equalsByTag(IMinimalEditableDataObject obj);
}
