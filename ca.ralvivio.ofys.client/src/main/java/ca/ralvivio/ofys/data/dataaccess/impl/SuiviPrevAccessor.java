/*
 * Client access to the SuiviPrevAccessor service for saving and deleting a data object and for
 * several lookups by patient, professional or client. Each method builds a session-bound
 * WebBuilder for its operation's URI, posts a map of named values and returns the reply read as a
 * ReturnObject. The map keys name each value in the request, so their spelling matters; they
 * differ between methods even for the same kind of id. Only save turns off the standard retry.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.dataaccess.ISuiviPrevAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.util.HashMap;
import java.util.Map;

public class SuiviPrevAccessor extends BaseAccessor implements ISuiviPrevAccessor {
	
	/**
	 * Rebuilt from the inherited contextRoot on each call, so getPath() + "/save" yields
	 * /<contextRoot>/jaxrs/SuiviPrevAccessor/save.
	 */
	private static String getPath() {
		return "/" + contextRoot + "/jaxrs/SuiviPrevAccessor";
		
	}
	
	public SuiviPrevAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider) {
		super(restfulClient, connectionInfoProvider, sessionProvider);

	}

	
	@Override
	public ReturnObject delete(IDataObject dataObject, boolean askQuestion) {
		
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/delete"), "application/octet-stream", "application/json");
				
		Map<String, Object> post = new HashMap<String, Object>();
		
		// The data object goes through serialize before it is placed in the map; askQuestion is
		// sent beside it as a boolean.
		post.put("dataObject", this.serialize(dataObject));
		post.put("askQuestion", askQuestion);
		ReturnObject response = wb.post(ReturnObject.class, post);

		return response;
	}
	
	@Override
	public ReturnObject save(IDataObject dataObject, boolean askQuestion) {
		
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/save"), "application/octet-stream", "application/json");
		// Only save calls disableStandardRetry before posting; delete and the lookups leave the
		// builder as built.
		wb.disableStandardRetry();	
		Map<String, Object> post = new HashMap<String, Object>();
		
		post.put("dataObject", this.serialize(dataObject));
		post.put("askQuestion", askQuestion);
		ReturnObject response = wb.post(ReturnObject.class, post);

		return response;
	}

	@Override
	public ReturnObject getAllSuiviPrev() {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getAllSuiviPrev"), "application/octet-stream", "application/json");
				
		Map<String, Object> post = new HashMap<String, Object>();
		
		// An empty map is still posted, because the operation takes no parameters.
		ReturnObject response = wb.post(ReturnObject.class, post);

		return response;
	}

	@Override
	public ReturnObject getAllSuiviPrevProf(int idProf) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getAllSuiviPrevProf"), "application/octet-stream", "application/json");
				
		Map<String, Object> post = new HashMap<String, Object>();
		// The professional id is sent under the generic key id, the same key the patient lookups
		// use.
		post.put("id", idProf);	
		ReturnObject response = wb.post(ReturnObject.class, post);

		return response;
	}
	
	@Override
	public ReturnObject getAllSuiviPrevPat(int id_patient) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getAllSuiviPrevPat"), "application/octet-stream", "application/json");
				
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", id_patient);	
		ReturnObject response = wb.post(ReturnObject.class, post);

		return response;
	}
	
	@Override
	public ReturnObject getAllSuiviPrevPatDone(int id_patient) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getAllSuiviPrevPatDone"), "application/octet-stream", "application/json");
				
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", id_patient);	
		ReturnObject response = wb.post(ReturnObject.class, post);

		return response;
	}
	
	@Override
	public ReturnObject getAllClientSuiviPrevText() {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getAllClientSuiviPrevText"), "application/octet-stream", "application/json");
				
		Map<String, Object> post = new HashMap<String, Object>();
		
		ReturnObject response = wb.post(ReturnObject.class, post);

		return response;
	}

	@Override
	public ReturnObject getSuiviPrevDoneByPatient(int id_patient, int idSuiviPrev) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getSuiviPrevDoneByPatient"), "application/octet-stream", "application/json");
				
		Map<String, Object> post = new HashMap<String, Object>();
		
		// This lookup sends the patient and the follow-up id under separate keys, idPatient and
		// idSuiviPrev.
		post.put("idPatient", id_patient);
		post.put("idSuiviPrev", idSuiviPrev);
		

		ReturnObject response = wb.post(ReturnObject.class, post);

		return response;
	}
	
	@Override
	public ReturnObject findSuivPrevByPatientAndProf(int idPat, int idProf) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findSuivPrevByPatientAndProf"), "application/octet-stream", "application/json");
				
		Map<String, Object> post = new HashMap<String, Object>();
		
		post.put("idPatient", idPat);
		// The professional id goes under the key idProfessionnal, spelled as here, not under id as
		// in getAllSuiviPrevProf.
		post.put("idProfessionnal", idProf);
		

		ReturnObject response = wb.post(ReturnObject.class, post);

		return response;
	}
}
