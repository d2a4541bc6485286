package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

/**
 * Editable data object that is part of a singly linked ordered list.
 * 
 * @see IOrderedDataObject
 */
public abstract class OrderedDataObject extends EditableDataObject implements IOrderedDataObject {
	private static final long serialVersionUID = 1L;

	/**
	 * The NoDirty setters change the link without the modification marking that setNext and
	 * setIsFirst apply.
	 */
	@Override
	public abstract Boolean getIsFirst();

	@Override
	public abstract IOrderedDataObject getNext();


	@Override
	public abstract void setIsFirst(Boolean isFirst);

	@Override
	public abstract void setNext(IOrderedDataObject next);


	@Override
	public abstract void setNextNoDirty(IOrderedDataObject next);

	@Override
	public abstract void setIsFirstNoDirty(Boolean isFirst);

}
