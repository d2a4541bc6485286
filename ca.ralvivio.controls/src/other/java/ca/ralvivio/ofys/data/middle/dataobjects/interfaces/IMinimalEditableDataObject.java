package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.ofys.status.IStatus;

public interface IMinimalEditableDataObject extends IDataObject
{
	
	public void setModificationStatus(final ModificationStatusManager.ModificationStatus modificationStatus);

	public ModificationStatusManager.ModificationStatus getModificationStatus();
	

	// doit servir à la sauvegarde... Le modification status permettant de savoir si c'est un début de modification... 
	// si déjà en maj...
	public boolean isDirty();
	
	
	public Object clone();
	
	public IStatus valid() ;
	
	public IStatus validQuestion();

	/**
	 * Tags come from two setters: setTag() with no argument and setTag with an Integer.
	 * equalsByTag compares by tag.
	 */
	public Integer getTag();
	public void setTag();
	public void setTag(final Integer tag);
	public boolean equalsByTag(final IMinimalEditableDataObject o);
	
}
