/*
 * Posts a batch of Log objects to the log server's putLog endpoint and returns the server's
 * Boolean answer.
 */
package ca.ralvivio.ofys.ui.library.log;

import ca.ralvivio.logserver.data.Log;
import ca.ralvivio.util1.ByteSerialiser;
import ca.ralvivio.util1.restful.AbstractAccessorClient;
import ca.ralvivio.util1.restful.Response;
import ca.ralvivio.util1.restful.ResponseType;
import ca.ralvivio.util1.restful.WebBuilder;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RsAccessor extends AbstractAccessorClient 
{
	public RsAccessor(URL address, String contextRoot) {
		super(address, contextRoot);
	}

	public Boolean putLog (ArrayList<Log> logs, String pswd, Integer appProvider) {

		WebBuilder r = buildWebBuilder (getSecureURI("/putLog"), "application/json", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		// The list goes as a serialized byte array, next to the password and provider id, and
		// response.struct is returned after processResponse; the caller treats anything but TRUE
		// as failure.
		byte[] bs = ByteSerialiser.serialize (logs);
		post.put ("log", bs);
		post.put ("pswd", pswd);
		post.put ("appProvider", appProvider);
		Response<Boolean> response = r.post (new ResponseType<Boolean> (Boolean.class), post);
		processResponse (response);
		return response.struct;
	}
}
