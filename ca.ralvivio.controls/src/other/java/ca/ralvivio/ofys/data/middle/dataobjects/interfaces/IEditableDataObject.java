package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;

/**
 * Adds listener control, save and explicit status setters to the minimal editable contract.
 */
public interface IEditableDataObject extends IMinimalEditableDataObject
{
	
	public boolean isListenerEnabled();
	
	@Override
	public Object clone();
	
	// doit permettre de déterminer le niveau de la modification
	@Override
	public ModificationStatusManager.ModificationStatus getModificationStatus();
	
	// doit servir à la sauvegarde... Le modification status permettant de savoir si c'est un début de modification... 
	// si déjà en maj...
	@Override
	public boolean isDirty();
	
	@Override
	public IStatus valid();
	
	@Override
	public IStatus validQuestion();	
	
	public void setListenerEnabled(final boolean listenerEnabled);
	
	@Override
	public void setModificationStatus(final ModificationStatusManager.ModificationStatus modificationStatus);


	/**
	 * IHibernateObject declares the same signature, so a class implementing both needs only one
	 * method.
	 */
	public boolean isNewOrNewUpdated();
	
	
	// remettre dans l'état neutre (pour la sauvegarde, si le processus du UI à bien fonctionné...
	public void setNeutral();
	
	public MultiStatus save();
	
	public void setUpdated();

	public void setNew();

	public void setDeleted();

	public String toString();
	
}
