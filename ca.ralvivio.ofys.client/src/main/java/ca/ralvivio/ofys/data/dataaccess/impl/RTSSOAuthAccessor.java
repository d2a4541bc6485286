/*
 * Client-side calls for a redirect-based sign-in exchange: get an authorization URL, trade an
 * authorization code for an access token, and log out, each tied to the caller's redirectUri.
 * Every method builds its request with buildWebBuilderWithSession from BaseAccessor, fills a fresh
 * HashMap body and hands back the ReturnObject unchanged. The class has no fields of its own, so
 * nothing carries over from one call to the next.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.IRTSSOAuthAccessor;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.MediaType;

/**
 * Each call posts a map to the endpoint of the same name under getPath() and returns the server's
 * ReturnObject. Standard retry is left enabled on all three calls.
 */
public class RTSSOAuthAccessor extends BaseAccessor implements IRTSSOAuthAccessor {
	private static String getPath() {
		// contextRoot is static and is read on every call, so with contextRoot "app" the path is
		// "/app/jaxrs/RTSSOAuthAccessor", and a later change takes effect on the next request.
		return "/" + contextRoot + "/jaxrs/RTSSOAuthAccessor";
	}
	
	public RTSSOAuthAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider) {
		super(restfulClient, connectionInfoProvider, sessionProvider);
	}
	
	@Override
	public ReturnObject getAuthUrl(String redirectUri) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getAuthUrl"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON); 
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("redirectUri", redirectUri);
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject obtainAccessTokenWithAuthCode(String redirectUri, String authCode) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/obtainAccessTokenWithAuthCode"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON); 
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("redirectUri", redirectUri);
		// Both keys are put even when null, because HashMap stores null values; unlike the pin
		// handling elsewhere, nothing is left out of this body.
		post.put("authCode", authCode);
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject logOut(String redirectUri) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/logOut"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON); 
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("redirectUri", redirectUri);
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
}
