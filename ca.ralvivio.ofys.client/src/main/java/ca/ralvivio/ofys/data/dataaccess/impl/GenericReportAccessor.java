/*
 * Client-side proxy for the server's generic report endpoints, each public method sending one
 * session-bound POST under the prefix from getPath. Arguments are put into a fresh HashMap under
 * fixed keys, with data objects passed through the inherited serialize. The ReturnObject from the
 * builder's post is returned unchanged. Only save disables the builder's standard retry.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.IGenericReportAccessor;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.util.HashMap;
import java.util.Map;

public class GenericReportAccessor extends BaseAccessor implements IGenericReportAccessor {
	private static String getPath() {
		return "/" + contextRoot + "/jaxrs/GenericReportAccessor";
	}

	public GenericReportAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider) {
		super(restfulClient, connectionInfoProvider, sessionProvider);
	}
	/**
	 * The object is serialized and sent with askQuestion; retry is left at the builder's default.
	 */
	public ReturnObject delete(IDataObject dataObject,boolean askQuestion) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/delete"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", serialize(dataObject));
		post.put("askQuestion", askQuestion);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject findAllBase() {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findAllBase"), "application/octet-stream", "application/json");

		// An empty map is posted since findAllBase takes no arguments.
		Map<String, Object> post = new HashMap<String, Object>();
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject getGenericReport(int genericReportId) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getGenericReport"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		// The primitive report id is autoboxed under the key "id".
		post.put("id", genericReportId);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject save(IDataObject dataObject,boolean askQuestion) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/save"), "application/octet-stream", "application/json");
		// Standard retry is disabled for this write, unlike delete above.
		wb.disableStandardRetry();

		Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", serialize(dataObject));
		post.put("askQuestion", askQuestion);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
}
