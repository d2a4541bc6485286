/*
 * Holds up to four image names, one per corner, as a serializable value object with value-based
 * equals and hashCode and a shallow clone. Any corner may be null, and both equals and hashCode
 * treat null as an ordinary value rather than failing. NULL_DECORATORS supplies an instance with
 * every corner null.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICloneable;

import java.io.Serializable;

public final class XImageDecorator 
	implements Serializable, ICloneable
{

	private static final long serialVersionUID = 1L;

	
	public static final XImageDecorator NULL_DECORATORS = new XImageDecorator(null,null,null,null);
	
	
	public String topRightImageName;
	public String topLeftImageName;
	public String bottomRightImageName;
	public String bottomLeftImageName;
	
	public XImageDecorator()
	{	
	}

	/**
	 * Parameter order is top-right, top-left, bottom-left, bottom-right, which differs from the
	 * field declaration order, so callers must pass the bottom-left name before the bottom-right
	 * one.
	 */
	public XImageDecorator( final String topRightImageName, final String topLeftImageName, final String bottomLeftImageName, final String bottomRightImageName )
	{	this.topRightImageName = topRightImageName;
		this.topLeftImageName = topLeftImageName;
		this.bottomLeftImageName = bottomLeftImageName;
		this.bottomRightImageName = bottomRightImageName;
	}


	public String getTopRightImageName()
	{	
		return this.topRightImageName;
	}
	public void setTopRightImageName( final String topRightImageName )
	{	this.topRightImageName = topRightImageName;
	}


	public String getTopLeftImageName()
	{	return this.topLeftImageName;
	}
	public void setTopLeftImageName( final String topLeftImageName )
	{	this.topLeftImageName = topLeftImageName;
	}

	public String getBottomRightImageName()
	{	return this.bottomRightImageName;
	}
	public void setBottomRightImageName( final String bottomRightImageName )
	{	this.bottomRightImageName = bottomRightImageName;
	}



	public String getBottomLeftImageName()
	{	return this.bottomLeftImageName;
	}
	public void setBottomLeftImageName( final String bottomLeftImageName )
	{	this.bottomLeftImageName = bottomLeftImageName;
	}


	@Override
	public String toString()
	{	return String.format( "XImageDecorator [TopRight=%s, TopLeft=%s, BottonLeft=%s, BottomRight=%s]", 
			this.topRightImageName, this.topLeftImageName, this.bottomLeftImageName, this.bottomRightImageName);
	}


	/**
	 * Object.clone copies the four String references; Strings are immutable, so the copy shares
	 * nothing that can change under the original. The checked CloneNotSupportedException is
	 * rethrown as InternalError.
	 */
	@Override
	public XImageDecorator clone()
	{	try
		{	XImageDecorator c = ( XImageDecorator) super.clone();
		
			return c;        
		}
		catch (CloneNotSupportedException e)
		{   throw new InternalError(e.getMessage());
		}
	}


	/**
	 * Combines the corners in the order bottom-left, bottom-right, top-left, top-right with
	 * multiplier 31, using 0 for null; with every corner null the result is 31^4 = 923521. Equal
	 * decorators hash equally because equals compares the same four fields.
	 */
	@Override
	public int hashCode()
	{	final int prime = 31;
	    int result = 1;
	    result = prime * result + ((this.bottomLeftImageName == null) ? 0 : this.bottomLeftImageName.hashCode());
	    result = prime * result + ((this.bottomRightImageName== null) ? 0 : this.bottomRightImageName.hashCode());
	    result = prime * result + ((this.topLeftImageName == null) ? 0 : this.topLeftImageName.hashCode());
	    result = prime * result + ((this.topRightImageName == null) ? 0 : this.topRightImageName.hashCode());
	    
	    return result;
	}


	@Override
	public boolean equals(Object obj)
	{	if (this == obj)
	    {	return true;
	    }
	    if (obj == null)
	    {	return false;
	    }
	    // Exact class comparison rather than instanceof; since the class is final, only
	    // XImageDecorator objects can match.
	    if (getClass() != obj.getClass())
	    {	return false;
	    }
	    XImageDecorator other = (XImageDecorator) obj;
	    if (this.bottomLeftImageName == null)
	    {	if (other.bottomLeftImageName != null)
	        {	return false;
	        }
	    }
	    else if (!this.bottomLeftImageName.equals(other.bottomLeftImageName))
	    {	return false;
	    }
	    if (this.bottomRightImageName== null)
	    {	if (other.bottomRightImageName!= null)
	        {	return false;
	        }
	    }
	    else if (!this.bottomRightImageName.equals(other.bottomRightImageName))
	    { return false;
	    }
	    if (this.topLeftImageName == null)
	    {	if (other.topLeftImageName != null)
	        {	return false;
	        }
	    }
	    else if (!this.topLeftImageName.equals(other.topLeftImageName))
	    {	return false;
	    }
	    if (this.topRightImageName == null)
	    {	if (other.topRightImageName != null)
	        {	return false;
	        }
	    }
	    else if (!this.topRightImageName.equals(other.topRightImageName))
	    {	return false;
	    }
	    
	    return true;
	}


}
