package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import java.util.List;

public class OrderedDataObjectList <E extends OrderedDataObject> extends EditableDataObjectList<E> {
	
	private static final long serialVersionUID = 1716418658035727859L;

	/**
	 * Adds the element at the end of the list without marking the order as modified.
	 * @param e
	 */
	public void addAsLast(final E e) {
		this.addAsLast(e, false);
	}
	
	/**
	 * @param e
	 * @param updateOrder
	 */
	public void addAsLast(final E e, final boolean updateOrder) {
		// The chain is walked from the first non-deleted element, so each append costs time
		// proportional to the chain length. The new element is linked in the chain and also added
		// to the backing list.
		IOrderedDataObject p;
		p = this.getFirst();
		if (p != null) {
			IOrderedDataObject q;
			// Walk to the last element of the chain
			q = p;
			// p is not null here, so q always ends on the last element.
			while (q != null) {
				if( q.getNext() == null) break;
				q = q.getNext();
			}

			if (updateOrder) {
				e.setIsFirst(Boolean.FALSE);
				q.setNext(e);
			} else {
				e.setIsFirstNoDirty(Boolean.FALSE);
				q.setNextNoDirty(e);
			}
		}else{
			// With no first element, e becomes the head of the chain.
			if (updateOrder) {
				e.setIsFirst(Boolean.TRUE);				
			
			}else{
				e.setIsFirstNoDirty(Boolean.TRUE);
			}
		}
		this.list.add(e);
	}

	@Override
	public OrderedDataObjectList<E> deepClone() {

		// Only elements reachable through getNext from getFirst are copied. Each copy is linked to
		// the previous copy with setNextNoDirty, so building the clone does not mark any order as
		// modified.
		final OrderedDataObjectList<E> clone = new OrderedDataObjectList<E>();
		
		E p = this.getFirst();

		E l = null;
		
		clone.clear();

		while (p != null) {
			p = (E)p.clone();
			if (l != null) {
				l.setNextNoDirty(p);
			}
			clone.add(p);
			l = p;
			p = (E)p.getNext();
		}

		return clone;
	}
	
	/**
	 * @see List
	 * @return
	 */
	public E getFirst() {
		// Elements whose status is in the deleted set can never be returned as first.
		List<E> lst = this.getObject_NOT_WithStatus(ModificationStatusManager.deleted);
		E item = null;
		for (E e : lst) {
			// getIsFirst returns a Boolean, and a null value would throw NullPointerException when
			// unboxed.
			if (e != null && e.getIsFirst()) {
				item = e;
				break;
			}
		}
		
		return item;
	}

	@Override
	public OrderedDataObjectList<E> clone() {
		return (OrderedDataObjectList<E>) super.clone();
	}
	
	/**
	 * Same as getFirst.
	 * @return
	 */
	public E getFirstSortedItem() {
		return this.getFirst();
	}
	

}
