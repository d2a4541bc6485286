/*
 * Records one use of a referenced object: the reference type and id, optionally the object itself,
 * when it was used, how many times, and by which user. It is a plain bean whose setters only
 * assign, and equality depends on the id once one is set.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;

public class XObjectUsage
	implements IDataObject
{	private static final long serialVersionUID = 1L;

	/**
	 * Reference type value tested by isType; isType(PATIENT) is true only when referenceType holds
	 * 1.
	 */
	public static final int PATIENT = 1;
	
	
	private Integer id;
	private Integer referenceType;
	private Integer referenceId;
	private IDataObject referenceObject;
	private Long datetimeUsed;
	private Integer timesUsed;
	private XBaseUser user;

	
	@Override
	public Integer getId()
	{	return this.id;
	}

	
	
	@Override
	public void setId(final Integer id)
	{	this.id = id;
	}
	
	
	
	/**
	 * Null-safe: a null referenceType gives false. The int argument is boxed, so Integer.equals
	 * compares by value.
	 */
	public boolean isType( int type )
	{	
		return this.getReferenceType() != null && this.getReferenceType().equals( type );
	}
	


	
	public Integer getReferenceType()
	{	
		return this.referenceType;
	}

	
	
	public void setReferenceType( Integer referenceType )
	{	this.referenceType = referenceType;
	}

	
	
	public Integer getReferenceId()
	{	
		return this.referenceId;
	}

	
	
	public void setReferenceId( Integer referenceId )
	{	this.referenceId = referenceId;
	}

	
	
	public Long getDatetimeUsed()
	{	return this.datetimeUsed;
	}

	
	
	public void setDatetimeUsed(Long datetimeUsed)
	{	this.datetimeUsed = datetimeUsed;
	}

	
	
	public Integer getTimesUsed()
	{
		return this.timesUsed;
	}

	
	
	public void setTimesUsed( Integer timesUsed )
	{	
		this.timesUsed = timesUsed;
	}

	
	
	public XBaseUser getUser()
	{	
		return this.user;
	}

	
	
	public void setUser(XBaseUser user)
	{	this.user = user;
	}

	
	
	public IDataObject getReferenceObject()
	{	
		return this.referenceObject;
	}

	
	
	public void setReferenceObject( IDataObject referenceObject )
	{	this.referenceObject = referenceObject;
	}

	
	
	@Override
	@Deprecated
	public void initialize()
	{
	}

	
	
	/**
	 * Object.clone copies fields by reference, so the copy shares referenceObject and user with
	 * the original.
	 */
	public XObjectUsage clone()
	{	try
		{	
			return (XObjectUsage) super.clone();
		}
		catch (CloneNotSupportedException e)
		{   throw new InternalError(e.getMessage());
		}
	}

	@Override
	public String toString()
	{	return String.format( "XObjectUsage [id=%s, referenceType=%s, referenceId=%s, referenceObject=%s, datetimeUsed=%s, timesUsed=%s, user=%s]", 
			this.id, this.referenceType, this.referenceId, this.referenceObject, this.datetimeUsed, this.timesUsed, this.user);
	}


	
	@Override
	public boolean equals(Object obj)
	{	boolean equals = false;
		
		if (obj instanceof XObjectUsage)
		{	if (this.getId() == null)
			{	equals = super.equals(obj);
			}
			else
			{	equals = this.hashCode() == obj.hashCode();
			}
		}

		
		return equals;
	}
	
	
	/**
	 * Without an id this falls back to Object's identity hash; with id 5 it hashes the string
	 * "XObjectUsage5". equals compares these hashes, so two usages with the same id compare equal.
	 */
	@Override
	public int hashCode()
	{	int hashCode = 0;
		
		if ( this.getId() == null)
		{	hashCode = super.hashCode();
		}
		else
		{	hashCode = ("XObjectUsage" + this.getId().hashCode()).hashCode();
		}

		
		
		return hashCode;
	}


	
}
