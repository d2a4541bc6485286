/*
 * Fetches professionals, company details and a schedule from the RvsqAccessor service, each by a
 * POST that carries the session. Every method builds a new request from getPath, posts a small map
 * and returns the ReturnObject the readers decode. ReturnObject is a type
 * ReturnObjectResponseReader accepts.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.IRvsqAccessor;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.MediaType;

public class RvsqAccessor extends BaseAccessor implements IRvsqAccessor{
	/**
	 * Rebuilt on every call from contextRoot, so each request uses the value of contextRoot at the
	 * time of the call.
	 */
	private static String getPath() {
		return "/" + contextRoot + "/jaxrs/RvsqAccessor";
	}

	public RvsqAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider) {
		super(restfulClient, connectionInfoProvider, sessionProvider);
	}

	public ReturnObject getProfessionnals() 
	{
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getProfessionnals"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
		// The map is empty because these endpoints take no parameters beyond the session.
		Map<String, Object> post = new HashMap();
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject getCompanyDetails() 
	{
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getCompanyDetails"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
		Map<String, Object> post = new HashMap();
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject getSchedule(Integer idProfAnc) 
	{
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getSchedule"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
		Map<String, Object> post = new HashMap();
		// idProfAnc is sent under the key id, and a null value goes into the map as it is.
		post.put("id", idProfAnc);
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
}
