/*
 * Client-side proxy for the server's eform endpoints, where each public method turns one call into
 * one HTTP POST under the prefix from getPath. Each method gets a session-bound builder for the
 * secure URI from the inherited buildWebBuilderWithSession. It then fills a fresh HashMap with its
 * arguments under fixed keys and returns the ReturnObject from the builder's post unchanged. Ids,
 * flags and arrays go into the map as they are, while data objects and criteria first pass through
 * the inherited serialize. The class has no fields of its own, so calls need no particular order.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.IEformAccessor;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XAttenteResultats;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformDataCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.util.HashMap;
import java.util.Map;

public class EformAccessor extends BaseAccessor implements IEformAccessor {
	/**
	 * Builds the endpoint prefix from the inherited static contextRoot. For example, with
	 * contextRoot "app" it yields "/app/jaxrs/EformAccessor", and listByPerson then posts to
	 * getSecureURI of "/app/jaxrs/EformAccessor/listByPerson".
	 */
	private static String getPath() {
		return "/" + contextRoot + "/jaxrs/EformAccessor";
	}

	/**
	 * Hands the REST client, connection info provider and session provider to BaseAccessor, whose
	 * builder, URI and serialize helpers every method here relies on.
	 */
	public EformAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider) {
		super(restfulClient, connectionInfoProvider, sessionProvider);
	}
	public ReturnObject listByPerson(Integer id,Boolean with_revision) {
		// Every request in this class uses this same pair of media types; only the endpoint name
		// appended to the path changes from method to method.
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/listByPerson"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", id);
		// with_revision is a Boolean and may be null; a null value, like a null id, goes into the
		// map unchanged because HashMap accepts null values.
		post.put("with_revision", with_revision);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject listByPatient(Integer id_patient,Boolean with_revision) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/listByPatient"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		// The patient id is sent under the key "id", the same key listByPerson uses for its id, so
		// the two calls differ only by endpoint path.
		post.put("id", id_patient);
		post.put("with_revision", with_revision);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject listData(XEformDataCriteria criteria) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/listData"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		// The criteria object goes through serialize before posting, unlike the plain id and flag
		// parameters of the other list calls.
		post.put("dataObject", serialize(criteria));
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject byIds(Integer[] ids,Boolean fillPatient) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/byIds"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		// The Integer array is put into the map directly rather than through serialize; an empty
		// or null array is passed along as given.
		post.put("ids", ids);
		post.put("fillPatient", fillPatient);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject getData(Integer id) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getData"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", id);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject getDomainValues() {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getDomainValues"), "application/octet-stream", "application/json");

		// An empty map is still posted so this call keeps the same POST shape as the rest;
		// listFavorites does the same.
		Map<String, Object> post = new HashMap<String, Object>();
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject saveData(XEformData dataObject,boolean askQuestion) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/saveData"), "application/octet-stream", "application/json");
		// Standard retry is switched off for this write. In this class only saveData and
		// saveAttenteResultats do this, while the delete, undelete, favorite and active-list calls
		// keep the builder's default.
		wb.disableStandardRetry();

		Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", serialize(dataObject));
		post.put("askQuestion", askQuestion);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject saveAttenteResultats(XAttenteResultats dataObject) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/saveAttenteResultats"), "application/octet-stream", "application/json");
		wb.disableStandardRetry();

		Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", serialize(dataObject));
		// askQuestion is always sent as false, so callers of this method cannot set it.
		post.put("askQuestion", false);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject delAttenteResultats(Integer id) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/delAttenteResultats"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", id);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject list(boolean filterOnClient) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/list"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		post.put("filterOnClient", filterOnClient);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject dataByIdAnchors(Integer[] ids,Boolean fillPatient,Boolean withRevision) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/dataByIdAnchors"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		post.put("ids", ids);
		post.put("fillPatient", fillPatient);
		// The camelCase withRevision argument is sent under the snake_case key "with_revision",
		// matching the key used by listByPerson and listByPatient.
		post.put("with_revision", withRevision);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject get(Integer id,Integer idData) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/get"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", id);
		// idData is an Integer and may be null; it reaches the map alongside id without any check.
		post.put("idData", idData);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject getByCode(String code) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getByCode"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		post.put("code", code);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject listFavorites() {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/listFavorites"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject addAsFavorite(Integer id) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/addAsFavorite"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", id);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject removeAsFavorite(Integer id) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/removeAsFavorite"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", id);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject deleteFormData(Integer id) {
		// deleteFormData and unDeleteFormData build identical payloads, so only the endpoint path
		// decides which action the server takes.
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/deleteFormData"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", id);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject unDeleteFormData(Integer id) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/unDeleteFormData"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", id);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject setInactiveList(int[] idEforms) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/setInactiveList"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		// The primitive int[] is posted directly. setActiveList sends the same "idEforms" key to a
		// different path, so the two calls differ only in endpoint.
		post.put("idEforms", idEforms);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject setActiveList(int[] idEforms) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/setActiveList"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		post.put("idEforms", idEforms);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	
	

}
