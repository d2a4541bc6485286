/*
 * Holds a token string with an expiry fixed at construction, 5 hours minus 1 minute later
 * (17,940,000 ms); after that instant getToken returns null instead of the token.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import java.io.Serializable;

public class XMetabaseToken
	implements Serializable
{	private static final long serialVersionUID = 1L;
	
	
	private final String token;
	private final long msecSince1970;
	
	
	public XMetabaseToken( final String token )
	{	
		this.token = token;
		
		// 5 hours - 1 minute...
		this.msecSince1970 = System.currentTimeMillis() + (1000 * 60 * 60 * 5 ) - (1000 * 60);
	}
	

	
	public String getToken()
	{	// make sure we are still ok in time....
		if (System.currentTimeMillis() < this.msecSince1970)
		{	return this.token;
		}
		
		return null;
	}
	
}
