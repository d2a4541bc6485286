/*
 * Editable data object handled by IHibernateDAO, which bounds its type to this interface. It adds
 * a modification entry, an isNewOrNewUpdated check and a second status setter,
 * plain_setModificationStatus, declared beside the overriding setModificationStatus.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

public interface IHibernateObject extends IMinimalEditableDataObject
{

	public Integer getId();

	public boolean isDirty();
	
	@Override
	public ModificationStatus getModificationStatus();

	@Override
	public void setModificationStatus(final ModificationStatus modificationStatus);

	public void plain_setModificationStatus(final ModificationStatus value);

	public void setModificationEntry(final IModificationEntry value);

	public IModificationEntry getModificationEntry();

	public boolean isNewOrNewUpdated();
	
}
