/*
 * Client access to the TaskAccessor service: searching tasks by criteria, fetching them by id or
 * by a list of ids, listing them by patient and saving them. Each method builds a session-bound
 * WebBuilder for its operation's URI, posts a map of named values and returns the reply read as a
 * ReturnObject. The class declares no fields, so calls do not depend on one another.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.dataaccess.ITaskAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTaskCriteria;

import java.util.HashMap;
import java.util.Map;

public class TaskAccessor extends BaseAccessor implements ITaskAccessor {
	
	private static String getPath() {
		// Rebuilt from the inherited contextRoot on each call.
		return "/" + contextRoot + "/jaxrs/TaskAccessor";
		
	}
	
	public TaskAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider) {
		super(restfulClient, connectionInfoProvider, sessionProvider);

	}

	@Override
	public ReturnObject findTask(XTaskCriteria criteria) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findTask"), "application/octet-stream", "application/json");
		
		Map<String, Object> post = new HashMap<String, Object>();
		// The criteria object is serialized before posting; findTaskIds sends it the same way and
		// differs only in the operation name.
		post.put("dataObject", this.serialize(criteria));
		
		ReturnObject response = wb.post(ReturnObject.class, post);

		return response;
	}
	
	@Override
	public ReturnObject findTaskIds(XTaskCriteria criteria) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findTaskIds"), "application/octet-stream", "application/json");
		
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", this.serialize(criteria));
		
		ReturnObject response = wb.post(ReturnObject.class, post);

		return response;
	}

	@Override
	public ReturnObject getById(int id) {
		// The single lookup posts to the task operation, not to one named getById.
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/task"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		
		post.put("id", id);
		ReturnObject response = wb.post(ReturnObject.class, post);

		return response;
	}

	@Override
	public ReturnObject byIds(Integer[] ids, Boolean fillPatient) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/byIds"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		
		// The ids array and fillPatient go into the map as given; HashMap accepts null values, so
		// a null argument stays in the map as a null entry rather than being left out.
		post.put("ids", ids);
		post.put("fillPatient", fillPatient);
		ReturnObject response = wb.post(ReturnObject.class, post);

		return response;
	}
	
	@Override
	public ReturnObject save(IDataObject dataObject, boolean askQuestion) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/save"), "application/octet-stream", "application/json");
		// As in SuiviPrevAccessor, save is the only method here that disables the standard retry.
		wb.disableStandardRetry();
		Map<String, Object> post = new HashMap<String, Object>();
		
		post.put("dataObject", this.serialize(dataObject));
		post.put("askQuestion", askQuestion);
		ReturnObject response = wb.post(ReturnObject.class, post);

		return response;
	}

	@Override
	public ReturnObject listByPatient(Integer idPatient) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/listByPatient"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		// The patient id is sent under the generic key id, as in getById.
		post.put("id", idPatient);
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	
}
