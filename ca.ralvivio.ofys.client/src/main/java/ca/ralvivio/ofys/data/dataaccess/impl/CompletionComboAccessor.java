/*
 * Client-side proxy for the server's CompletionComboAccessor resource, using the same path as the
 * other accessors: build a session-bound request, fill a new map, post it and return the
 * ReturnObject. Each call names the combo type it works on. Item lists and single items are
 * serialized before being added to the map. The three calls that send changes (cleanType,
 * desactiveComboItem and replaceComboItem) call disableStandardRetry first, while the two lookups
 * do not.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.ICompletionComboAccessor;
import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CompletionComboAccessor extends BaseAccessor implements ICompletionComboAccessor {

	/**
	 * The path is recomputed from contextRoot on each call, in the same way as in the other
	 * accessors.
	 */
	private static String getPath() {
		return "/" + contextRoot + "/jaxrs/CompletionComboAccessor";
	}

	public CompletionComboAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider) {
		super(restfulClient, connectionInfoProvider, sessionProvider);
	}

	@Override
	public ReturnObject	cleanType(String completionComboType) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/cleanType"), "application/octet-stream", "application/json");
		wb.disableStandardRetry();
		Map<String, Object> post = new HashMap<>();
		// The type string goes in unserialized under "completionComboType", the key all three
		// updating methods share.
		post.put("completionComboType", completionComboType);
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	@Override
	public ReturnObject	desactiveComboItem(String completionComboType, ArrayList<ICompletionComboItem> comboItems) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/desactiveComboItem"), "application/octet-stream", "application/json");
		wb.disableStandardRetry();
		Map<String, Object> post = new HashMap<>();
		post.put("completionComboType", completionComboType);
		// The item list is serialized as a single value under "dataObject" rather than item by
		// item.
		post.put("dataObject", serialize(comboItems));
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject	findAllCompletionComboType(String type) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findAllCompletionComboType"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<>();
		// This lookup sends its type under "type", not under the "completionComboType" key that
		// the updating methods use.
		post.put("type", type);
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject	getCompletionComboTypes() {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getCompletionComboTypes"), "application/octet-stream", "application/json");
		// With no arguments an empty map is posted, so only what buildWebBuilderWithSession adds
		// reaches the server.
		Map<String, Object> post = new HashMap<>();
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject	replaceComboItem(String completionComboType, ArrayList<ICompletionComboItem> comboItems, ICompletionComboItem item) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/replaceComboItem"), "application/octet-stream", "application/json");
		wb.disableStandardRetry();
		Map<String, Object> post = new HashMap<>();
		post.put("completionComboType", completionComboType);
		// Two serialized values are sent: the list under "dataObject" and the single item under
		// "criteria", each serialized on its own.
		post.put("dataObject", serialize(comboItems));
		post.put("criteria", serialize(item));
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
}
