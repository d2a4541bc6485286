/*
 * Client-side proxy for the server's facility endpoints, where each public method sends one
 * session-bound POST under the prefix from getPath. Arguments go into a fresh HashMap under fixed
 * keys; data objects pass through the inherited serialize first. The builder's ReturnObject is
 * returned unchanged. Only save disables the standard retry.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.IFacilityAccessor;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.util.HashMap;
import java.util.Map;

public class FacilityAccessor extends BaseAccessor implements IFacilityAccessor {
	private static String getPath() {
		return "/" + contextRoot + "/jaxrs/FacilityAccessor";
	}

	public FacilityAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider) {
		super(restfulClient, connectionInfoProvider, sessionProvider);
	}
	public ReturnObject delete(IDataObject dataObject,boolean askQuestion) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/delete"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		// The object is serialized before posting and sent with the askQuestion flag, but standard
		// retry stays on here, unlike save.
		post.put("dataObject", serialize(dataObject));
		post.put("askQuestion", askQuestion);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject findSiteB2bLogHeaders(int idSite,Integer limit) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findSiteB2bLogHeaders"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		post.put("idSite", idSite);
		// idSite is a primitive and always present, while limit is an Integer that may be null and
		// is put in the map unchanged.
		post.put("limit", limit);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject readB2bSyncLog(int idSiteB2bLog) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/readB2bSyncLog"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		// The log id is sent under the plain key "id", not under a name tied to the log.
		post.put("id", idSiteB2bLog);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject save(IDataObject dataObject,boolean askQuestion) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/save"), "application/octet-stream", "application/json");
		// Standard retry is turned off for save, the one write call in this class that does so.
		wb.disableStandardRetry();

		Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", serialize(dataObject));
		post.put("askQuestion", askQuestion);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject getSite(int idSite) {
		// The request posts to the "/get" endpoint, not "/getSite", so the method name and the
		// server path differ.
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/get"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", idSite);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject findFixedPharmacies(String searchString) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findFixedPharmacies"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		// The search text is sent as given; a null or empty string is not filtered before posting.
		post.put("searchString", searchString);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	
	
	
}
