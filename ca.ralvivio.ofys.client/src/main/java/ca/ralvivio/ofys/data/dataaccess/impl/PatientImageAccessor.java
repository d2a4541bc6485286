/*
 * Client-side proxy for the patient image service, built the same way as PatientAccessor. Each
 * method fills a named-parameter map, posts it through a session-bound WebBuilder to an endpoint
 * under the getPath prefix, and returns the ReturnObject unchanged. Image records, scan containers
 * and annotations mostly go through the inherited serialize, while ids, flags, statuses and
 * positions are sent as plain values. Nothing is cached or checked on the client, so each call
 * stands alone, and save is the only one here that disables the builder's standard retry.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.IPatientImageAccessor;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageAnnotation;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XScanImageContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XScanImageNumberContainer;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.MediaType;

public class PatientImageAccessor extends BaseAccessor implements IPatientImageAccessor
{
	/**
	 * Rebuilt on each call from contextRoot, giving /<contextRoot>/jaxrs/PatientImageAccessor as
	 * the prefix for every endpoint name.
	 */
	private static String getPath()
	{
		return "/" + contextRoot + "/jaxrs/PatientImageAccessor";
	}
	/**
	 * Forwards its collaborators to BaseAccessor and keeps no state of its own.
	 */
	public PatientImageAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider)
	{
		super(restfulClient, connectionInfoProvider, sessionProvider);
	}

	@Override
	public ReturnObject delete (IDataObject dataObject, boolean askQuestion)
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/delete"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
		final Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", serialize(dataObject));
		// askQuestion is posted beside the serialized record, the same key pair that save sends.
		post.put("askQuestion", askQuestion);
		
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	@Override
	public ReturnObject findPatientImageByPatient (Integer id_patient)
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findPatientImageByPatient"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
		final Map<String, Object> post = new HashMap<String, Object>();
		// The patient id goes under the generic key id, as in PatientAccessor.
		post.put("id", id_patient);		
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	@Override
	public ReturnObject findBasePatientImage (XScanImageContainer scanImageContainer)
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findBasePatientImage"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
		final Map<String, Object> post = new HashMap<String, Object>();
		// The container is serialized and sent under dataObject.
		post.put("dataObject", serialize(scanImageContainer));
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	@Override
	public ReturnObject byIds (Integer[] ids, Boolean fillPatient)
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/byIds"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
		final Map<String, Object> post = new HashMap<String, Object>();
		// ids is posted as an Integer array, and fillPatient as a Boolean that may be null.
		post.put("ids", ids);
		post.put("fillPatient", fillPatient);
	
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	@Override
	public ReturnObject findLastUsedBasePatientImage (XScanImageContainer scanImageContainer)
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findLastUsedBasePatientImage"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON );
		final Map<String, Object> post = new HashMap<String, Object>();
		// Unlike findBasePatientImage, the container is put into the map as is under the key
		// scanImageContainer, without serialize, so its encoding depends on the WebBuilder's post.
		post.put("scanImageContainer", scanImageContainer);
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	@Override
	public ReturnObject getNumber (XScanImageNumberContainer scanImageContainer)
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getNumber"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON );
		final Map<String, Object> post = new HashMap<String, Object>();
		// The number container is serialized under dataObject, the key findBasePatientImage uses
		// for its container.
		post.put("dataObject", serialize(scanImageContainer));
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	@Override
	public ReturnObject getPatientImageAndSetSeenStatus (int patientImageId, boolean getImage)
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getPatientImageAndSetSeenStatus"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON );
		final Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", patientImageId);
		// The image id and the getImage flag are posted together in one request; no seen status is
		// set on the client side.
		post.put("getImage", getImage);
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	@Override
	public ReturnObject save (IDataObject dataObject, boolean askQuestion)
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/save"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
		// This is the only call in this class that opts out of the builder's standard retry.
		wb.disableStandardRetry();
		final Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", serialize(dataObject));
		post.put("askQuestion", askQuestion);
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	@Override
	public ReturnObject setPatientImageProfessionnalEnumSetStatus (int[] ids, Integer status, Integer idPatient)
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/setPatientImageProfessionnalEnumSetStatus"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON );
		final Map<String, Object> post = new HashMap<String, Object>();		
		// The patient id goes under id while ids holds the image ids; delAllDocProfStatus posts
		// this same three-key shape to a different endpoint.
		post.put("ids", ids);
		post.put("status", status);
		post.put("id", idPatient);	
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	@Override
	public ReturnObject delAllDocProfStatus (int[] ids, Integer status, Integer idPatient)
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/delAllDocProfStatus"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON );
		final Map<String, Object> post = new HashMap<String, Object>();		
		// Same keys and value types as setPatientImageProfessionnalEnumSetStatus; only the
		// endpoint path tells the two operations apart.
		post.put("ids", ids);
		post.put("status", status);
		post.put("id", idPatient);	
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	@Override
	public ReturnObject getAnnotations(Integer patientImageId, Boolean includeDeleted)
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getAnnotations"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
		final Map<String, Object> post = new HashMap<String, Object>();
		post.put("patientImageId", patientImageId);
		// includeDeleted is a Boolean, so null is posted as is.
		post.put("includeDeleted", includeDeleted);
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject createAnnotation(XPatientImageAnnotation annotation)
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/createAnnotation"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
		final Map<String, Object> post = new HashMap<String, Object>();
		// The whole annotation is serialized, whereas the later annotation calls send only its id
		// and the changed fields as plain values.
		post.put("dataObject", serialize(annotation));
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject deleteAnnotation(Integer annotationId)
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/deleteAnnotation"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
		final Map<String, Object> post = new HashMap<String, Object>();
		post.put("annotationId", annotationId);
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject moveAnnotation(Integer annotationId, Integer pageNumber, Double positionX, Double positionY)
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/moveAnnotation"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
		final Map<String, Object> post = new HashMap<String, Object>();
		post.put("annotationId", annotationId);
		// pageNumber, positionX and positionY are boxed and may be null; they are posted
		// unchanged, with no range checks on the client.
		post.put("pageNumber", pageNumber);
		post.put("positionX", positionX);
		post.put("positionY", positionY);
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject updateAnnotation(Integer annotationId, String textContent)
	{
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/updateAnnotation"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
		final Map<String, Object> post = new HashMap<String, Object>();
		post.put("annotationId", annotationId);
		// Only the id and the new text are posted; the annotation object itself is not sent again.
		post.put("textContent", textContent);
		final ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
}
