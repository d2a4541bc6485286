/*
 * Gives the client remote access to patient survey operations. Each public method builds a
 * session-bound builder for a secure URI under this class's JAX-RS path, puts its arguments into a
 * map of named values, posts that map and returns the server's ReturnObject unchanged. The class
 * keeps no state of its own, so the methods can be called in any order. The map keys, not the Java
 * parameter names, decide which value the endpoint receives, and the key "id" carries a patient id
 * in some calls and a survey id in another.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.IPatientSurveyAccessor;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class PatientSurveyAccessor extends BaseAccessor implements IPatientSurveyAccessor{
	private static final Logger logger = Logger.getLogger(PatientSurveyAccessor.class.getName());
	/**
	 * Rebuilt on every call from the inherited contextRoot, giving
	 * /<contextRoot>/jaxrs/PatientSurveyAccessor. Each method appends its own operation string, so
	 * renaming a Java method leaves the URI as it is, but editing the appended string changes it.
	 */
	private static String getPath(){
		return "/" + contextRoot + "/jaxrs/"+"PatientSurveyAccessor";
	}

	public PatientSurveyAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider) {
		super(restfulClient, connectionInfoProvider, sessionProvider);
	}
	
	public ReturnObject getPatientSurveysByIdPatient(java.lang.Integer idPatient)      {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getPatientSurveysByIdPatient"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", idPatient);
		ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject response = wb.post(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject.class, post);
		return response;
	}

	public ReturnObject getPatientSurveysByIdPatientIdApt(java.lang.Integer idPatient,java.lang.Integer idApt)      {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getPatientSurveysByIdPatientIdApt"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", idPatient);
		post.put("idApt", idApt);
		ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject response = wb.post(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject.class, post);
		return response;
	}

	public ReturnObject getListOfPatientSurveysForClient()      {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getListOfPatientSurveysForClient"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		// With no arguments the empty map is still posted, so the call goes through the same
		// session and secure-URI handling as the others.
		ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject response = wb.post(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject.class, post);
		return response;
	}

	public ReturnObject getResponsePatientSurveys(java.lang.Integer idQuest, java.lang.Integer idResp)      {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getResponsePatientSurveys"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		// Here "id" carries the survey id rather than a patient id, and the answer id travels
		// under "idResp".
		post.put("id", idQuest); 
		post.put("idResp", idResp);
		ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject response = wb.post(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject.class, post);
		return response;
	}

	public ReturnObject sendSurveyToEmail(java.lang.Integer idPatient, java.lang.Integer idQuest)      {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/sendSurveyToEmail"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", idPatient);
		post.put("idQuest", idQuest);
		ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject response = wb.post(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject.class, post);
		return response;
	}

}
