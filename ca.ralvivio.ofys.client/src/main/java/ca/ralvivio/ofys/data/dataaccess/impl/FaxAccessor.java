/*
 * Client-side proxy for the server's fax endpoints, each public method issuing one session-bound
 * POST under the prefix from getPath. Arguments go into a new HashMap under fixed keys. Data
 * objects and the two container types pass through the inherited serialize, while ids and arrays
 * are put in directly. The builder's ReturnObject is returned unchanged, and only save disables
 * standard retry.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.IFaxAccessor;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.communication.XFaxSendContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.communication.XFaxSendNumberContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.util.HashMap;
import java.util.Map;

public class FaxAccessor extends BaseAccessor implements IFaxAccessor {
	private static String getPath() {
		return "/" + contextRoot + "/jaxrs/FaxAccessor";
	}

	public FaxAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider) {
		super(restfulClient, connectionInfoProvider, sessionProvider);
	}
	public ReturnObject delete(IDataObject dataObject,boolean askQuestion) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/delete"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", serialize(dataObject));
		// delete posts the serialized object with askQuestion, like save, but keeps the builder's
		// default retry.
		post.put("askQuestion", askQuestion);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject findFaxByPatient(Integer id_patient) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findFaxByPatient"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		// The patient id is sent under the generic "id" key, so the endpoint path alone identifies
		// it as a patient id.
		post.put("id", id_patient);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject getFaxDocumentById(Integer id) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getFaxDocumentById"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", id);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject getFaxDocumentByFaxId(Long id) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getFaxDocumentByFaxId"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		// The Long fax id uses the same "id" key as the Integer id in getFaxDocumentById; only the
		// path separates the two lookups.
		post.put("id", id);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject findFax(XFaxSendContainer faxContainer) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findFax"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		// The search container is serialized under "dataObject", the same key the write calls use.
		post.put("dataObject", serialize(faxContainer));
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject byIds(Integer[] ids,Boolean fillPatient) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/byIds"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		// The Integer array goes in without serialize; fillPatient is a Boolean and may be null.
		post.put("ids", ids);
		post.put("fillPatient", fillPatient);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject getNumber(XFaxSendNumberContainer faxContainer) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getNumber"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		// The number container is serialized just like findFax's container, but it is sent to a
		// different endpoint.
		post.put("dataObject", serialize(faxContainer));
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject save(IDataObject dataObject,boolean askQuestion) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/save"), "application/octet-stream", "application/json");
		// Standard retry is switched off for save, while delete keeps it.
		wb.disableStandardRetry();

		Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", serialize(dataObject));
		post.put("askQuestion", askQuestion);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	
	
	
}
