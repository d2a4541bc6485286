/*
 * Stand-in for the clinic's records server (not part of this program): the billable resources (services), sectors and taxes.
 */
package ca.ralvivio.ofys.stubserver;

import com.google.gson.JsonObject;

import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

final class Ressources implements Part
{
	Ressources(final JsonObject seed)
	{
	}

	@Override
	public ReturnObject call(final String endpoint, final XSession session, final JsonObject body)
	{
		return null;
	}
}
