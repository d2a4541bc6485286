package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.ofys.status.IStatus;

/**
 * Validation returns an IStatus; saving, deleting and replacing can throw checked exceptions.
 */
public interface IHibernateDAO<T extends IHibernateObject>
{

	IStatus valid(final T obj);
	IStatus validQuestion(final T obj);

	boolean saveObj(final T obj, final boolean isTransactional) throws Exception;
	IStatus validDelete(final T obj);
	IStatus validQuestionDelete(final T obj);

	boolean deleteObj(final T obj) throws Exception;

	// désactive la capacité de cache, si une autre transaction modifie une valeur pour qu'elle soit vue au prochain chargement.
	void deactivate();
	
	void replace(T obj) throws Exception;	

	
}
