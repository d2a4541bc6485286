/*
 * Remote entry point for preferences and several account-wide operations: saving and deleting data
 * objects, running a named task, getTaskResult by task id, exporting patient data with a chosen
 * delimiter, and reading containers, links and groups. Each method builds a session-bound builder
 * for its operation path under /<contextRoot>/jaxrs/PreferencesAccessor, puts its arguments in a
 * map, posts it and returns the server's ReturnObject. save, userSave, executeTask, both exports
 * and setCourrielDossier disable the builder's standard retry first. delete, the reads and
 * reactivateStations keep it. The class holds no state of its own.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.IPreferencesAccessor;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.util.Triplet;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PreferencesAccessor extends BaseAccessor implements IPreferencesAccessor{
	private static String getPath(){
		return "/" + contextRoot + "/jaxrs/"+"PreferencesAccessor";
	}

	public PreferencesAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider) {
		super(restfulClient, connectionInfoProvider, sessionProvider);
	}
	
	/**
	 * Builds the same body as save, with the serialized object under "dataObject" and the
	 * askQuestion flag, but the default retry stays on.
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
	 * The task parameter is serialized to bytes under "dataObject", beside the name under
	 * "taskName". Any Serializable is accepted, and nothing here checks its type against the task
	 * name.
	 */
	public ReturnObject executeTask(java.lang.String taskName, Serializable taskParameter)      {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/executeTask"), "application/octet-stream", "application/json");
		wb.disableStandardRetry();
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("taskName", taskName); 
		post.put("dataObject", serialize(taskParameter));
		ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject response = wb.post(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject.class, post);
		return response;
	}

	public ReturnObject exportPatients(char delimiter)      {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/exportPatients"), "application/octet-stream", "application/json");
		wb.disableStandardRetry();
		Map<String, Object> post = new HashMap<String, Object>();
		// The cast boxes the char into a Character so serialize receives an object. A ';'
		// delimiter travels as the serialized bytes of Character ';', placed under "dataObject".
		byte[] parameters = serialize((java.lang.Character)delimiter);
		post.put("dataObject", parameters);
		ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject response = wb.post(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject.class, post);
		return response;
	}

	public ReturnObject exportPatientsClinicDatas(char delimiter)      {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/exportPatientsClinicDatas"), "application/octet-stream", "application/json");
		wb.disableStandardRetry();
		Map<String, Object> post = new HashMap<String, Object>();
		byte[] parameters = serialize((java.lang.Character)delimiter);
		// Uses the same delimiter encoding as exportPatients, but the bytes go under "parameters"
		// rather than "dataObject".
		post.put("parameters", parameters);
		ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject response = wb.post(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject.class, post);
		return response;
	}

	/**
	 * The no-argument calls post an empty map, so getPreferencesContainer, getWebLinks,
	 * findPersonGroups and reactivateStations differ only in their operation path.
	 */
	public ReturnObject getPreferencesContainer()      {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getPreferencesContainer"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject response = wb.post(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject.class, post);
		return response;
	}

	/**
	 * The int task id is boxed and sent under "taskId". This call keeps the default retry.
	 */
	public ReturnObject getTaskResult(int taskId)      {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getTaskResult"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("taskId", taskId);
		ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject response = wb.post(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject.class, post);
		return response;
	}

	public ReturnObject getWebLinks()      {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getWebLinks"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject response = wb.post(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject.class, post);
		return response;
	}
	public ReturnObject findPersonGroups()      {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findPersonGroups"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject response = wb.post(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject.class, post);
		return response;
	}
	public ReturnObject reactivateStations()      {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/reactivateStations"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject response = wb.post(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject.class, post);
		return response;
	}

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
	 * The whole triplet is serialized as one object under "dataObject". Unlike save, no
	 * askQuestion flag is sent, and the request goes to /user/save.
	 */
	public ReturnObject userSave(Triplet<String, String, Object> dataObject)      {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/user/save"), "application/octet-stream", "application/json");
		wb.disableStandardRetry();
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", serialize(dataObject));
		
		ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject response = wb.post(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject.class, post);
		return response;
	}

	/**
	 * The user anchor id goes under the shared "id" key. courrielDossierId is a primitive and so
	 * is always present, while newName and toFolder may be null and are then stored as null map
	 * values.
	 */
	public ReturnObject setCourrielDossier(java.lang.Integer userAnchorid, int courrielDossierId, java.lang.String newName, java.lang.Integer toFolder)      {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/setCourrielDossier"), "application/octet-stream", "application/json");
		wb.disableStandardRetry();
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", userAnchorid); 
		post.put("courrielDossierId", courrielDossierId); 
		post.put("toFolder", toFolder); 
		post.put("newName", newName);
		ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject response = wb.post(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject.class, post);
		return response;
	}

	
}
