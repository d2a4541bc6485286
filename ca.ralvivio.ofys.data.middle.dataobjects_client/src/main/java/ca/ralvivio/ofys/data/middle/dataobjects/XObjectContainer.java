package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IMinimalEditableDataObject;

import java.util.List;

/**
 * a container holding multiple IMinimalEditableDataObject.
 */
public final class XObjectContainer
	extends EditableDataObject
{	private static final long serialVersionUID = 1L;

	private IEditableDataObjectList<IMinimalEditableDataObject> objects;
	
	
	
	public XObjectContainer()
	{	this.objects = new EditableDataObjectList<IMinimalEditableDataObject>();
	}
	
	
	
	/**
	 * Copies the elements into a new list. The given list is not kept, and a null list gives an
	 * empty container.
	 */
	public XObjectContainer( final List<? extends IMinimalEditableDataObject> c )
	{	this.objects = new EditableDataObjectList<IMinimalEditableDataObject>();
	
		if ( c != null )
		{	this.objects.addAll( c );
		}
	}
	
	
	
	/**
	 * we replace e with the same tag
	 * @param e
	 * @return true when the element was replaced.
	 */
	public boolean replaceByTagOnly( final IMinimalEditableDataObject e )
	{	boolean replaced = false;
	
		if ( e != null )
		{	final int index = this.indexOfByTag(  e );
		
			// Only the first element with the same tag is replaced. A null e or no match leaves
			// the list unchanged and returns false.
			if ( index != -1 )
			{	this.objects.set( index, e );
				
				replaced = true;
			}
		}
		
		
		return replaced;
	}
	
	
	
	/**
	 * @param o
	 * @return The index of the first occurrence of the specified element in
     *     this list, or -1 if this list does not contain the element.
     *     More formally, returns the lowest index <tt>i</tt> such that
     *     <tt>o.equalsByTag(get(i))</tt>,
     *     or -1 if there is no such index.
	 *     
	 */
	private int indexOfByTag( final IMinimalEditableDataObject o )
	{	
		final int size = this.objects.size();
		// replaceByTagOnly never passes null, so this branch runs only if another caller does.
		if ( o == null )
		{	for ( int i = 0; i < size; i++ )
			{	if ( this.objects.get( i ) == null )
				{	return i;
				}
			}
		}
		else
		{	for ( int i = 0; i < size; i++ )
			{	if ( o.equalsByTag( this.objects.get(i) ))
				{	return i;
				}
			}
		}
		
		return -1;	
	}
	
	
	
	
	
	/**
	 * @param e
	 * @return true
     *   if this list contains the specified element
	 * 
	 */
	public boolean contains( final IMinimalEditableDataObject e )
	{	
		// Null is never reported as contained.
		return ( e != null ) && this.objects.contains( e );
	}
	
	
	
	/**
	 * Null is silently ignored, here and in remove.
	 */
	public void add( final IMinimalEditableDataObject e )
	{	if ( e != null )
		{	this.objects.add(  e );
		}
	}
	
	
	
	public void remove( final IMinimalEditableDataObject e )
	{	if ( e != null )
		{	this.objects.remove(  e );
		}
	}
	
	
	
	/**
	 * Dirty state comes only from the list. This object's own state is not consulted.
	 */
	@Override
	public boolean isDirty()
	{	return this.getObjects().isDirty(  );
	}
	
	
	
	/**
	 * @return true when it is empty
	 */
	public boolean isEmpty()
	{	return this.objects.isEmpty(  ); 
	}
	
	
	
	@Override
	public String toString()
	{	return this.objects.toString();
	}

	
	
	public IEditableDataObjectList<IMinimalEditableDataObject> getObjects()
	{	return this.objects;
	}

	
	
	/**
	 * Discards all current elements.
	 */
	@Override
	@Deprecated
	public void initialize()
	{	this.objects = new EditableDataObjectList<IMinimalEditableDataObject>();
	}

	
	
	/**
	 * This container has no id. setId below ignores its argument.
	 */
	@Override
	public Integer getId()
	{	return null;
	}

	
	
	@Override
	public void setId( final Integer id )
	{
		//Do nothing
	}
	
	
	
	/**
	 * Built through the constructor rather than super.clone. Only the deep-cloned elements carry
	 * over, in a fresh list.
	 */
	@Override
	public XObjectContainer clone()
	{	final IEditableDataObjectList<IMinimalEditableDataObject> o = this.objects.deepClone();
		
		final XObjectContainer c = new XObjectContainer( o );
		
		return c;
	}
}
