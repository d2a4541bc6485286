/*
 * Carries three local settings, a font name and two flags, as an editable data object that Kryo
 * can serialize. Each setter stores the value and then marks the object updated, and initialize
 * marks it new. write and read must handle the fields in the same order (font, connection flag,
 * printer flag, then the superclass state), or the stream will be misread.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public final class XLocalPreferencesContainer
	extends EditableDataObject
	implements KryoSerializable
{	private static final long serialVersionUID = -7972860318390677803L;

	
	
		public String localFont;
		
		public boolean connectionAlwaysActive;
		
		public boolean useDefaultPrinter;
	
	@Override
	public void write( Kryo k, Output out )
	{	
		out.writeString( this.getLocalFont() );
		
		out.writeBoolean( this.getConnectionAlwaysActive() );

		out.writeBoolean( this.getUseDefaultPrinter() );			
		
		super.write( k, out );
	}
	
	
	@Override
	public void read( Kryo k, Input in )
	{	this.localFont = in.readString();
		
		this.connectionAlwaysActive = in.readBoolean();
		
		this.useDefaultPrinter = in.readBoolean();
		
		super.read( k, in );
	}
	
	
	
	@Override
	public void initialize()
	{	this.setNew(  );
	}
	
	
	/**
	 * Always returns 0, and setId ignores its argument, so the id is never null and the id branch
	 * of equals and hashCode is the one always taken.
	 */
	@Override
	public Integer getId()
	{	return new Integer(0);
	}
	
	
	@Override
	public void setId( final Integer id )
	{	this.setUpdated(  );
	}

	
	
	public boolean getConnectionAlwaysActive(  )
	{	return this.connectionAlwaysActive;	
	}


	public void setConnectionAlwaysActive( final boolean connectionAlwaysActive  )
	{	this.connectionAlwaysActive = connectionAlwaysActive;
		this.setUpdated(  );
	}






	public String getLocalFont(  )
	{	return this.localFont;	
	}

	
	
	public void setLocalFont( final String aLocalFont  )
	{	this.localFont = aLocalFont;
		this.setUpdated(  );
	}




	public boolean getUseDefaultPrinter()
	{	return this.useDefaultPrinter;
	}

	
	
	public void setUseDefaultPrinter(final boolean aUseDefaultPrinter)
	{	this.useDefaultPrinter = aUseDefaultPrinter;
		this.setUpdated(  );
	}

	
	
	



	
	@Override
    public boolean equals (Object obj)
    {	boolean equals = false;
        
		if (obj instanceof XLocalPreferencesContainer)
        {   if (this.getId () == null)
            {   equals = super.equals (obj);
            }
            else
            {   equals = this.hashCode () == obj.hashCode ();
            }
        }
        
		return equals;
    }
	
	
	
	/**
	 * With the id fixed at 0 the hashed string is "XStorePreferencesContainer0", so every instance
	 * gets the same hash and equals reports any two instances as equal.
	 */
	@Override
    public int hashCode ()
    {   int hashCode = 0;

        if (this.getId () == null)
        {   hashCode = super.hashCode ();
        }
        else
        {   hashCode = ("XStorePreferencesContainer" + this.getId ().hashCode ()).hashCode ();
        }

        
        
        return hashCode;
    }



	/**
	 * Copies the three fields explicitly on top of the superclass clone; the String is immutable,
	 * so sharing its reference is enough.
	 */
	@Override
	public XLocalPreferencesContainer clone()
    {	XLocalPreferencesContainer c = ( XLocalPreferencesContainer )super.clone();

		c.localFont = this.localFont;
 
		c.connectionAlwaysActive = this.connectionAlwaysActive;

		c.useDefaultPrinter = this.useDefaultPrinter;
        
		return c;
    }



}
