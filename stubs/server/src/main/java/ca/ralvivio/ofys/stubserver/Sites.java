/*
 * Stand-in for the clinic's records server (not part of this program): the sites.
 */
package ca.ralvivio.ofys.stubserver;

import java.util.List;

import com.google.gson.JsonObject;

import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

final class Sites implements Part
{
	Sites(final List<Records.SeedSite> seed)
	{
	}

	@Override
	public ReturnObject call(final String endpoint, final XSession session, final JsonObject body)
	{
		return null;
	}
}
