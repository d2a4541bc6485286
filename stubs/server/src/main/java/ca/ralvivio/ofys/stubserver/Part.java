/*
 * Stand-in for the clinic's records server (not part of this program): one kind of records and
 * the calls that read and store them.
 */
package ca.ralvivio.ofys.stubserver;

import com.google.gson.JsonObject;

import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

interface Part
{
	/** The answer to Accessor/method for the session's user; null when this part has no such endpoint. */
	ReturnObject call(String endpoint, XSession session, JsonObject body);
}
