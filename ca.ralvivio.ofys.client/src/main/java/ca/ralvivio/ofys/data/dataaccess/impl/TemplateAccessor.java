/*
 * Client access to the TemplateAccessor service for XTemplate records: filtered and ranked
 * listings, fetching all templates of a type, marking one as used, saving and deleting. Each
 * method builds a session-bound WebBuilder for its operation's URI and posts a map of named
 * values. The listing methods read the reply as a ReturnObject and cast its payload to a list of
 * templates. use and delete return nothing, and save returns the ReturnObject itself.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.dataaccess.template.ITemplateAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.util1.restful.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateAccessor extends BaseAccessor implements ITemplateAccessor {
	
	private static String getPath() {
		// Rebuilt from the inherited contextRoot on each call; the operation names appended to it
		// differ from the Java method names, for example list posts to get and getAll to getAll.
		return "/" + contextRoot + "/jaxrs/TemplateAccessor";
		
	}
	
	public TemplateAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider) {
		super(restfulClient, connectionInfoProvider, sessionProvider);

	}

	@SuppressWarnings("unchecked")
	@Override
	public List<XTemplate> list(Integer id, Integer type, String text) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/get"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		
		// All three filters go into the map even when null; HashMap keeps null values, so they
		// stay as null entries.
		post.put("type", type);
		post.put("text", text);
		post.put("id", id);
		
		ReturnObject response = wb.post(ReturnObject.class, post);

		// The cast checks only that the payload is a List. A payload of another type throws
		// ClassCastException here, a null payload is returned as null, and element types are not
		// checked until the elements are used.
		List<XTemplate> templates = (List<XTemplate>) response.getObj();
		
		return templates;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<XTemplate> getAll(Integer type) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getAll"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		// Only the type filter is sent, so every template of that type is requested.
		post.put("type", type);
		ReturnObject response = wb.post(ReturnObject.class, post);

		List<XTemplate> templates = (List<XTemplate>) response.getObj();
		
		return templates;
	}

	@Override
	public void use(Integer id) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/use"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", id);
		// Posted with no reply type, so nothing is read back.
		wb.post(post);
	}
	
	@Override
	public ReturnObject save(XTemplate template) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/save"), "application/octet-stream", "application/json");
		
		Map<String, Object> post = new HashMap<String, Object>();
		
		post.put("dataObject", this.serialize(template));
		
		// The template is serialized, and the reply is returned whole rather than unwrapped
		// through getObj as the listing methods do.
		return wb.post(ReturnObject.class, post);
	}

	@Override
	public void delete(Integer id) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/delete"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", id);
		// The reply is read as a Response and then discarded.
		wb.post(Response.class, post);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<XTemplate> listForEform(Integer type, String text, Integer limit) {
		// Posts to getEformList with the same type and text filters as list, plus a limit in place
		// of the id.
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getEformList"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		
		post.put("type", type);
		post.put("text", text);
		post.put("limit", limit);
		
		
		ReturnObject response = wb.post(ReturnObject.class, post);

		List<XTemplate> templates = (List<XTemplate>) response.getObj();
		
		return templates;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<XTemplate> listMostUsed(Integer type, String text, Integer limit, Integer offset) {
		// The three most-used listings take the same four values, including the offset for paging,
		// and differ only in the operation: getMostUsed, getMostUsedClient or getMostUsedGlobal.
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getMostUsed"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		
		post.put("type", type);
		post.put("text", text);
		post.put("limit", limit);
		post.put("offset", offset);
		
		ReturnObject response = wb.post(ReturnObject.class, post);

		List<XTemplate> templates = (List<XTemplate>) response.getObj();
		
		return templates;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<XTemplate> listLastUsed(Integer type, String text, Integer limit) {
		// Like listForEform but posted to getLastUsed; it takes a limit and no offset.
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getLastUsed"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		
		post.put("type", type);
		post.put("text", text);
		post.put("limit", limit);
		
		ReturnObject response = wb.post(ReturnObject.class, post);

		List<XTemplate> templates = (List<XTemplate>) response.getObj();
		
		return templates;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<XTemplate> listMostUsedClient(Integer type, String text, Integer limit, Integer offset) {
		// Differs from listMostUsed only in the getMostUsedClient operation.
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getMostUsedClient"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		
		post.put("type", type);
		post.put("text", text);
		post.put("limit", limit);
		post.put("offset", offset);
		
		
		ReturnObject response = wb.post(ReturnObject.class, post);

		List<XTemplate> templates = (List<XTemplate>) response.getObj();
		
		return templates;
	}

	

	@SuppressWarnings("unchecked")
	@Override
	public List<XTemplate> listMostUsedGlobal(Integer type, String text, Integer limit, Integer offset) {
		// Differs from listMostUsed only in the getMostUsedGlobal operation; the cast of getObj
		// follows the same rules as in list.
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getMostUsedGlobal"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		
		post.put("type", type);
		post.put("text", text);
		post.put("limit", limit);
		post.put("offset", offset);
		
		
		ReturnObject response = wb.post(ReturnObject.class, post);

		List<XTemplate> templates = (List<XTemplate>) response.getObj();
		
		return templates;
	}
	
	
}
