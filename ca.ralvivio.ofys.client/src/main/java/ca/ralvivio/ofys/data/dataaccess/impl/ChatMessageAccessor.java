/*
 * Client-side proxy for chat message operations, built the same way as the other accessors. Each
 * method packs its arguments into a map under fixed keys, posts it to getPath() plus a segment
 * named after the method, and returns the server's ReturnObject unchanged. The class holds no
 * fields of its own; it gets session and connection handling from BaseAccessor through
 * buildWebBuilderWithSession and getSecureURI. Many endpoints use the one key "id" for a user,
 * patient or message id. The period and paging methods take nullable Integer values, so the server
 * decides what a missing year, month, limit, offset or fromId means.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IChatMessageAccessor;
import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.util.HashMap;
import java.util.Map;

public class ChatMessageAccessor extends BaseAccessor implements IChatMessageAccessor {
/**
 * Recomputed on each call from contextRoot, giving "/" + contextRoot +
 * "/jaxrs/ChatMessageAccessor" as the prefix of every endpoint here.
 */
private static String getPath() {
		return "/" + contextRoot +"/jaxrs/ChatMessageAccessor";
	}
	/**
	 * Hands all three collaborators to BaseAccessor, since this class keeps no state of its own.
	 */
	public ChatMessageAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider) {
		super(restfulClient, connectionInfoProvider, sessionProvider);
	}
	/**
	 * year and month are boxed Integers and can be null, and HashMap stores a null value under its
	 * key, so the key is still in the posted map. findSentMessageBetween, getArchivedMessageCount
	 * and getSentMessageCount send the same three keys: id, year and month.
	 */
	@Override
		public ReturnObject findArchivedChatMessage(int idUser, Integer year, Integer month) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/findArchivedChatMessage"), "application/octet-stream", "application/json");
			Map<String, Object> post = new HashMap<String, Object>();
			post.put("id", idUser);
			post.put("year", year);
			post.put("month", month);
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	/**
	 * Paging variant: limit and offset are sent as given, with no bounds or null check on the
	 * client, so a negative or null value reaches the server unchanged.
	 * findSentMessageWithLimitOffset sends the same keys.
	 */
	@Override
		public ReturnObject findArchivedChatMessageWithLimitOffset(int idUser, Integer limit, Integer offset) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/findArchivedChatMessageWithLimitOffset"), "application/octet-stream", "application/json");
			Map<String, Object> post = new HashMap<String, Object>();
			post.put("id", idUser);
			post.put("limit", limit);
			post.put("offset", offset);
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject findNewChatMessages(int idUser, Integer fromId) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/findNewChatMessages"), "application/octet-stream", "application/json");
			Map<String, Object> post = new HashMap<String, Object>();
			post.put("id", idUser);
			// fromId is sent as given, and null is allowed; findInboxChatMessagesWithLimitOffset
			// and findPatientChatMessages send it under the same "fromId" key.
			post.put("fromId", fromId);
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject findInboxChatMessagesWithLimitOffset(int idUser, Integer fromId, Integer limit, Integer offset) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/findInboxChatMessagesWithLimitOffset"), "application/octet-stream", "application/json");
			Map<String, Object> post = new HashMap<String, Object>();
			// Combines the fromId key of findNewChatMessages with the limit and offset keys of the
			// paging methods, four keys in all.
			post.put("id", idUser);
			post.put("fromId", fromId);
			post.put("limit", limit);
			post.put("offset", offset);
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject findPatientChatMessages(int idPatient, Integer fromId) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/findPatientChatMessages"), "application/octet-stream", "application/json");
			Map<String, Object> post = new HashMap<String, Object>();
			// The patient id goes under the same "id" key that the user-based methods use, so the
			// endpoint path alone decides how the server reads it.
			post.put("id", idPatient);
			post.put("fromId", fromId);
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject listByPatient(Integer idPatient) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/listByPatient"), "application/octet-stream", "application/json");
			Map<String, Object> post = new HashMap<String, Object>();
			// idPatient is a boxed Integer here, so a null id is still placed in the map under
			// "id".
			post.put("id", idPatient);
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject byIds(Integer[] ids, Boolean fillPatient) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/byIds"), "application/octet-stream", "application/json");
			Map<String, Object> post = new HashMap<String, Object>();
			// The Integer array goes into the map as an array object, not joined into a string the
			// way BillingNBAccessor.loadBilling handles its ids. fillPatient is a nullable Boolean
			// and is sent as given.
			post.put("ids", ids);
			post.put("fillPatient", fillPatient);
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject findSentMessageBetween(int idUser, Integer year, Integer month) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/findSentMessageBetween"), "application/octet-stream", "application/json");
			Map<String, Object> post = new HashMap<String, Object>();
			post.put("id", idUser);
			post.put("year", year);
			post.put("month", month);
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject findSentMessageWithLimitOffset(int idUser, Integer limit, Integer offset) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/findSentMessageWithLimitOffset"), "application/octet-stream", "application/json");
			Map<String, Object> post = new HashMap<String, Object>();
			post.put("id", idUser);
			post.put("limit", limit);
			post.put("offset", offset);
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject getArchivedMessageCount(int idUser, Integer year, Integer month) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/getArchivedMessageCount"), "application/octet-stream", "application/json");
			Map<String, Object> post = new HashMap<String, Object>();
			post.put("id", idUser);
			post.put("year", year);
			post.put("month", month);
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject getArchivedMessageTotalCount(int idUser) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/getArchivedMessageTotalCount"), "application/octet-stream", "application/json");
			Map<String, Object> post = new HashMap<String, Object>();
			post.put("id", idUser);
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject getFullChatMessages(int[] ids) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/getFullChatMessages"), "application/octet-stream", "application/json");
			Map<String, Object> post = new HashMap<String, Object>();
			// getFullChatMessages and archive put a primitive int[] in the map, while byIds uses
			// Integer[]; how each array is encoded is left to the WebBuilder post.
			post.put("ids", ids);
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject getAndRead(int id) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/getAndRead"), "application/octet-stream", "application/json");
			Map<String, Object> post = new HashMap<String, Object>();
			// getAndRead and setRead both send only the given id under "id", and differ only in
			// their endpoint path.
			post.put("id", id);
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject setRead(int id) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/setRead"), "application/octet-stream", "application/json");
			Map<String, Object> post = new HashMap<String, Object>();
			post.put("id", id);
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject setKeepActive(int id, int v) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/setKeepActive"), "application/octet-stream", "application/json");
			Map<String, Object> post = new HashMap<String, Object>();
			post.put("id", id);
			// The argument v is sent under the key "val", not under its parameter name, so the
			// server side must read "val".
			post.put("val", v);
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject archive(int[] ids) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/archive"), "application/octet-stream", "application/json");
			Map<String, Object> post = new HashMap<String, Object>();
			post.put("ids", ids);
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject respondTo(int id, String text, int idUser) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/respondTo"), "application/octet-stream", "application/json");
		// Along with save, respondTo is one of only two methods in this class that call
		// disableStandardRetry before posting. Its id, text and idUser arguments go under keys of
		// the same names.
		wb.disableStandardRetry();
			Map<String, Object> post = new HashMap<String, Object>();
			post.put("id", id);
			// The text is put in the map as given; the client makes no null or empty check before
			// posting.
			post.put("text", text);
			post.put("idUser", idUser);
		ReturnObject	r = wb.post(ReturnObject.class, post);
		return r;
		}
	@Override
		public ReturnObject getNewChatMessagesCount(int idUser) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/getNewChatMessagesCount"), "application/octet-stream", "application/json");
			Map<String, Object> post = new HashMap<String, Object>();
			// getNewChatMessagesCount, getInboxChatMessagesTotalCount, getOldestMessageYear,
			// getSentMessageTotalCount, getAllMessageCounts and getArchivedMessageTotalCount each
			// send only the user id under "id" and differ only in endpoint path.
			post.put("id", idUser);
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject getInboxChatMessagesTotalCount(int idUser) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/getInboxChatMessagesTotalCount"), "application/octet-stream", "application/json");
			Map<String, Object> post = new HashMap<String, Object>();
			post.put("id", idUser);
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject getOldestMessageYear(int idUser) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/getOldestMessageYear"), "application/octet-stream", "application/json");
			Map<String, Object> post = new HashMap<String, Object>();
			post.put("id", idUser);
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject getSentMessageCount(int idUser, Integer year, Integer month) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/getSentMessageCount"), "application/octet-stream", "application/json");
			Map<String, Object> post = new HashMap<String, Object>();
			post.put("id", idUser);
			post.put("year", year);
			post.put("month", month);
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject getSentMessageTotalCount(int idUser) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/getSentMessageTotalCount"), "application/octet-stream", "application/json");
			Map<String, Object> post = new HashMap<String, Object>();
			post.put("id", idUser);
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject getAllMessageCounts(int idUser) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/getAllMessageCounts"), "application/octet-stream", "application/json");
			Map<String, Object> post = new HashMap<String, Object>();
			post.put("id", idUser);
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject save(IDataObject dataObject, boolean askQuestion) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/save"), "application/octet-stream", "application/json");
		// As in BillingNBAccessor.save, disableStandardRetry is called, and the object goes
		// through serialize under "dataObject" together with the askQuestion flag.
		wb.disableStandardRetry();
			Map<String, Object> post = new HashMap<String, Object>();
			post.put("dataObject", serialize(dataObject));
			post.put("askQuestion", askQuestion);
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
}
