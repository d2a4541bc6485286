/*
 * Client proxy for professional records: counting, searching by text, type or criteria object,
 * loading one professional by its own id or by person id, saving, deleting, and the pair
 * getNbPatientToReplaceProv and doPatientToReplaceProv. Each method builds a session-bound builder
 * for a secure URI under /<contextRoot>/jaxrs/ProfessionnalAccessor plus its operation name, fills
 * a map with named arguments, posts it and returns the server's ReturnObject untouched. Only save
 * turns off the builder's standard retry. The replace pair sends its source id under the same "id"
 * key, so the count call can be made with the same value before the move, though nothing here ties
 * the two calls together.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.IProfessionnalAccessor;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnalCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnalWebCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.util.HashMap;
import java.util.Map;

public class ProfessionnalAccessor extends BaseAccessor implements IProfessionnalAccessor{
	private static String getPath(){
		return "/" + contextRoot + "/jaxrs/"+"ProfessionnalAccessor";
	}

	/**
	 * Stores nothing itself; the three collaborators are handed to BaseAccessor.
	 */
	public ProfessionnalAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider) {
		super(restfulClient, connectionInfoProvider, sessionProvider);
	}
	
	/**
	 * An empty map is posted, so the result depends only on the session and the endpoint.
	 */
	public ReturnObject countAllAppointmentProfessionnals()      {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/countAllAppointmentProfessionnals"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject response = wb.post(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject.class, post);
		return response;
	}

	/**
	 * Builds the same body as save, with the serialized object and askQuestion, but the default
	 * retry stays on.
	 */
	public ReturnObject delete(IDataObject dataObject, boolean askQuestion)      {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/delete"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", serialize(dataObject));
		post.put("askQuestion", askQuestion);
		ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject response = wb.post(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject.class, post);
		return response;
	}

	/**
	 * The int type is sent under "type_", the same key findTreatingProfessionnals uses. strSearch
	 * goes in as given, null included.
	 */
	public ReturnObject findFromSearchTextMD(java.lang.String strSearch, int type)      {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findFromSearchTextMD"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("strSearch", strSearch); 
		post.put("type_", type);
		ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject response = wb.post(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject.class, post);
		return response;
	}

	/**
	 * Both find overloads post to the same /find path with the serialized criteria under
	 * "dataObject". Java picks the overload from the argument's static type at compile time, and
	 * the two request bodies differ only in what serialize makes of the criteria object.
	 */
	public ReturnObject find(XProfessionnalWebCriteria bcriteria)      {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/find"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", serialize(bcriteria));
		ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject response = wb.post(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject.class, post);
		return response;
	}

	public ReturnObject find(XProfessionnalCriteria bcriteria)      {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/find"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", serialize(bcriteria));
		ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject response = wb.post(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject.class, post);
		return response;
	}

	public ReturnObject findProfessionnalTypeInUse()      {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findProfessionnalTypeInUse"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject response = wb.post(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject.class, post);
		return response;
	}

	/**
	 * Like the other no-argument lookups in this class, it posts an empty map.
	 */
	public ReturnObject findAllPersonReplacements()      {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findAllPersonReplacements"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject response = wb.post(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject.class, post);
		return response;
	}
	public ReturnObject findAllOtherProviders()      {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findAllOtherProviders"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject response = wb.post(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject.class, post);
		return response;
	}
	/**
	 * type_ is boxed into an Integer under "type_". Unlike findFromSearchTextMD, this lookup sends
	 * no search text.
	 */
	public ReturnObject findTreatingProfessionnals(int type_)      {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findTreatingProfessionnals"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("type_", type_);
		ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject response = wb.post(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject.class, post);
		return response;
	}

	/**
	 * xbase is sent as a boolean beside the professional id under "id". getProfessionnalByIdPerson
	 * uses the same two keys with a person id, so only the path tells the endpoint which kind of
	 * id it got.
	 */
	public ReturnObject getProfessionnal(int professionnalId, boolean xbase)      {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getProfessionnal"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", professionnalId); 
		post.put("xbase", xbase);
		ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject response = wb.post(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject.class, post);
		return response;
	}

	public ReturnObject getProfessionnalByIdPerson(int personId, boolean xbase)      {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getProfessionnalByIdPerson"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", personId); 
		post.put("xbase", xbase);
		ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject response = wb.post(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject.class, post);
		return response;
	}

	/**
	 * This is the only method in this class that disables standard retry before posting; delete
	 * keeps it.
	 */
	public ReturnObject save(IDataObject dataObject, boolean askQuestion)      {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/save"), "application/octet-stream", "application/json");
		wb.disableStandardRetry();
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", serialize(dataObject));
		post.put("askQuestion", askQuestion);
		ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject response = wb.post(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject.class, post);
		return response;
	}

	/**
	 * from travels under the shared "id" key and to under "to". Both are Integer and may be null,
	 * which HashMap stores as a null value.
	 */
	public ReturnObject doPatientToReplaceProv(java.lang.Integer from, java.lang.Integer to)      {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/doPatientToReplaceProv"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", from); 
		post.put("to", to);
		ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject response = wb.post(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject.class, post);
		return response;
	}

	/**
	 * Sends only the source id, under the same "id" key that doPatientToReplaceProv uses for from.
	 */
	public ReturnObject getNbPatientToReplaceProv(java.lang.Integer from)      {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getNbPatientToReplaceProv"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", from);
		ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject response = wb.post(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject.class, post);
		return response;
	}

	
}
