/*
 * Client proxy for professional requests with two operations. findProfessionnalRequest serializes
 * a search criteria object, and save serializes a data object alongside the askQuestion flag; both
 * put the bytes under "dataObject". Each posts through a session-bound builder to a secure URI
 * under /<contextRoot>/jaxrs/ProfessionnalRequestAccessor and returns the server's ReturnObject.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.IProfessionnalRequestAccessor;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.request.XSearchProfessionnalRequestCriteria;

import java.util.HashMap;
import java.util.Map;

public class ProfessionnalRequestAccessor extends BaseAccessor implements IProfessionnalRequestAccessor{
	private static String getPath(){
		return "/" + contextRoot + "/jaxrs/"+"ProfessionnalRequestAccessor";
	}

	public ProfessionnalRequestAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider) {
		super(restfulClient, connectionInfoProvider, sessionProvider);
	}
	
	/**
	 * The search keeps the builder's standard retry; only save turns it off before posting.
	 */
	public ReturnObject findProfessionnalRequest(XSearchProfessionnalRequestCriteria criteria)      {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findProfessionnalRequest"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", serialize(criteria));
		ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject response = wb.post(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject.class, post);
		return response;
	}

	/**
	 * askQuestion is sent as a boxed Boolean alongside the serialized object. The path is this
	 * class's own /save, separate from the save paths of the other accessors.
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

	
}
