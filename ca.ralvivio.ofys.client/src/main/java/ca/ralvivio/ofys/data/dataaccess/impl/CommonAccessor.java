/*
 * Client-side proxy for the server's CommonAccessor REST resource. Each method builds a
 * session-bound request to getPath plus an operation name, packs its arguments into a fresh map,
 * posts it and returns the ReturnObject as received. Data objects and parameter maps pass through
 * the inherited serialize and go under the "dataObject" key. Plain values such as ids, type
 * strings and the askQuestion flag go in as they are. No state is kept between calls beyond what
 * the constructor hands to BaseAccessor, so the methods can be called in any order.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.ICommonAccessor;
import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.export.XExportOrder;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.util.HashMap;
import java.util.Map;

public class CommonAccessor extends BaseAccessor implements ICommonAccessor {

	/**
	 * The path is rebuilt on every call from the inherited contextRoot, so a later change to that
	 * value shows up in later requests. For example, a contextRoot of app gives
	 * /app/jaxrs/CommonAccessor.
	 */
	private static String getPath() {
		return "/" + contextRoot + "/jaxrs/CommonAccessor";
	}
	
	public CommonAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider) {
		super(restfulClient, connectionInfoProvider, sessionProvider);
	}
	
	@Override
	public ReturnObject findModificationEntries(String type, Integer idAnchor) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findModificationEntries"), "application/octet-stream", "application/json");
		// A new map per call keeps requests independent. A null idAnchor is still stored under
		// "id", since HashMap accepts null values, so findModificationEntries("X", 42) posts
		// {type=X, id=42}.
		Map<String, Object> post = new HashMap<>();
		post.put("type", type);
		post.put("id", idAnchor);
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject findLabelDef(HashMap<String, Object> parameters)  {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findLabelDef"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<>();
		// The whole parameter map is serialized into one value rather than merged into the post
		// map, so its keys can never collide with the request's own keys.
		post.put("dataObject", serialize(parameters));
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject getSearchResultIds(int id) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getSearchResultIds"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<>();
		// The int id is boxed to an Integer when it is put into the map.
		post.put("id", id);
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject findSearchResult() {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findSearchResult"), "application/octet-stream", "application/json");
		// With no arguments an empty map is posted, so the server receives nothing beyond what
		// buildWebBuilderWithSession adds.
		Map<String, Object> post = new HashMap<>();
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	@Override
	public ReturnObject findSearchOrder() {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findSearchOrder"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<>();
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject exportSearchResult(XExportOrder order) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/exportSearchResult"), "application/octet-stream", "application/json");
		// Only this method and save call disableStandardRetry before posting; the lookups and
		// delete leave the builder's default in place.
		wb.disableStandardRetry();
		Map<String, Object> post = new HashMap<>();
		post.put("dataObject", serialize(order));
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject save(IDataObject dataObject, boolean askQuestion) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/save"), "application/octet-stream", "application/json");
		wb.disableStandardRetry();
		Map<String, Object> post = new HashMap<>();
		post.put("dataObject", serialize(dataObject));
		// askQuestion is sent as a plain boolean beside the serialized object, not inside it.
		post.put("askQuestion", askQuestion);
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject delete(IDataObject dataObject, boolean askQuestion) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/delete"), "application/octet-stream", "application/json");
		// Unlike save, delete does not call disableStandardRetry; otherwise it sends the same two
		// keys.
		Map<String, Object> post = new HashMap<>();
		post.put("dataObject", serialize(dataObject));
		post.put("askQuestion", askQuestion);
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

}
