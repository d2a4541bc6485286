/*
 * Sends laboratory-result requests to the server and hands back its replies. Each public method
 * builds a session-bearing WebBuilder for a secure URI made from getPath() plus an endpoint name.
 * It fills a HashMap of named parameters, posts it, and returns the ReturnObject without looking
 * at it. Data objects and query objects are passed through BaseAccessor.serialize and sent under
 * the single key "dataObject". Plain ids, flags and codes go under their own keys. The class keeps
 * no state of its own beyond what it passes to BaseAccessor, so calls need no particular order.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.ILaboResultsAccessor;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboFollow;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalQuery;

import java.util.HashMap;
import java.util.Map;

public class LaboResultsAccessor extends BaseAccessor implements ILaboResultsAccessor
{
	/**
	 * Builds the base path shared by every endpoint here by joining BaseAccessor.contextRoot and
	 * the fixed accessor segment. If contextRoot were "ofys", save would post to
	 * "/ofys/jaxrs/LaboResultsAccessor/save" before getSecureURI turns it into a full URI.
	 */
	private static String getPath()
	{
		return "/" + BaseAccessor.contextRoot + "/jaxrs/LaboResultsAccessor";
	}
	
	/**
	 * Only forwards the client, connection info and session provider to BaseAccessor, whose
	 * builder and URI helpers every method here uses.
	 */
	public LaboResultsAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider)
	{
		super(restfulClient, connectionInfoProvider, sessionProvider);	
	}

	/**
	 * The primitive patientId is autoboxed into the map under "id", so this call always sends a
	 * value and never a null.
	 */
	@Override
	public ReturnObject computePatientCreatinineClearance(int patientId)
	{
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(LaboResultsAccessor.getPath() + "/computePatientCreatinineClearance"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", patientId);
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	/**
	 * The whole query travels as one serialized value under "dataObject", so the server reads its
	 * fields from that object rather than from separate keys. The same shape is used by
	 * findLaboResultsProfessionnal, which shares this parameter type.
	 */
	@Override
	public ReturnObject countLaboResultsProfessionnal(	XLaboResultsProfessionnalQuery query)
	{
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(LaboResultsAccessor.getPath() + "/countLaboResultsProfessionnal"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", this.serialize(query));
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	/**
	 * Posts to "/findLabFile", a different endpoint from the "/findLaboFile" used by the overload
	 * taking a query object. Java picks between the two from the argument type when the caller is
	 * compiled. A null Integer is still put in the map, because HashMap accepts null values.
	 */
	@Override
	public ReturnObject findLaboFile(Integer idPatient)
	{
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(LaboResultsAccessor.getPath() + "/findLabFile"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", idPatient);
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	/**
	 * Delegates to the three-argument form with useIdLabFileName fixed to Boolean.FALSE, so both
	 * overloads reach the same "/laboListByIds" endpoint.
	 */
	@Override
	public ReturnObject laboListByIds(Integer[] ids, Boolean fillPatient)
	{
		return this.laboListByIds(ids, fillPatient, Boolean.FALSE);
	}
	
	/**
	 * The ids array and both Boolean flags go into the map as they are, each under its own key.
	 * Any of them may be null, since HashMap stores null values.
	 */
	@Override
	public ReturnObject laboListByIds(Integer[] ids, Boolean fillPatient, Boolean useIdLabFileName)
	{
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(LaboResultsAccessor.getPath() + "/laboListByIds"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("ids", ids);
		post.put("fillPatient", fillPatient);
		post.put("useIdLabFileName", useIdLabFileName);
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	/**
	 * Same pattern as the query lookups above: the criteria object is serialized under
	 * "dataObject" and posted to "/findLaboResults".
	 */
	@Override
	public ReturnObject findLaboResults(XLaboResultsCriteria criteria)
	{
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(LaboResultsAccessor.getPath() + "/findLaboResults"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", this.serialize(criteria));
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	@Override
	public ReturnObject findLaboResultsProfessionnal(XLaboResultsProfessionnalQuery query)
	{
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(LaboResultsAccessor.getPath() + "/findLaboResultsProfessionnal"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", this.serialize(query));
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	/**
	 * Posts the serialized query to "/findLaboFile", the endpoint spelled differently from the
	 * Integer overload's "/findLabFile".
	 */
	@Override
	public ReturnObject findLaboFile(XLaboResultsProfessionnalQuery query)
	{
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(LaboResultsAccessor.getPath() + "/findLaboFile"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", this.serialize(query));
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	/**
	 * Sends the lab number and patient id as two separate keys, and the server must receive both
	 * names exactly as written here.
	 */
	@Override
	public ReturnObject findPartialLaboResultsText(String labNo, Integer idPatient)
	{
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(LaboResultsAccessor.getPath() + "/findPartialLaboResultsText"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("labNo", labNo);
		post.put("idPatient", idPatient);
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	/**
	 * The flag userWantsAllVersion is sent under the key "showAllLabo", not under its parameter
	 * name. The id goes under the generic key "id".
	 */
	@Override
	public ReturnObject getLaboResultsProfessionnal(Integer laboProfId, Boolean userWantsAllVersion)
	{
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(LaboResultsAccessor.getPath() + "/getLaboResultsProfessionnal"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", laboProfId);
		post.put("showAllLabo", userWantsAllVersion);
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	@Override
	public ReturnObject getLaboResultsProfessionnalByIdText(Integer idText)
	{
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(LaboResultsAccessor.getPath() + "/getLaboResultsProfessionnalByIdText"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", idText);
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	/**
	 * The primitive patientId always carries a value, while professionnalId may be null and is
	 * still put in the map.
	 */
	@Override
	public ReturnObject getYearsOfLaboResults(int patientId, Integer professionnalId)
	{
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(LaboResultsAccessor.getPath() + "/getYearsOfLaboResults"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("patientId", patientId);
		post.put("professionnalId", professionnalId);

		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	/**
	 * Both ids are primitives, so neither can be null. They are sent under "laboProfId" and
	 * "patientId".
	 */
	@Override
	public ReturnObject reassignLaboResultsToPatient(int laboProfId, int patientId)
	{
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(LaboResultsAccessor.getPath() + "/reassignLaboResultsToPatient"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("laboProfId", laboProfId);
		post.put("patientId", patientId);

		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	/**
	 * This is the only method in the class that calls disableStandardRetry on its builder before
	 * posting. askQuestion is sent as a plain boolean next to the serialized data object.
	 */
	@Override
	public ReturnObject save(IDataObject dataObject, boolean askQuestion)
	{
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(LaboResultsAccessor.getPath() + "/save"), "application/octet-stream", "application/json");
		wb.disableStandardRetry();
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", this.serialize(dataObject));
		post.put("askQuestion", askQuestion);
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	/**
	 * Sends the same three keys ("ids", "status", "idPatient") as delAllLaboProfStatus, and only
	 * the endpoint differs. The primitive int[] is put into the map as it is.
	 */
	@Override
	public ReturnObject setLaboResultsProfessionnalEnumSetStatus(int[] ids, Integer status, Integer idPatient)
	{
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(LaboResultsAccessor.getPath() + "/setLaboResultsProfessionnalEnumSetStatus"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("ids", ids);
		post.put("status", status);
		post.put("idPatient", idPatient);

		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	/**
	 * The payload is built exactly as in setLaboResultsProfessionnalEnumSetStatus, but it is
	 * posted to "/delAllLaboProfStatus".
	 */
	@Override
	public ReturnObject delAllLaboProfStatus(int[] ids, Integer status, Integer idPatient)
	{
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(LaboResultsAccessor.getPath() + "/delAllLaboProfStatus"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("ids", ids);
		post.put("status", status);
		post.put("idPatient", idPatient);

		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	@Override
	public ReturnObject setLaboResultsProfessionnalStatus(Integer laboProfId, Integer statusId)
	{
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(LaboResultsAccessor.getPath() + "/setLaboResultsProfessionnalStatus"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("laboProfId", laboProfId);
		post.put("statusId", statusId);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	/**
	 * The patient id goes under the generic key "id" and the lab type code under "labTypeCode".
	 */
	@Override
	public ReturnObject getPatientLastSpecificResults(int patientId, String labTypeCode)
	{
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(LaboResultsAccessor.getPath() + "/getPatientLastSpecificResults"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", patientId);
		post.put("labTypeCode", labTypeCode);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	/**
	 * Unlike the other object-taking methods, this one does not serialize its argument. It copies
	 * three getters into separate keys, so a null x throws NullPointerException before any request
	 * is built. The endpoint is "/deleteLaboFollow", not a generic delete.
	 */
	@Override
	public ReturnObject delete(XLaboFollow x)
	{
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(LaboResultsAccessor.getPath() + "/deleteLaboFollow"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("patientId", x.getIdPatient());
		post.put("professionnalId", x.getIdProfessionnal());
		post.put("types", x.getTypes());
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	/**
	 * Patient id, year and lab number each go under their own key, and any of them may be null in
	 * the map.
	 */
	@Override
	public ReturnObject getDocPdf(Integer idPatient, Integer year, String labNo)
	{
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(LaboResultsAccessor.getPath() + "/getDocPdf"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("idPatient", idPatient);
		post.put("year", year);
		post.put("labNo", labNo);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	/**
	 * Posts the text id under "id" to "/getHl7ByIdText". It has the same shape as
	 * getLaboResultsProfessionnalByIdText but uses a different endpoint.
	 */
	@Override
	public ReturnObject getHl7ByIdText(Integer idText)
	{
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(LaboResultsAccessor.getPath() + "/getHl7ByIdText"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", idText);

		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
}
