/*
 * Client for a key-value store addressed by a client code plus a key, offering get, put, delete
 * and list over a fixed service path. Unlike the other accessors, these requests are built with
 * buildWebBuilder rather than the session-bound builder. The constructor turns on gzip content
 * encoding once, for every call this instance makes.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.IKeysetAccessor;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;

import java.util.HashMap;
import java.util.Map;

public class KeysetAccessor extends BaseAccessor implements IKeysetAccessor {
	/**
	 * This path is fixed and does not use contextRoot, so it stays the same whatever context root
	 * the other accessors are given.
	 */
	private static String getPath () {
		return "/ca.ralvivio.services.war/jaxrs/keyset";
	}

	public KeysetAccessor (RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider) {
		super (restfulClient, connectionInfoProvider, sessionProvider);
		// Enabled once at construction, so the setting applies to every request later built by
		// this instance.
		this.setUseGzipContentEncodingFilter (true);
	}

	@Override
	public String get (String clientCode, String key){
		WebBuilder wb = this.buildWebBuilder (getSecureURI (getPath () + "/get"), "text/plain", "application/json");
		Map <String, Object> post = new HashMap <> ();
		post.put ("clientCode", clientCode);
		post.put ("key", key);
		// The reply body comes back as a plain String, with no ReturnObject wrapper.
		String response = wb.post (String.class, post);
		return response;
	}

	@Override
	public void put (String clientCode, String key, String value){
		WebBuilder wb = this.buildWebBuilder (getSecureURI (getPath () + "/put"), "text/plain", "application/json");
		Map <String, Object> post = new HashMap <> ();
		post.put ("clientCode", clientCode);
		post.put ("key", key);
		post.put ("value", value);
		// No response type is requested here, so any reply body is not read.
		wb.post (post);
	}

	@Override
	public void delete (String clientCode, String key){
		WebBuilder wb = this.buildWebBuilder (getSecureURI (getPath () + "/delete"), "text/plain", "application/json");
		Map <String, Object> post = new HashMap <> ();
		post.put ("clientCode", clientCode);
		post.put ("key", key);
		wb.post (post);
	}

	@Override
	public Map<String, String> list (String clientCode){
		WebBuilder wb = this.buildWebBuilder (getSecureURI (getPath () + "/list"), "text/plain", "application/json");
		Map <String, Object> post = new HashMap <> ();
		post.put ("clientCode", clientCode);
		// Map.class is a raw type, so the String key and value types of the result are not checked
		// when it is assigned.
		Map <String, String> response = wb.post (Map.class, post);
		return response;
	}

}
