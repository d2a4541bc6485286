/*
 * Client-side proxy for the server's employee endpoints, each public method sending one
 * session-bound POST under the prefix from getPath. Arguments are placed in a new HashMap under
 * fixed keys, with data objects and criteria first run through the inherited serialize. The
 * ReturnObject from the builder's post is returned as is. Only save turns off the builder's
 * standard retry.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.IEmployeeAccessor;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.XEmployeeCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.util.HashMap;
import java.util.Map;

public class EmployeeAccessor extends BaseAccessor implements IEmployeeAccessor {
	private static String getPath() {
		return "/" + contextRoot + "/jaxrs/EmployeeAccessor";
	}

	public EmployeeAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider) {
		super(restfulClient, connectionInfoProvider, sessionProvider);
	}
	public ReturnObject delete(IDataObject dataObject,boolean askQuestion) {
		// The delete request sends the serialized object with askQuestion like save does, but it
		// leaves standard retry enabled.
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/delete"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", serialize(dataObject));
		post.put("askQuestion", askQuestion);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject find(XEmployeeCriteria bcriteria) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/find"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		// The criteria object is serialized under the generic "dataObject" key, the same key
		// delete and save use for their objects.
		post.put("dataObject", serialize(bcriteria));
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject findEmployeeTypeInUse() {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findEmployeeTypeInUse"), "application/octet-stream", "application/json");

		// An empty map is posted because this endpoint takes no arguments.
		Map<String, Object> post = new HashMap<String, Object>();
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject getEmployee(int employeeId,boolean xbase) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getEmployee"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		// The primitive employeeId is autoboxed under "id". getEmployeeByIdPerson puts a person id
		// under that same key, so only the path tells the server which lookup is meant.
		post.put("id", employeeId);
		post.put("xbase", xbase);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject getEmployeeByIdPerson(int personId,boolean xbase) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getEmployeeByIdPerson"), "application/octet-stream", "application/json");

		Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", personId);
		post.put("xbase", xbase);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	public ReturnObject save(IDataObject dataObject,boolean askQuestion) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/save"), "application/octet-stream", "application/json");
		// Standard retry is disabled for this write, while delete keeps the default.
		wb.disableStandardRetry();

		Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", serialize(dataObject));
		post.put("askQuestion", askQuestion);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	
	
	

}
