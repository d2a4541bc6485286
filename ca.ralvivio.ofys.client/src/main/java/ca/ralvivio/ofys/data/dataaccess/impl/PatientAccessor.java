/*
 * Client-side proxy for the patient service. Each method puts its arguments into a named-parameter
 * map, posts it through a session-bound WebBuilder to an endpoint under the getPath prefix, and
 * returns whatever ReturnObject the post yields. Data objects, search groups and caller-built maps
 * go through the inherited serialize first, while ids, strings, lists and arrays go into the map
 * as they are. The class holds no state beyond what BaseAccessor keeps, so calls need no
 * particular order. Only getPatient inspects the reply, turning a one-element patient array into a
 * single patient, and only save, sendEmails and sendTexto turn off the builder's standard retry.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.IPatientAccessor;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.dataaccess.XFindPatientSummaryCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.PatientFlag;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.search.Group;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.util.EnumWithValue;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.ws.rs.core.MediaType;

public class PatientAccessor extends BaseAccessor implements IPatientAccessor
{
	/**
	 * Used only by getPatient, to record a reply of an unexpected type just before it throws.
	 */
	private static final Logger logger = Logger.getLogger(PatientAccessor.class.getName());
	
	/**
	 * Rebuilt on each call from the inherited contextRoot, so every URI reflects its current
	 * value; a contextRoot of app gives /app/jaxrs/PatientAccessor, and each method appends its
	 * endpoint name, e.g. /app/jaxrs/PatientAccessor/delete.
	 */
	private static String getPath()
	{
		return "/" + contextRoot + "/jaxrs/PatientAccessor";
	}
	
	/**
	 * Only forwards its collaborators to BaseAccessor; this class adds no instance fields of its
	 * own.
	 */
	public PatientAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider)
	{
		super(restfulClient, connectionInfoProvider, sessionProvider);
	}

	@Override
	public ReturnObject delete (IDataObject dataObject, boolean askQuestion)
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/delete"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
		final Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", serialize(dataObject));
		// askQuestion travels as a plain boolean beside the serialized object, the same pair of
		// keys that save posts.
		post.put("askQuestion", askQuestion);
		
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	@Override
	public ReturnObject findLastUsed ()
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findLastUsed"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
		final Map<String, Object> post = new HashMap<String, Object>();		
		// No parameters are needed, but an empty map is still posted as the request body.
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	@Override
	public ReturnObject getPatientFlag (Integer idPatient)
	{
		// The endpoint is getPatientFlags, plural, while the method is getPatientFlag; the path
		// string, not the method name, selects the server operation.
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getPatientFlags"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
		final Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", idPatient);	
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	@Override
	public ReturnObject findPatientIdentifiers (Integer idPatient)
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findPatientIdentifiers"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
		final Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", idPatient);	
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	@Override
	public ReturnObject getPatientFlagDetail (Integer idPatient, PatientFlag flag)
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getPatientFlagDetail"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
		final Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", idPatient);	
		// The flag is cast to EnumWithValue and sent as the result of value rather than as the
		// enum itself, so a PatientFlag that is not an EnumWithValue fails here with
		// ClassCastException before any request is made.
		post.put("flagValue", value ((EnumWithValue) flag));	
	
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	@Override
	public ReturnObject findMostUsed ()
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findMostUsed"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
		final Map<String, Object> post = new HashMap<String, Object>();		
		// Like findLastUsed, this posts an empty map, but to its own endpoint.
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	@Override
	public ReturnObject findPatientDependents (Integer idPatient)
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findPatientDependents"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
		final Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", idPatient);	
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	@Override
	public ReturnObject findPatient (boolean no_limit, String nameDossier, String noDossierHopital, String nam, String[] dateDernActivite, String noTelephone, String[] dateRapp, String note, boolean inObjectUsage, Integer idProfessionnal, Integer idIntervenant, boolean rdvsToMove, List<XSite> sites, boolean returnOneOrNull, Boolean deleted)
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findPatient"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON );
		final Map<String, Object> post = new HashMap<String, Object>();
		// Every parameter except sites is put under its own name with nulls included, so the
		// server always receives the full key set; sites is reduced to idSites below.
		post.put("no_limit", no_limit);
		post.put("nameDossier", nameDossier);
		post.put("noDossierHopital", noDossierHopital);
		post.put("nam", nam);
		post.put("dateDernActivite", dateDernActivite);
		post.put("noTelephone", noTelephone);
		post.put("dateRapp", dateRapp);
		post.put("note", note);
		post.put("inObjectUsage", inObjectUsage);
		post.put("idProfessionnal", idProfessionnal);
		post.put("idIntervenant", idIntervenant);
		post.put("rdvsToMove", rdvsToMove);
		// idSites stays null when sites is null or empty, so both cases post the same null;
		// otherwise it holds the site ids in list order, e.g. sites with ids 4 and 9 give [4, 9].
		IntArrayList idSites = null;
		if (sites != null && sites.size() > 0)
		{
			// Sized to the list length because exactly one id is added per site.
			idSites = new IntArrayList(sites.size());
			for (XSite site : sites)
			{
				idSites.add(site.getId());
			}
		}
		// Converted to a primitive int[] so the map carries a plain array rather than the fastutil
		// list.
		post.put("idSites", idSites == null ? null : idSites.toIntArray());
		post.put("returnOneOrNull", returnOneOrNull);		
		// deleted is a Boolean, so null is posted as is alongside true and false.
		post.put("deleted", deleted);		
		
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	@Override
	public ReturnObject findPatientExactNoDossier (String noDossier)
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findPatientExactNoDossier"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON );
		final Map<String, Object> post = new HashMap<String, Object>();
		post.put("noDossier", noDossier);
		
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	@Override
	public ReturnObject getPatientsByIds (String ids)
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getPatientsByIds"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON );
		final Map<String, Object> post = new HashMap<String, Object>();
		// ids is sent as one string, whereas getSimplePatients sends a List<Integer>; its format
		// is not checked here.
		post.put("ids", ids);
		
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	@Override
	public ReturnObject findPatientSummary (int patientId, final XFindPatientSummaryCriteria criteria)
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findPatientSummary"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON );
		final Map<String, Object> post = new HashMap<String, Object>();
		post.put("patientId", patientId);
		
		// The criteria are packed into their own map, which is serialized as the single parameters
		// value; with null criteria an empty map is still serialized and sent, so parameters is
		// never absent.
		final HashMap<String, Serializable> map = new HashMap<String, Serializable>();
		
		if (criteria != null)
		{
			// The map's only keys are prof and dateRange; dateRange is added through a raw
			// HashMap, so the compiler does not require its type to be Serializable.
			map.put("prof", criteria.idProf);
			((HashMap) map).put("dateRange", criteria.dateRange);
		}
		post.put("parameters", serialize(map));
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	@Override
	public ReturnObject find (Group params)
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/find"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON );
		final Map<String, Object> post = new HashMap<String, Object>();
		// The whole search Group is serialized and sent under dataObject, the key that delete and
		// save also use.
		post.put("dataObject", serialize(params));
		
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	@Override
	public ReturnObject getBasePatient (int patientId)
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getBasePatient"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON );
		final Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", patientId);
		
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	@Override
	public ReturnObject getSimplePatients (List<Integer> ids)
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getSimplePatients"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON );
		final Map<String, Object> post = new HashMap<String, Object>();
		// The list goes into the map as is, without serialize.
		post.put("ids", ids);
		
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	@Override
	public ReturnObject getFusionPatient (int patientId)
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getFusionPatient"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON );
		final Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", patientId);
		
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	@Override
	public ReturnObject getLastUsed ()
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getLastUsed"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON );
		final Map<String, Object> post = new HashMap<String, Object>();
		// A separate endpoint from findLastUsed, also reached with an empty parameter map.
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject getPatient (int patientId)
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getPatient"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON );
		final Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", patientId);
		final ReturnObject response = wb.post(ReturnObject.class, post);
		// A null response or null payload is returned untouched; only a non-null payload is
		// checked.
		if (response != null && response.getObj() != null)
		{
			if (!(response.getObj() instanceof XPatient))
			{
				// The server may answer with an array; only a single-element one is accepted and unwrapped
				if (!(response.getObj() instanceof XPatient[]))
				{
					// A payload that is neither XPatient nor XPatient[] is logged as severe and
					// then rejected with a RuntimeException carrying the same message.
					logger.severe("getPatient response.obj is not of a supported type " + response.getObj().getClass().getName().toString());
					throw new RuntimeException("getPatient response.obj is not of a supported type " + response.getObj().getClass().getName().toString());
				}
				final XPatient[] xpts = (XPatient[])response.getObj();
				// An empty array or one with two or more patients is also rejected, e.g. a reply
				// holding two XPatient objects throws instead of picking one.
				if (xpts == null || xpts.length != 1)
					throw new RuntimeException ((xpts == null ? "Patient on trouvé": "ai trouvé > 1 XPatient") + " pour idPatient:" + patientId);
				
				// After this step, a normal return leaves obj either null or a single XPatient, so
				// callers never receive the array form.
				response.setObj(xpts[0]);
			}
		}
		return response;
	}
	@Override
	public ReturnObject setAsUsed (int patientId)
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/setAsUsed"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
		final Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", patientId);
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	@Override
	public ReturnObject findFamilly (int patientId, Integer filter)
	{
		final WebBuilder wb = buildWebBuilderWithSession (getSecureURI(getPath() + "/findFamilly"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
		final Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", patientId);
		// filter is an Integer and may be posted as null.
		post.put("filter", filter);
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	@Override
	public ReturnObject getSimplePatient (int patientId)
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getSimplePatient"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON );
		final Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", patientId);

		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	@Override
	public ReturnObject save(IDataObject dataObject, boolean askQuestion)
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/save"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
		// save turns off the standard retry, as do sendEmails and sendTexto; every other call in
		// this class leaves it on.
		wb.disableStandardRetry();
		final Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", serialize(dataObject));
		post.put("askQuestion", askQuestion);
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	@Override
	public ReturnObject sendEmails(final HashMap<String, Serializable> map)
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/sendEmails"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
		wb.disableStandardRetry();
		final Map<String, Object> post = new HashMap<String, Object>();
		// The caller's whole map is serialized as one dataObject value, and its keys are not
		// inspected here.
		post.put("dataObject", serialize(map));
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	@Override
	public ReturnObject sendTexto(final HashMap<String, Serializable> map)
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/sendTexto"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
		// Same shape as sendEmails, including the disabled retry; only the endpoint differs.
		wb.disableStandardRetry();
		final Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", serialize(map));
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
}
