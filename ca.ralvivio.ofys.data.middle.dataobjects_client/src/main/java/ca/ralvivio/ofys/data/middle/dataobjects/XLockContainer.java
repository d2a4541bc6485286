/*
 * Groups objects into three lists for one action: to lock for read, to lock for write and to
 * unlock. The lists are created once, exposed through final fields and getters, and filled by
 * callers. Each list rejects null elements with a NullPointerException at insertion time.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * a list of object which must be lock for the specific action...
 */
public abstract class XLockContainer<T extends Serializable>
	implements Serializable
{	private static final long serialVersionUID = 1L;

	public final List<T> objectsToLockForRead = new MyArrayList<T>();
	public final List<T> objectsToLockForWrite = new MyArrayList<T>();
	
	public final List<T> objectsToUnlock = new MyArrayList<T>();
	
	
	
	public List<T> getObjectsToLockForRead()
	{	return this.objectsToLockForRead;
	}
	
	
	
	public List<T> getObjectsToLockForWrite()
	{	return this.objectsToLockForWrite;
	}
	
	
	
	public List<T> getObjectsToUnlock()
	{	return this.objectsToUnlock;
	}
	
	
	
	/**
	 * @return true when it is empty
	 */
	public boolean isEmpty()
	{	
		// True only when all three lists are empty; one entry in any list makes the container
		// non-empty.
		return this.objectsToLockForRead.isEmpty() && this.objectsToLockForWrite.isEmpty() && this.objectsToUnlock.isEmpty();
	}
	
	
	
	@Override
	public String toString()
	{	return String.format( "XLockContainer forRead: %s forWrite: %s toUnlock: %s", this.objectsToLockForRead, this.objectsToLockForWrite, this.objectsToUnlock );
	}

	
	

	
	private static final class MyArrayList<E>
		extends ArrayList<E>
	{	private static final long serialVersionUID = 1L;
		
	
		@Override
		public boolean add( final E e)
		{
			this.validNonNull(e);
			
			return super.add(e);
		}


		@Override
		public void add(final int index, final E element)
		{
			this.validNonNull(element);
			
			super.add(index, element);
		}


		/**
		 * Every element is checked before super.addAll runs, so a null anywhere in c throws and
		 * leaves the list unchanged; for example, adding [a, null] adds neither element.
		 */
		@Override
		public boolean addAll(final Collection<? extends E> c)
		{	
			for (final E e:c)
			{	this.validNonNull(e);
			}
			
			return super.addAll(c);
		}


		@Override
		public boolean addAll(final int index, final Collection<? extends E> c)
		{	for (final E e:c)
			{	this.validNonNull(e);
			}
			
			return super.addAll(index, c);
		}


		@Override
		public E set( final int index, final E element )
		{	
			this.validNonNull( element );
			
			return super.set(index, element);
		}


		/**
		 * Shared guard used by add, add at an index, both addAll forms and set.
		 */
		private void validNonNull( final E element )
		{	if (element == null)
			{	throw new NullPointerException("this list does not allow null element");
			}
		}
	}
}
