/*
 * Client-side proxy for billing operations. Each public method packs its arguments into a map of
 * named values, posts that map to an endpoint made of getPath() plus a segment named after the
 * method, and returns the server's ReturnObject unchanged. The class keeps no state between calls:
 * every call builds a fresh WebBuilder through the inherited buildWebBuilderWithSession, using the
 * URI from getSecureURI. Data objects pass through the inherited serialize, and dates through
 * dayFrom1970, before they go into the map. Map keys and path segments must match what the server
 * reads, so renaming one still compiles but breaks the call.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IBillingNBAccessor;
import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.billingnb.XBillingSearchCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.date.LocalDate;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class BillingNBAccessor extends BaseAccessor implements IBillingNBAccessor {
/**
 * Built again on every call from the static contextRoot, so each endpoint has the prefix "/" +
 * contextRoot + "/jaxrs/BillingNBAccessor", and a changed contextRoot is picked up by the next
 * request.
 */
private static String getPath() {
		return "/" + contextRoot +"/jaxrs/BillingNBAccessor";
	}
	/**
	 * All three collaborators go unchanged to BaseAccessor, whose helpers every method here uses
	 * to build its request.
	 */
	public BillingNBAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider) {
		super(restfulClient, connectionInfoProvider, sessionProvider);
	}
	@Override
		public ReturnObject createNewBillingFromAppointment(int idBilling, int idAppointment) {
		// Every method in this class passes the two media-type strings in this same order. Here
		// the builder then gets disableStandardRetry, as it does in the three createNewBilling
		// methods and in save, but not in delete, doNotBillThisAppointment or the read methods.
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/createNewBillingFromAppointment"), "application/octet-stream", "application/json");
		wb.disableStandardRetry();
			// Both identifiers go under keys of their own, idBilling and idAppointment, while the
			// single-id methods below use the generic key "id".
			Map<String, Object> post = new HashMap<String, Object>();
			post.put("idBilling", idBilling);
			post.put("idAppointment", idAppointment);
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject createNewBillingSamePatient(int idBilling) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/createNewBillingSamePatient"), "application/octet-stream", "application/json");
		wb.disableStandardRetry();
			Map<String, Object> post = new HashMap<String, Object>();
			// The billing id goes under "id", not "idBilling" as in
			// createNewBillingFromAppointment, so the server reads a different key for the same
			// kind of value.
			post.put("id", idBilling);
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject createNewBillingSameService(int idBilling) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/createNewBillingSameService"), "application/octet-stream", "application/json");
		wb.disableStandardRetry();
			Map<String, Object> post = new HashMap<String, Object>();
			post.put("id", idBilling);
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject delete(IDataObject dataObject, boolean askQuestion) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/delete"), "application/octet-stream", "application/json");
			Map<String, Object> post = new HashMap<String, Object>();
			// The object is not sent as is but as the result of the inherited serialize, next to
			// the askQuestion flag; save uses the same two keys.
			post.put("dataObject", serialize(dataObject));
			post.put("askQuestion", askQuestion);
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject doNotBillThisAppointment(int idAppointment) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/doNotBillThisAppointment"), "application/octet-stream", "application/json");
			Map<String, Object> post = new HashMap<String, Object>();
			// An appointment id goes under the same "id" key that other methods use for billing or
			// professional ids, so only the endpoint path tells them apart.
			post.put("id", idAppointment);
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject findAllBillingNotSent() {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/findAllBillingNotSent"), "application/octet-stream", "application/json");
			// An empty map is still posted, so the request carries a body with no keys.
			Map<String, Object> post = new HashMap<String, Object>();
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject findAppointmentForBilling(int idProfessionnal,LocalDate date) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/findAppointmentForBilling"), "application/octet-stream", "application/json");
			Map<String, Object> post = new HashMap<String, Object>();
			post.put("id", idProfessionnal);
			// The LocalDate is turned into the value returned by dayFrom1970 before it is sent, so
			// the server never gets the date object; getAllCommunicationLog does the same for both
			// of its bounds.
			post.put("date", dayFrom1970(date));
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject findBillingNotSentByProfessionnal(int idProfessionnal) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/findBillingNotSentByProfessionnal"), "application/octet-stream", "application/json");
			Map<String, Object> post = new HashMap<String, Object>();
			post.put("id", idProfessionnal);
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject loadBilling(Collection<Integer> ids) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/loadBilling"), "application/octet-stream", "application/json");
			Map<String, Object> post = new HashMap<String, Object>();
			// The collection is flattened into one String by JoinList with a comma separator. By
			// contrast, byIds and getFullChatMessages in ChatMessageAccessor put the array itself
			// in the map.
			post.put("ids",new JoinList(",",ids).toString());
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject findBilling(XBillingSearchCriteria bcriteria) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/findBilling"), "application/octet-stream", "application/json");
			Map<String, Object> post = new HashMap<String, Object>();
			// The search criteria travel under "dataObject", the same key used by delete, save and
			// validForSave.
			post.put("dataObject", serialize(bcriteria));
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject findImmunization(String serviceCode) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/findImmunization"), "application/octet-stream", "application/json");
			Map<String, Object> post = new HashMap<String, Object>();
			// A null serviceCode is stored under its key rather than left out, since HashMap
			// accepts null values.
			post.put("serviceCode", serviceCode);
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject getAllCommunicationLog(LocalDate startDate, LocalDate endDate) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/getAllCommunicationLog"), "application/octet-stream", "application/json");
			Map<String, Object> post = new HashMap<String, Object>();
			post.put("startDate", dayFrom1970(startDate));
			post.put("endDate", dayFrom1970(endDate));
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject getCommunicationLog(int idCommunicationLog) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/getCommunicationLog"), "application/octet-stream", "application/json");
			Map<String, Object> post = new HashMap<String, Object>();
			post.put("id", idCommunicationLog);
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject getNewDefaultBilling(int idProfessionnal) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/getNewDefaultBilling"), "application/octet-stream", "application/json");
			Map<String, Object> post = new HashMap<String, Object>();
			post.put("id", idProfessionnal);
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject save(IDataObject dataObject, boolean askQuestion) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/save"), "application/octet-stream", "application/json");
		// save calls disableStandardRetry and validForSave does not; both send the object through
		// serialize under "dataObject".
		wb.disableStandardRetry();
			Map<String, Object> post = new HashMap<String, Object>();
			post.put("dataObject", serialize(dataObject));
			post.put("askQuestion", askQuestion);
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
	@Override
		public ReturnObject validForSave(IDataObject obj) {
		WebBuilder	wb = buildWebBuilderWithSession(getSecureURI(getPath()+"/validForSave"), "application/octet-stream", "application/json");
			Map<String, Object> post = new HashMap<String, Object>();
			// Only the serialized object is sent, with no askQuestion flag, unlike save and
			// delete.
			post.put("dataObject", serialize(obj));
		ReturnObject	response = wb.post(ReturnObject.class, post);
		return response;
		}
}
