package ca.ralvivio.controls;

import java.util.ArrayList;
import java.util.List;

/**
 * Class pour garder une liste d'objet hibernate modifi\ufffd pour ensuite faire
 * les load et save au d\ufffdsir
 * 
 * 
 */
public class ModificationList {
	// status
	public static final int STATUS_NON_EXISTING = 0;
	public static final int STATUS_NEW = 1;
	public static final int STATUS_UPDATED = 2;
	public static final int STATUS_DELETED = 3;
	public static final int STATUS_UPDATED_ORDER = 4;

	/**
	 * Each entry is Object[] {Integer status, object}. The shown methods keep at most one entry
	 * per object, removing the old entry before adding a new one.
	 */
	private final ArrayList lstModif = new ArrayList();

	/**
	 * Log le fait d'ajouter un nouvel objet (donc devrait etre persit\ufffd dans
	 * tous les cas)
	 * 
	 * @param hibObj
	 *            nouvel objet
	 */
	public void newObject(Object hibObj) {
		switch (this.getStatus(hibObj)) {
		// The case labels match the STATUS_ constants: 0 non-existing, 1 new, 2 updated, 3
		// deleted, 4 order updated.
		case STATUS_NON_EXISTING:
			this.lstModif.add(new Object[] { new Integer(STATUS_NEW), hibObj });
			break;
		case STATUS_NEW:
			System.out.println("Devrait pas \ufffdtre ajout\ufffd deux fois !");
			break;
		case STATUS_UPDATED:
			System.out.println("Devrait Pas \ufffdtre modifi\ufffd lorsqu'on ajoute !");
			break;
		case STATUS_DELETED:
			// Adding back a deleted object cancels the deletion: its entry is dropped, not
			// recorded as new.
			lstModif.remove(getPosition(hibObj));
			break;
		case STATUS_UPDATED_ORDER:
			System.out.println("Devrait Pas \ufffdtre modifi\ufffd lorsqu'on ajoute !");
			break;
		}
	}

	/**
	 * Log le fait de modifier un nouvel objet (donc devrait etre persit\ufffd dans tous
	 * les cas si il s'agit d'un objet qui n'a pas \ufffdt\ufffd ajout\ufffd depuis un point x)
	 * 
	 * @param hibObj
	 *            nouvel objet
	 */
	public void updateObject(Object hibObj) {
		switch (this.getStatus(hibObj)) {
		case STATUS_NON_EXISTING:
			this.lstModif.add(new Object[] { new Integer(STATUS_UPDATED), hibObj });
			break;
		case STATUS_NEW:
			// An object still new stays new, since its insert persists its current state.
			break;
		case STATUS_UPDATED:
			// Si deja marqu\ufffd. Aucune action \ufffdt\ufffd faites
			break;
		case STATUS_DELETED:
			System.out.println("Devrait pas \ufffdtre modifi\ufffd apr\ufffds \ufffdtre supprim\ufffd !");
			break;
		case STATUS_UPDATED_ORDER:
			// A full update supersedes an order-only update, and the entry moves to the end of the
			// list.
			lstModif.remove(getPosition(hibObj));
			this.lstModif.add(new Object[] { new Integer(STATUS_UPDATED), hibObj });
			break;
		}
	}

	/**
	 * Log le fait de modifier un nouvel objet (donc devrait etre persit\ufffd dans tous
	 * les cas si il s'agit d'un objet qui n'a pas \ufffdt\ufffd ajout\ufffd depuis un point x)
	 * 
	 * @param hibObj
	 *            nouvel objet
	 */
	public void updateObjectOrder(Object hibObj) {
		// Objects already updated or order-updated keep their entry unchanged.
		switch (this.getStatus(hibObj)) {
		case STATUS_NON_EXISTING:
			this.lstModif.add(new Object[] { new Integer(STATUS_UPDATED_ORDER), hibObj });
			break;
		case STATUS_NEW:
			break;
		case STATUS_DELETED:
			System.out.println("Devrait pas \ufffdtre modifi\ufffd apr\ufffds \ufffdtre supprim\ufffd !");
			break;
		}
	}

