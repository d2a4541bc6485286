/*
 * Tracks data objects being edited and commits their pending changes to storage. Items are held by
 * identity in lstModif, and their status is always read back from the item itself through
 * IEditableDataObject rather than stored here. The filter methods build fresh lists from that
 * status. doOperations then calls save, update, updateOrder or delete per item. In sorted mode it
 * instead walks a linked chain from its first item, writing the tail first. The static
 * modifyStatus is a separate table that combines int status codes, and a static map keeps lists
 * for drag and drop.
 */
package ca.ralvivio.controls;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatusManager;
import ca.ralvivio.ofys.status.MultiStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class StatusList<E> implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Int codes used only by modifyStatus and IStatusListItem; the list queries use
	 * ModificationStatusManager.ModificationStatus values instead.
	 */
	public static final int STATUS_NEUTRAL = 0;
	public static final int STATUS_NEW = 1;
	public static final int STATUS_UPDATED = 2;
	public static final int STATUS_DELETED = 3;
	public static final int STATUS_NON_EXISTING = 4;
	public static final int STATUS_UPDATED_ORDER = 5;
	
	/**
	 * Insertion-ordered tracked items; each must implement IEditableDataObject, and in sorted mode
	 * also ListTable.ISortedTableItem, because the methods below cast them.
	 */
	protected final ArrayList<IStatusListItem> lstModif; 

	/**
	 * Ajouter le status en cours au nouveau et appliquer la modification
	 * @param oldStatus
	 * @param newStatus
	 * @return le status résultant
	 */
	public static int modifyStatus(int oldStatus, int newStatus){
		// Starting from oldStatus means any pair the switches do not set, including the ones that
		// only print a message, keeps the old status.
		int result = oldStatus;
		
		switch (newStatus) {
		// Neutral clears every pending change, but an item already at NON_EXISTING stays there.
		case STATUS_NEUTRAL:
			switch (oldStatus) {
			case STATUS_NEUTRAL:
				break;
			case STATUS_NEW:
				result = STATUS_NEUTRAL;
				break;
			case STATUS_UPDATED:
				result = STATUS_NEUTRAL;
				break;
			case STATUS_DELETED:
				result = STATUS_NEUTRAL;
				break;
			case STATUS_NON_EXISTING:
				break;
			case STATUS_UPDATED_ORDER:
				result = STATUS_NEUTRAL;
				break;
			}
			break;
		// Marking new only takes effect from NEUTRAL or NON_EXISTING; from NEW, UPDATED, DELETED
		// or UPDATED_ORDER the old status is kept.
		case STATUS_NEW:
			switch (oldStatus) {
			case STATUS_NEUTRAL:
				result = STATUS_NEW;
				break;
			case STATUS_NEW:
				break;
			case STATUS_UPDATED:
				System.out.println("Devrait pas \ufffdtre ajout\ufffd deux fois! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
				break;
			case STATUS_DELETED:
				System.out.println("Objet effac\ufffd devrait pas \ufffdtre rajout\ufffd! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
				break;
			case STATUS_NON_EXISTING:
				result = STATUS_NEW;
				break;
			case STATUS_UPDATED_ORDER:
				System.out.println("Devrait pas \ufffdtre ajout\ufffd deux fois! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
				break;
			}
			break;
		// An edit to an unsaved item keeps it NEW, so it is still inserted rather than updated:
		// modifyStatus(NEW, UPDATED) returns NEW.
		case STATUS_UPDATED:
			switch (oldStatus) {
			case STATUS_NEUTRAL:
				result = STATUS_UPDATED;
				break;
			case STATUS_NEW:
				//Modifier le status mais rester en STATUS_NEW
				result = STATUS_NEW;
				break;
			case STATUS_DELETED:
				result = STATUS_UPDATED;
				break;
			case STATUS_NON_EXISTING:
				System.out.println("STATUS_NON_EXISTING mod en - STATUS_UPDATED... Devrait d\ufffdj\ufffd exister modifi\ufffd malgr\ufffds tous ! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
				//ne devrait pas arriver...
				result = STATUS_NEW;
				break;
			case STATUS_UPDATED_ORDER:
				result = STATUS_UPDATED;
				break;
			}
			break;
		// Deleting an unsaved item gives NON_EXISTING, so nothing is written: modifyStatus(NEW,
		// DELETED) returns NON_EXISTING.
		case STATUS_DELETED:
			switch (oldStatus) {
			case STATUS_NEUTRAL:
				result = STATUS_DELETED;
				break;
			case STATUS_NEW:
				result = STATUS_NON_EXISTING;
				break;
			case STATUS_UPDATED:
				result = STATUS_DELETED;
				break;
			case STATUS_DELETED:
				System.out.println("Devrait pas \ufffdtre effac\ufffd deux fois ! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
				break;
			case STATUS_NON_EXISTING:
				System.out.println("Devrait d\ufffdj\ufffd exister supprim\ufffd malgr\ufffds tous ! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
				result = STATUS_NON_EXISTING;
				break;
			case STATUS_UPDATED_ORDER:
				result = STATUS_DELETED;
				break;
			}
			break;
		case STATUS_NON_EXISTING:
			// The result is NON_EXISTING for any old status; the inner switch only prints.
			result = STATUS_NON_EXISTING;
			switch (oldStatus) {
			case STATUS_NEUTRAL:
				System.out.println("Devrait jamais arriv\ufffd ! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
				break;
			case STATUS_NEW:
				System.out.println("Devrait jamais arriv\ufffd ! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
				break;
			case STATUS_UPDATED:
				System.out.println("Devrait jamais arriv\ufffd ! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
				break;
			case STATUS_DELETED:
				System.out.println("Devrait jamais arriv\ufffd ! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
				break;
			case STATUS_NON_EXISTING:
				System.out.println("Devrait jamais arriv\ufffd ! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
				break;
			case STATUS_UPDATED_ORDER:
				System.out.println("Devrait jamais arriv\ufffd ! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
				break;
			}
			break;
		// A reorder does not downgrade a full update: modifyStatus(UPDATED, UPDATED_ORDER) stays
		// UPDATED, and DELETED also stays as it was.
		case STATUS_UPDATED_ORDER:
			switch (oldStatus) {
			case STATUS_NEUTRAL:
				result = STATUS_UPDATED_ORDER;
				break;
			case STATUS_NEW:
				//Modifier le status mais rester en STATUS_NEW
				result = STATUS_NEW;
				break;
			case STATUS_DELETED:
				System.out.println("Devrait pas \ufffdtre modifi\ufffd apr\ufffds \ufffdtre supprim\ufffd ! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
				break;
			case STATUS_NON_EXISTING:
				System.out.println("Devrait d\ufffdj\ufffd exister modifi\ufffd malgr\ufffd tous ! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
				result = STATUS_NEW;
				break;
			case STATUS_UPDATED:
				break;
			}
			break;

		}
		return result;
	}

	public StatusList() {		
		this(false);
	}

	/**
	 * isSorted picks the commit and delete strategy used by doOperations and deleteAll.
	 */
	public StatusList(boolean isSorted) {		
		lstModif = new ArrayList<IStatusListItem>();
		this.isSorted = isSorted;
	}
	
	/**
	 * Goes through add(IStatusListItem), so items already tracked are skipped.
	 */
	public void add(List<IStatusListItem> hibObj){
		for(int i = 0;i < hibObj.size();i++){
			this.add(hibObj.get(i));
		}
	}
	
	/**
	 * getStatus reports NON_EXISTING for an absent item, which is the only case where the item is
	 * appended; a tracked item whose own status is NON_EXISTING also passes this check and is
	 * appended again.
	 */
	public void add(IStatusListItem hibObj){
		ModificationStatusManager.ModificationStatus status = this.getStatus(hibObj);
		//Si n'est pas déjà dans la liste...
		if(status.equals(ModificationStatusManager.ModificationStatus.STATUS_NON_EXISTING)){
			lstModif.add(hibObj);
		}
		
	}
	
	/**
	 * Appends with no presence check, so the same object can end up tracked twice.
	 */
	public void addWithoutStatusModif(IStatusListItem hibObj){
		lstModif.add((hibObj));
	}
	
	/**
	 * Matches by reference, not equals, and returns the status of the first match; an item whose
	 * class lacks IEditableDataObject throws ClassCastException here.
	 */
	public ModificationStatusManager.ModificationStatus getStatus(IStatusListItem object){
		ModificationStatusManager.ModificationStatus status = ModificationStatusManager.ModificationStatus.STATUS_NON_EXISTING;
		
		for(int i = 0;i < lstModif.size();i++){
			if (lstModif.get(i) == object) {
				status = ((IEditableDataObject)lstModif.get(i)).getModificationStatus();
				break;
			}
		}

		return status;
	}
	
	/**
	 * Reference match; returns -1 when the object is not tracked.
	 */
	public int getPosition(IStatusListItem object){
		IStatusListItem tab = null;
		int position = -1;
		
		for(int i = 0;i < lstModif.size();i++){
			tab = lstModif.get(i);
			if (tab == object) {
				position = i;
				break;
			} 
		}
		
		return position;
	}
	
	/**
	 * Returns a new list in tracking order; changing it does not alter lstModif.
	 */
	public List<IStatusListItem> getObjectWithStatus(ModificationStatusManager.ModificationStatus status){
		List<IStatusListItem> lstObject = new ArrayList<IStatusListItem>();
		
		for(int i = 0;i < lstModif.size();i++){
			if (((IEditableDataObject)lstModif.get(i)).getModificationStatus().equals(status)) {
				lstObject.add(lstModif.get(i));
			} 
		}

		return lstObject;
	}
	
	/**
	 * All NEW items come before all NEW_UPDATED items, so the result is not in tracking order when
	 * both kinds are present.
	 */
	public List<IStatusListItem> getNew(){
		List<IStatusListItem> lst0 = this.getObjectWithStatus(ModificationStatusManager.ModificationStatus.STATUS_NEW);
		List<IStatusListItem> lst1 = this.getObjectWithStatus(ModificationStatusManager.ModificationStatus.STATUS_NEW_UPDATED);
		lst0.addAll(lst1);
		return lst0;
	}
	
	public List<IStatusListItem> getUpdated(){
		return (this.getObjectWithStatus(ModificationStatusManager.ModificationStatus.STATUS_UPDATED));
	}
	
	public List<IStatusListItem> getUpdatedOrder(){
		return (this.getObjectWithStatus(ModificationStatusManager.ModificationStatus.STATUS_UPDATED_ORDER));
	}

	public List<IStatusListItem> getDeleted(){
		return (this.getObjectWithStatus(ModificationStatusManager.ModificationStatus.STATUS_DELETED));
	}
	
	public List<IStatusListItem> getNeutral(){
		return (this.getObjectWithStatus(ModificationStatusManager.ModificationStatus.STATUS_NEUTRAL));
	}

	/**
	 * Leaves out UPDATED_ORDER and DELETED items.
	 */
	public List<IStatusListItem> getNewOrUpdate(){
		List<IStatusListItem> lstObject = new ArrayList<IStatusListItem>();
		
		for(int i = 0;i < lstModif.size();i++){
			if (((IEditableDataObject)lstModif.get(i)).getModificationStatus().equals(ModificationStatusManager.ModificationStatus.STATUS_NEW) ||
					((IEditableDataObject)lstModif.get(i)).getModificationStatus().equals(ModificationStatusManager.ModificationStatus.STATUS_UPDATED) ||
					((IEditableDataObject)lstModif.get(i)).getModificationStatus().equals(ModificationStatusManager.ModificationStatus.STATUS_NEW_UPDATED)) 
			{
				lstObject.add(lstModif.get(i));
			}
		}

		return lstObject;
	}

	/**
	 * Includes DELETED but not UPDATED_ORDER.
	 */
	public List<IStatusListItem> getAllModified(){
		List<IStatusListItem> lstObject = new ArrayList<IStatusListItem>();
		
		for(int i = 0;i < lstModif.size();i++){
			if (((IEditableDataObject)lstModif.get(i)).getModificationStatus().equals(ModificationStatusManager.ModificationStatus.STATUS_NEW) ||
					((IEditableDataObject)lstModif.get(i)).getModificationStatus().equals(ModificationStatusManager.ModificationStatus.STATUS_UPDATED) ||
					((IEditableDataObject)lstModif.get(i)).getModificationStatus().equals(ModificationStatusManager.ModificationStatus.STATUS_NEW_UPDATED) ||
					((IEditableDataObject)lstModif.get(i)).getModificationStatus().equals(ModificationStatusManager.ModificationStatus.STATUS_DELETED))
			{
				lstObject.add(lstModif.get(i));
			}
		}

		return lstObject;
	}
		
	/**
	 * Every tracked item except NON_EXISTING ones, so NEUTRAL and DELETED items are included.
	 */
	public List<IStatusListItem> getAll(){
		List<IStatusListItem> lstObject = new ArrayList<IStatusListItem>();
		
		for(IStatusListItem i : lstModif){
			if (!((IEditableDataObject)i).getModificationStatus().equals(ModificationStatusManager.ModificationStatus.STATUS_NON_EXISTING)) 
			{
				lstObject.add(i);
			}
		}

		return lstObject;
	}
	
	public List<IStatusListItem> getNotDeleted(){
		List<IStatusListItem> lstObject = new ArrayList<IStatusListItem>();
		
		for(IStatusListItem i : lstModif){
			if (!((IEditableDataObject)i).getModificationStatus().equals(ModificationStatusManager.ModificationStatus.STATUS_DELETED) 
				&& !((IEditableDataObject)i).getModificationStatus().equals(ModificationStatusManager.ModificationStatus.STATUS_NON_EXISTING)	
				) 
			{
				lstObject.add(i);
			}
		}

		return lstObject;
	}
	
	/**
	 * Only stops tracking; the items and their statuses are untouched.
	 */
	public void clear() {
		lstModif.clear();
	}
	
	private boolean isSorted;
	
	/**
	 * Returns true when at least one save, update or updateOrder ran; deletions alone leave it
	 * false.
	 */
	public boolean doOperations() {
		boolean hasRecords = false;
		if (!isSorted) {
			for(IStatusListItem hibObj:lstModif ) {
				ModificationStatusManager.ModificationStatus status = this.getStatus(hibObj);
				if (!status.equals(ModificationStatusManager.ModificationStatus.STATUS_NEUTRAL) &&
					!status.equals(ModificationStatusManager.ModificationStatus.STATUS_NON_EXISTING)) 
				{
					if (status.equals(ModificationStatusManager.ModificationStatus.STATUS_DELETED)) {
						// A delete does not set hasRecords.
						hibObj.delete();
					} else if (status.equals(ModificationStatusManager.ModificationStatus.STATUS_UPDATED_ORDER)) {
						hibObj.updateOrder();
						hasRecords = true;
					} else if (status.equals(ModificationStatusManager.ModificationStatus.STATUS_UPDATED)) {
						hibObj.update();
						hasRecords = true;
					} else if (status.equals(ModificationStatusManager.ModificationStatus.STATUS_NEW) ||
				               status.equals(ModificationStatusManager.ModificationStatus.STATUS_NEW_UPDATED)) 
					{
						hibObj.save();
						hasRecords = true;
					}
				}
			}
			
			return hasRecords;
		} else {
			// Liste triée : sauvegarde à partir du dernier élément de la chaîne
			List<IStatusListItem> lst = getNotDeleted();
			for(int i = 0; i < lst.size(); i++) {
				ListTable.ISortedTableItem item = (ListTable.ISortedTableItem) lst.get(i);
				if (item.getIsFirst()) {
					saveFromLast((ListTable.ISortedTableItem) lst.get(i));
					hasRecords = true;
					break;
				}
			}
			
			// In sorted mode, deletes run only after the whole chain has been written.
			lst = getDeleted();
			for(int i = 0; i < lst.size(); i++) {
				ListTable.ISortedTableItem item = (ListTable.ISortedTableItem) lst.get(i);
				item.delete();
			}
		}
		return hasRecords;
	}
	
	/**
	 * Null when no non-deleted item is flagged first.
	 */
	public ListTable.ISortedTableItem getFirstSortedItem() {
		List lst = getNotDeleted();
		ListTable.ISortedTableItem item = null;
		for(int i = 0; i < lst.size(); i++) {
			if (((ListTable.ISortedTableItem) lst.get(i)).getIsFirst()) {
				item = (ListTable.ISortedTableItem) lst.get(i);
				break;
			}
		}
		return item;
	}	
	
	/**
	 * Recursion depth equals the chain length. A chained item that is not tracked gets
	 * NON_EXISTING from getStatus and, like NEUTRAL ones, is not written.
	 */
	private void saveFromLast(ListTable.ISortedTableItem item) {
		if (item.getNext() != null) {
			saveFromLast((ListTable.ISortedTableItem) item.getNext());
		}
		
		ModificationStatusManager.ModificationStatus status = getStatus(item);
		if (status.equals(ModificationStatusManager.ModificationStatus.STATUS_NEW) ||
			status.equals(ModificationStatusManager.ModificationStatus.STATUS_NEW_UPDATED)) 
		{
			item.save();
		} else if (status.equals(ModificationStatusManager.ModificationStatus.STATUS_UPDATED)) {
			item.update();
		} else if (status.equals(ModificationStatusManager.ModificationStatus.STATUS_UPDATED_ORDER)) {
			item.updateOrder();
		}
	}

	/**
	 * Deletes every item on the chain, tail first, whatever its status and whether or not it is
	 * tracked.
	 */
	private void deleteFromLast(ListTable.ISortedTableItem item) {
		if (item.getNext() != null) {
			deleteFromLast((ListTable.ISortedTableItem) item.getNext());
		}
		item.delete();
	}
	
	/**
	 * The unsorted branch deletes every item getAll returns, including NEUTRAL and already DELETED
	 * ones.
	 */
	public void deleteAll() {
		if (! isSorted) {
			List<IStatusListItem> list = getAll();
			for (IStatusListItem statusListItem : list) {
				statusListItem.delete();
			}			
		} else {
			// Does nothing when no item is marked first.
			ListTable.ISortedTableItem first = getFirstSortedItem();
			if (first != null) {
				deleteFromLast(first);
			}
		}
	}
	
	//Permet de garder un Status list temporaire pour un Drag & Drop
	private static Hashtable<Integer, StatusList> dragDropStatusList = new Hashtable<Integer, StatusList>();

	/**
	 * Static and shared by all instances; a repeated key replaces the earlier list, and nothing in
	 * this class removes entries. Hashtable rejects a null key or value.
	 */
	public static void addDragDropStatusList(Integer key, StatusList selectedItem) {
		dragDropStatusList.put(key, selectedItem);
	}

	/**
	 * Null for an unknown key.
	 */
	public static StatusList getDragDropStatusList(Integer key) {
		return dragDropStatusList.get(key);
	}
	
	public boolean isSorted() {
		return isSorted;
	}
	
	/**
	 * Items carry their own int status through these setters and getters; doOperations and
	 * deleteAll drive the persistence calls, and the MultiStatus returned by save is ignored
	 * there.
	 */
	public interface IStatusListItem {

		public void setNew();
		public void setUpdated();
		public void setUpdatedOrder();
		public void setDeleted();
		public int getModifiedStatus();
		public void setModifiedStatus(int modifiedStatus);
		public MultiStatus save();	
		public void update();
		public void updateOrder();
		public void delete();
		
	}

}
