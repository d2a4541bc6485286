/*
 * Client-side proxy with two calls, each posting a map to getPath() plus the method name and
 * returning the server's ReturnObject unchanged; neither call invokes disableStandardRetry.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.ICnesstAccessor;
import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.util.HashMap;
import java.util.Map;

public class CnesstAccessor extends BaseAccessor implements ICnesstAccessor {
/**
 * Endpoint prefix built from contextRoot on every call: "/" + contextRoot +
 * "/jaxrs/CnesstAccessor".
 */
private static String getPath() {
		return "/" + contextRoot +"/jaxrs/CnesstAccessor";
	}
	public CnesstAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider) {
		super(restfulClient, connectionInfoProvider, sessionProvider);
	}
	@Override
		public ReturnObject sendEformData(Integer idEformData) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/sendEformData"), "application/octet-stream", "application/json");
			Map<String, Object> post = new HashMap<String, Object>();
			// idEformData is a boxed Integer, so a null value is stored under "id" rather than
			// dropped.
			post.put("id", idEformData);
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject getDomainValues() {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/getDomainValues"), "application/octet-stream", "application/json");
			// No arguments, so an empty map is posted.
			Map<String, Object> post = new HashMap<String, Object>();
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
}