	/**
	 * Log le fait de supprimer un nouvel objet (donc devrait etre persit\ufffd dans
	 * tous les cas)
	 * 
	 * @param hibObj
	 *            nouvel objet
	 */
	public void deleteObject(Object hibObj) {
		switch (this.getStatus(hibObj)) {
		case STATUS_NON_EXISTING:
			this.lstModif.add(new Object[] { new Integer(STATUS_DELETED), hibObj });
			break;
		case STATUS_NEW:
			// Deleting an object that was only new drops it entirely, since it was never
			// persisted.
			int pos = getPosition(hibObj);
			if (pos != -1) {
				this.lstModif.remove(pos);
			}
			break;
		case STATUS_UPDATED:
			// An update followed by a delete becomes a delete, moved to the end of the list.
			this.lstModif.remove(getPosition(hibObj));
			this.lstModif.add(new Object[] { new Integer(STATUS_DELETED), hibObj });
			break;
		case STATUS_DELETED:
			System.out.println("Devrait pas \ufffdtre effac\ufffd deux fois !");
			break;
		case STATUS_UPDATED_ORDER:
			this.lstModif.remove(getPosition(hibObj));
			this.lstModif.add(new Object[] { new Integer(STATUS_DELETED), hibObj });
			break;
		}
	}

	/**
	 * Retourne le status actuel de l'objet
	 * 
	 * @param object
	 *            Objet hibernate a trouv\ufffd
	 * @return Status
	 */
	public int getStatus(Object object) {
		int status = STATUS_NON_EXISTING;
		for (int i = 0; i < lstModif.size(); i++) {
			// Matching is by identity, so equal but distinct instances are tracked as separate
			// entries.
			if (((Object[]) lstModif.get(i))[1] == object) {
				status = ((Integer) ((Object[]) lstModif.get(i))[0]).intValue();
				break;
			}
		}
		return status;
	}

	/**
	 * Returns -1 when absent. The remove calls here only run after getStatus found the object, so
	 * the index is valid.
	 */
	public int getPosition(Object object) {
		int position = -1;
		Object tab = null;

		for (int i = 0; i < lstModif.size(); i++) {
			tab = ((Object[]) lstModif.get(i))[1];
			if (tab == object) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * Cette m\ufffdthode ne change pas le status de l'objet. Elle retourne simplement
	 * la List d'objet pr\ufffdsent avec le status pass\ufffd en param\ufffdtre
	 * 
	 * @param status
	 * @return List d'objet
	 */
	public List getObjectWithStatus(int status) {
		// Results follow list order, which is insertion order except for entries moved to the end
		// on a status change. Order-only changes are read by passing STATUS_UPDATED_ORDER here.
		List lstObject = new ArrayList();
		for (int i = 0; i < lstModif.size(); i++) {
			if (((Integer) ((Object[]) lstModif.get(i))[0]).intValue() == status) {
				lstObject.add(((Object[]) lstModif.get(i))[1]);
			}
		}
		return lstObject;
	}

	/**
	 * Retourne tous les objet ajout\ufffdes pour la persistance
	 * @return List d'objet
	 */
	public List getNew() {
		return getObjectWithStatus(STATUS_NEW);
	}

	/**
	 * Retourne tous les objets modifi\ufffdes pour la persistance
	 * @return List d'objet
	 */
	public List getUpdated() {
		return getObjectWithStatus(STATUS_UPDATED);
	}

	/**
	 * Retourne tous les objets supprim\ufffdes pour la persistance
	 * @return List d'objet
	 */
	public List getDeleted() {
		return getObjectWithStatus(STATUS_DELETED);
	}

	public void clear() {
		lstModif.clear();
	}
}
