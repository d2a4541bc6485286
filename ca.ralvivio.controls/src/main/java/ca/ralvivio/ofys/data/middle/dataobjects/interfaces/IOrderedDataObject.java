/*
 * Objects ordered as a linked sequence through an isFirst flag and a next reference. Each has a
 * plain setter and a NoDirty setter variant.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

public interface IOrderedDataObject
{

	public Boolean getIsFirst() ;
	
	public IOrderedDataObject getNext();

	public void setIsFirst(final Boolean isFirst);
	
	public void setNext(final IOrderedDataObject next);
	
	public void setNextNoDirty(final IOrderedDataObject next);
	
	public void setIsFirstNoDirty(final Boolean isFirst);
	
}
