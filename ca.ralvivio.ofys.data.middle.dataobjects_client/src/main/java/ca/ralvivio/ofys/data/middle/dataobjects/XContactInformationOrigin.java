/*
 * Lists where a contact entry came from, each constant carrying the int that XContactInformation
 * writes as a short. fromValue scans values() linearly and returns OFYS for null or for any
 * unmatched value, such as 9.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.util.EnumWithValue;

public enum XContactInformationOrigin implements EnumWithValue<XContactInformationOrigin>
{
	OFYS ( 0 ),
	SOFY ( 1 ),
	HUB ( 2 ),
	iCLSC ( 3 );
	
	public final int value;
	private XContactInformationOrigin( int value )
	{
		this.value = value;
	}
	@Override
	public int getValue ()
	{
		return value;
	}
	@Override
	public XContactInformationOrigin fromValue ( Integer id )
	{
		if ( id != null )
		{
			int intValue = id.intValue();
			final XContactInformationOrigin [] values = XContactInformationOrigin.values();
			for ( int i = 0 ; i < values.length; i++ )
				if ( values [ i ].value == intValue )
					return values [ i ];
		}
		return OFYS;
	}
}
