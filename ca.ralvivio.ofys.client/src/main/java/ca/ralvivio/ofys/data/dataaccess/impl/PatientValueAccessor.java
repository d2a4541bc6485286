/*
 * Client-side proxy for patient value records. delete and save serialize the given data object
 * into the post body along with the askQuestion flag, while getPatientValue looks one value up by
 * patient id and key. Every call goes through the session-bound builder inherited from
 * BaseAccessor and hands back the server's ReturnObject as is.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.IPatientValueAccessor;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.util.HashMap;
import java.util.Map;

public class PatientValueAccessor extends BaseAccessor implements IPatientValueAccessor{
	private static String getPath(){
		return "/" + contextRoot + "/jaxrs/"+"PatientValueAccessor";
	}

	public PatientValueAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider) {
		super(restfulClient, connectionInfoProvider, sessionProvider);
	}
	
	public ReturnObject delete(IDataObject dataObject, boolean askQuestion)      {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/delete"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		// The object is sent as the byte array that serialize produces, not as separate JSON
		// fields.
		post.put("dataObject", serialize(dataObject));
		post.put("askQuestion", askQuestion);
		ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject response = wb.post(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject.class, post);
		return response;
	}

	/**
	 * The primitive patientId is boxed into an Integer under "id". The key string goes in as
	 * given, null included, since HashMap accepts null values.
	 */
	public ReturnObject getPatientValue(int patientId, java.lang.String key)      {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getPatientValue"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", patientId); 
		post.put("key", key);
		ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject response = wb.post(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject.class, post);
		return response;
	}

	public ReturnObject save(IDataObject dataObject, boolean askQuestion)      {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/save"), "application/octet-stream", "application/json");
		// Only save turns off the builder's standard retry before posting. delete and the lookup
		// keep the default behaviour.
		wb.disableStandardRetry();
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", serialize(dataObject));
		post.put("askQuestion", askQuestion);
		ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject response = wb.post(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject.class, post);
		return response;
	}

}
