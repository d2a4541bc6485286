/*
 * Sends a batch of log entries to a configured path as one JSON POST. The constructor turns on
 * gzip content encoding, and no session provider is passed to the base class.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.logserver.data.Log;
import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.util1.ByteSerialiser;
import ca.ralvivio.util1.restful.Response;
import ca.ralvivio.util1.restful.ResponseType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.MediaType;

public class RsAccessor extends BaseAccessor 
{
	private String path;

	public RsAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, String path) 
	{
		super(restfulClient, connectionInfoProvider, null);
		this.path = path;
		this.setUseGzipContentEncodingFilter(true);
	}
	
	public Boolean putLog(ArrayList<Log> logs, String pswd, Integer appProvider)
	{
		// The logs travel as a ByteSerialiser byte array inside the JSON map, alongside pswd and
		// appProvider. processResponse runs before struct is read, so the Boolean is taken only
		// after the response has been processed.
		Map<String, Object> post = new HashMap<String, Object>();
		byte[] bs = ByteSerialiser.serialize(logs);
		post.put("log", bs);
		post.put("pswd", pswd);
		post.put("appProvider", appProvider);
		Response<Boolean> response = (Response<Boolean>) buildResource(getSecureURI(path)).accept(MediaType.APPLICATION_JSON).type(MediaType.APPLICATION_JSON).post(new ResponseType(Boolean.class), post);
		processResponse(response);
		return response.struct;
	}
}
