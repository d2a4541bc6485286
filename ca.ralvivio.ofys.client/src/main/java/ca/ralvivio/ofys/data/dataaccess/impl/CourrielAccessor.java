/*
 * Client-side proxy for the server's CourrielAccessor resource, covering listing, lookup by ids or
 * criteria, folder moves, read status, archiving, replies and saving. Every method except the
 * byte-array save takes one path: build a session-bound request for getPath plus the operation
 * name, put its arguments into a new map, post it and return the ReturnObject unchanged. Id lists
 * are fastutil IntList objects placed into the map directly. Criteria and data objects pass
 * through serialize under "dataObject". Only the IDataObject save calls disableStandardRetry. No
 * state is shared between calls, so their order does not matter here.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.ICourrielAccessor;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.XCourrielTexteCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.HashMap;
import java.util.Map;

public class CourrielAccessor extends BaseAccessor implements ICourrielAccessor {
	
	/**
	 * The path is rebuilt from contextRoot per call, so every request follows its current value.
	 */
	private static String getPath() {
		return "/" + contextRoot + "/jaxrs/CourrielAccessor";
	}
	
	public CourrielAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider) {
		super(restfulClient, connectionInfoProvider, sessionProvider);
	}
	
	@Override
	public ReturnObject archive(IntList l) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/archive"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<>();
		// The IntList goes into the map as it is, not through serialize, leaving its encoding to
		// the builder's post. archive and unArchive differ only in the path they post to.
		post.put("ids", l);
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject unArchive(IntList l) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/unArchive"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<>();
		post.put("ids", l);
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject setReadStatus(IntList ids, int readStatus) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/setReadStatus"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<>();
		post.put("ids", ids);
		// The read status goes under the short key "rs". The int is passed through untouched, with
		// no range check on this side.
		post.put("rs", readStatus);
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject respondTo(int id, String text, int importance, IntList idsToPerson) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/respondTo"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<>();
		// Four keys are posted: the id, the text, the importance and the idsToPerson list, which,
		// like the other IntLists, is not serialized first.
		post.put("id", id);
		post.put("text", text);
		post.put("importance", importance);
		post.put("idsToPerson", idsToPerson);
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject byIdsPerFolder(int idPerson, int folderId) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/byIdsPerFolder"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<>();
		// Both ints are boxed into the map, so a call such as byIdsPerFolder(7, 3) posts
		// {idPerson=7, folderId=3}.
		post.put("idPerson", idPerson);
		post.put("folderId", folderId);
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject getCourrielWithLimitOffset(XCourrielTexteCriteria criteria) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getCourrielWithLimitOffset"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<>();
		// This method and findIds send the same serialized criteria under the same key and differ
		// only in the endpoint.
		post.put("dataObject", serialize(criteria));
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject listByPatient(Integer idPatient) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/listByPatient"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<>();
		// The patient id goes under the generic key "id". A null Integer is stored as a null
		// value, because HashMap accepts it.
		post.put("id", idPatient);
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject listFromAndToPatient(Integer idPatient) {
		// The path segment is written listFromAndtoPatient, with a lowercase t, unlike the method
		// name. The request must keep that exact spelling.
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/listFromAndtoPatient"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<>();
		post.put("id", idPatient);
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject byIds(IntList ids, Boolean fillPatient) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/byIds"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<>();
		post.put("ids", ids);
		// fillPatient is a Boolean, so null can be posted as well as true or false.
		post.put("fillPatient", fillPatient);
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject moveTo(IntList ids, Integer moveTo) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/moveTo"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<>();
		post.put("ids", ids);
		// The target goes under "moveTo" next to the ids, and a null target is still sent as a key
		// with a null value.
		post.put("moveTo", moveTo);
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject findIds(XCourrielTexteCriteria criteria) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findIds"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<>();
		post.put("dataObject", serialize(criteria));
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject save(byte[] dataObject, boolean askQuestion) {
		// This overload builds no request and always returns null, so callers of it get no
		// ReturnObject and nothing reaches the server.
		return null;
	}

	@Override
	public ReturnObject save(IDataObject dataObject, boolean askQuestion) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/save"), "application/octet-stream", "application/json");
		// This is the only method in the class that calls disableStandardRetry before posting.
		wb.disableStandardRetry();
		Map<String, Object> post = new HashMap<>();
		post.put("dataObject", serialize(dataObject));
		// askQuestion travels as a plain boolean beside the serialized object.
		post.put("askQuestion", askQuestion);
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject listResponse(Integer id) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/listResponse"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<>();
		// listResponse and listPrevious post the same single "id" key and differ only in the
		// endpoint.
		post.put("id", id);
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject listPrevious(Integer id) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/listPrevious"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<>();
		post.put("id", id);
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}


}
