/*
 * Client-side proxy for server operations on immunization records, conditions, refusals,
 * practitioners, locations, medications and value sets. Each method fills a HashMap with its
 * arguments, posts it through a session-bound WebBuilder to getPath() plus a suffix, and returns
 * the decoded ReturnObject. Lookup and search calls send plain identifiers or search terms. Calls
 * that write or change a record instead send this.serialize(...) under dataObject next to
 * idPatient. Every key is put unconditionally, so a null argument becomes a null map value rather
 * than a missing key, and the calls share no state of their own.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.IInspqImmunizationAccessor;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization.XInspqCondition;
import ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization.XInspqImmunization;
import ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization.XInspqImmunizationDelete;
import ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization.XInspqImmunizationOverride;
import ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization.XInspqImmunizationProfileArg;
import ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization.XInspqImmunizationSettoforecaststatus;
import ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization.XInspqRefusal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public class InspqImmunizationAccessor extends BaseAccessor implements IInspqImmunizationAccessor {
	/**
	 * Base path for every operation in this class, rebuilt from the inherited contextRoot on each
	 * call.
	 */
	private static String getPath () {
		return "/" + contextRoot + "/jaxrs/InspqImmunizationAccessor";
	}

	public InspqImmunizationAccessor (RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider) {
		super (restfulClient, connectionInfoProvider, sessionProvider);
	}

	/**
	 * The parameter pairs are converted by the inherited toJsonArray, which reads the stream. Java
	 * streams can be traversed only once, so a caller needs a fresh stream for each call and
	 * cannot reuse one after passing it here.
	 */
	@Override
	public ReturnObject valueSetGet (String domain, Stream<Map.Entry<String, String>> params){
		WebBuilder wb = this.buildWebBuilderWithSession (getSecureURI (getPath () + "/valueSetGet"), "application/octet-stream", "application/json");
		Map <String, Object> post = new HashMap <> ();
		post.put ("domain", domain);
		Object arrayParams = toJsonArray(params);
		post.put("params", arrayParams);
		ReturnObject response = wb.post (ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject practitionerGet (String id){
		WebBuilder wb = this.buildWebBuilderWithSession (getSecureURI (getPath () + "/practitionerGet"), "application/octet-stream", "application/json");
		Map <String, Object> post = new HashMap <> ();
		post.put ("id", id);
		ReturnObject response = wb.post (ReturnObject.class, post);
		return response;
	}

	/**
	 * All three criteria are put into the map, null ones as null values, so every search request
	 * carries the same three keys whichever are set.
	 */
	@Override
	public ReturnObject practitionerSearch (String name, String role, String identifier){
		WebBuilder wb = this.buildWebBuilderWithSession (getSecureURI (getPath () + "/practitionerSearch"), "application/octet-stream", "application/json");
		Map <String, Object> post = new HashMap <> ();
		post.put ("name", name);
		post.put ("role", role);
		post.put ("identifier", identifier);
		ReturnObject response = wb.post (ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject locationGet (String id){
		WebBuilder wb = this.buildWebBuilderWithSession (getSecureURI (getPath () + "/locationGet"), "application/octet-stream", "application/json");
		Map <String, Object> post = new HashMap <> ();
		post.put ("id", id);
		ReturnObject response = wb.post (ReturnObject.class, post);
		return response;
	}

	/**
	 * Both criteria are always sent, null or not, in the same way as practitionerSearch.
	 */
	@Override
	public ReturnObject locationSearch (String name, String addressCity){
		WebBuilder wb = this.buildWebBuilderWithSession (getSecureURI (getPath () + "/locationSearch"), "application/octet-stream", "application/json");
		Map <String, Object> post = new HashMap <> ();
		post.put ("name", name);
		post.put ("addressCity", addressCity);
		ReturnObject response = wb.post (ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject medicationGet (String id){
		WebBuilder wb = this.buildWebBuilderWithSession (getSecureURI (getPath () + "/medicationGet"), "application/octet-stream", "application/json");
		Map <String, Object> post = new HashMap <> ();
		post.put ("id", id);
		ReturnObject response = wb.post (ReturnObject.class, post);
		return response;
	}

	/**
	 * The endpoint suffix, patientGetImmunizationProfile, differs from the method name. The whole
	 * argument is serialized into dataObject, and no separate patient id is added.
	 */
	@Override
	public ReturnObject patientImmunizationProfile (XInspqImmunizationProfileArg arg){
		WebBuilder wb = this.buildWebBuilderWithSession (getSecureURI (getPath () + "/patientGetImmunizationProfile"), "application/octet-stream", "application/json");
		Map <String, Object> post = new HashMap <> ();
		// serialize comes from the base class, and its result, not the raw object, is what the
		// body carries under dataObject.
		post.put ("dataObject", this.serialize (arg));
		ReturnObject response = wb.post (ReturnObject.class, post);
		return response;
	}

	/**
	 * The patient id travels under the key id here, while the record id goes under immunizationId.
	 * The other patient-scoped calls use idPatient for the patient instead.
	 */
	@Override
	public ReturnObject immunizationGet (String immunizationId, Integer idPatient){
		WebBuilder wb = this.buildWebBuilderWithSession (getSecureURI (getPath () + "/immunizationGet"), "application/octet-stream", "application/json");
		Map <String, Object> post = new HashMap <> ();
		post.put ("immunizationId", immunizationId);
		post.put ("id", idPatient);
		ReturnObject response = wb.post (ReturnObject.class, post);
		return response;
	}

	/**
	 * immunizationAdd and immunizationModify build identical bodies, serialize(x) under dataObject
	 * plus idPatient. Only the endpoint suffix tells the server whether the record is new or
	 * changed.
	 */
	@Override
	public ReturnObject immunizationAdd (XInspqImmunization x, Integer idPatient){
		WebBuilder wb = this.buildWebBuilderWithSession (getSecureURI (getPath () + "/immunizationAdd"), "application/octet-stream", "application/json");
		Map <String, Object> post = new HashMap <> ();
		post.put ("dataObject", this.serialize (x));
		post.put ("idPatient", idPatient);
		ReturnObject response = wb.post (ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject immunizationModify (XInspqImmunization x, Integer idPatient){
		WebBuilder wb = this.buildWebBuilderWithSession (getSecureURI (getPath () + "/immunizationModify"), "application/octet-stream", "application/json");
		Map <String, Object> post = new HashMap <> ();
		post.put ("dataObject", this.serialize (x));
		post.put ("idPatient", idPatient);
		ReturnObject response = wb.post (ReturnObject.class, post);
		return response;
	}

	/**
	 * Delete, override and settoforecast each take their own request type but keep the same
	 * two-key body shape; only serialize sees the differences between the types.
	 */
	@Override
	public ReturnObject immunizationDelete (XInspqImmunizationDelete immunization, Integer idPatient){
		WebBuilder wb = this.buildWebBuilderWithSession (getSecureURI (getPath () + "/immunizationDelete"), "application/octet-stream", "application/json");
		Map <String, Object> post = new HashMap <> ();
		post.put ("dataObject", this.serialize (immunization));
		post.put ("idPatient", idPatient);
		ReturnObject response = wb.post (ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject immunizationOverride (XInspqImmunizationOverride immunization, Integer idPatient){
		WebBuilder wb = this.buildWebBuilderWithSession (getSecureURI (getPath () + "/immunizationOverride"), "application/octet-stream", "application/json");
		Map <String, Object> post = new HashMap <> ();
		post.put ("dataObject", this.serialize (immunization));
		post.put ("idPatient", idPatient);
		ReturnObject response = wb.post (ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject immunizationSettoforecast (XInspqImmunizationSettoforecaststatus immunization, Integer idPatient){
		WebBuilder wb = this.buildWebBuilderWithSession (getSecureURI (getPath () + "/immunizationSettoforecast"), "application/octet-stream", "application/json");
		Map <String, Object> post = new HashMap <> ();
		post.put ("dataObject", this.serialize (immunization));
		post.put ("idPatient", idPatient);
		ReturnObject response = wb.post (ReturnObject.class, post);
		return response;
	}

	/**
	 * Condition id goes under id and the patient under idPatient, unlike immunizationGet, which
	 * puts the patient under id.
	 */
	@Override
	public ReturnObject conditionGet (String id, Integer idPatient){
		WebBuilder wb = this.buildWebBuilderWithSession (getSecureURI (getPath () + "/conditionGet"), "application/octet-stream", "application/json");
		Map <String, Object> post = new HashMap <> ();
		post.put ("id", id);
		post.put ("idPatient", idPatient);
		ReturnObject response = wb.post (ReturnObject.class, post);
		return response;
	}

	/**
	 * conditionAdd and conditionModify send the same serialized body and patient key and differ
	 * only in the suffix.
	 */
	@Override
	public ReturnObject conditionAdd (XInspqCondition x, Integer idPatient){
		WebBuilder wb = this.buildWebBuilderWithSession (getSecureURI (getPath () + "/conditionAdd"), "application/octet-stream", "application/json");
		Map <String, Object> post = new HashMap <> ();
		post.put ("dataObject", this.serialize (x));
		post.put ("idPatient", idPatient);
		ReturnObject response = wb.post (ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject conditionModify (XInspqCondition x, Integer idPatient){
		WebBuilder wb = this.buildWebBuilderWithSession (getSecureURI (getPath () + "/conditionModify"), "application/octet-stream", "application/json");
		Map <String, Object> post = new HashMap <> ();
		post.put ("dataObject", this.serialize (x));
		post.put ("idPatient", idPatient);
		ReturnObject response = wb.post (ReturnObject.class, post);
		return response;
	}

	/**
	 * Same key layout as conditionGet: record id under id, patient under idPatient.
	 */
	@Override
	public ReturnObject refusalGet (String id, Integer idPatient){
		WebBuilder wb = this.buildWebBuilderWithSession (getSecureURI (getPath () + "/refusalGet"), "application/octet-stream", "application/json");
		Map <String, Object> post = new HashMap <> ();
		post.put ("id", id);
		post.put ("idPatient", idPatient);
		ReturnObject response = wb.post (ReturnObject.class, post);
		return response;
	}

	/**
	 * refusalAdd and refusalModify mirror the condition write calls, with the serialized refusal
	 * under dataObject and the patient under idPatient.
	 */
	@Override
	public ReturnObject refusalAdd (XInspqRefusal x, Integer idPatient){
		WebBuilder wb = this.buildWebBuilderWithSession (getSecureURI (getPath () + "/refusalAdd"), "application/octet-stream", "application/json");
		Map <String, Object> post = new HashMap <> ();
		post.put ("dataObject", this.serialize (x));
		post.put ("idPatient", idPatient);
		ReturnObject response = wb.post (ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject refusalModify (XInspqRefusal x, Integer idPatient){
		WebBuilder wb = this.buildWebBuilderWithSession (getSecureURI (getPath () + "/refusalModify"), "application/octet-stream", "application/json");
		Map <String, Object> post = new HashMap <> ();
		post.put ("dataObject", this.serialize (x));
		post.put ("idPatient", idPatient);
		ReturnObject response = wb.post (ReturnObject.class, post);
		return response;
	}

}
