/*
 * Three importance levels, each with an int id from 0 to 2 and display text fetched from Messages
 * under XTaskPriority keys when the enum is initialized.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.util.EnumWithValue;

public enum XMsgImportance
	implements EnumWithValue<XMsgImportance>
{	BAS		( new Integer( 0 ), Messages.getString("XTaskPriority.BAS") ),				//$NON-NLS-1$
	NORMAL	( new Integer( 1 ), Messages.getString("XTaskPriority.NORMAL") ),	 		//$NON-NLS-1$
	HAUT	( new Integer( 2 ), Messages.getString("XTaskPriority.HAUT") );	 			//$NON-NLS-1$
	
	
	private int id;
	private final String t;
	
	
	XMsgImportance( final int value, final String text )
	{	this.id = value;
		this.t = text;
	}

	
	
	public int getValue()
	{	return this.id;
	}
	

	
	public String getTexte()
		{	return this.t;
		}
	

	
	public static XMsgImportance from( final Integer value )
	{	
		if ( value != null )
		{	final int intValue = value.intValue(  ); 
			for ( XMsgImportance e : XMsgImportance.values() )
			{	if ( e.id == intValue )
				{	return e;
				}
			}
		}
		
		// A null or unknown id, such as 5, falls back to NORMAL rather than null.
		return NORMAL;
	}



	@Override
	public XMsgImportance fromValue( final Integer id )
	{	
		return from( id );
	}
}
