/*
 * Stand-in for the clinic's records server (not part of this program): the employees.
 */
package ca.ralvivio.ofys.stubserver;

import com.google.gson.JsonObject;

import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

final class Employees implements Part
{
	Employees(final JsonObject seed)
	{
	}

	@Override
	public ReturnObject call(final String endpoint, final XSession session, final JsonObject body)
	{
		return null;
	}
}
