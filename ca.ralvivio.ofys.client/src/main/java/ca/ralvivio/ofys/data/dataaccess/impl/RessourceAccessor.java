/*
 * Client-side calls for sectors, taxes, resources, resource definition data, billing, financial
 * reports, and saving, deleting or e-mailing billed resources. Every method takes the same steps:
 * build a WebBuilder for its endpoint path, fill a new HashMap body, post it and return the
 * ReturnObject as received. The class keeps no state between calls. Because several endpoints
 * accept an identical body, the path string alone decides which operation the server runs.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.IRessourceAccessor;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.XReportContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBillCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XTaxeCriteria;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.MediaType;

/**
 * Each method posts to the RessourceAccessor endpoint named after it and returns the server's
 * ReturnObject. Criteria and data objects go through serialize(); plain Integer, Boolean and
 * String arguments are put as they are.
 */
public class RessourceAccessor extends BaseAccessor implements IRessourceAccessor {
	/**
	 * Rebuilt from the static contextRoot on each call, giving for example
	 * "/app/jaxrs/RessourceAccessor" when contextRoot is "app".
	 */
	private static String getPath() {
		return "/" + contextRoot + "/jaxrs/RessourceAccessor";
	}
	
	/**
	 * Hands all three collaborators to BaseAccessor; this class adds no fields.
	 */
	public RessourceAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider) {
		super(restfulClient, connectionInfoProvider, sessionProvider);
	}
	
	@Override
	public ReturnObject save(IDataObject dataObject, boolean askQuestion) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/save"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON); 
		// Only save turns standard retry off in this class; delete keeps it on.
		wb.disableStandardRetry();
		// A new map per call keeps one request's keys from showing up in another.
		Map<String, Object> post = new HashMap<String, Object>();
		// The body holds the value returned by serialize, not the data object itself.
		post.put("dataObject", serialize(dataObject));
		// Autoboxed to Boolean in the body.
		post.put("askQuestion", askQuestion);
		// The reply is decoded as a ReturnObject and returned without being checked or unwrapped.
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject getAllSecteurs() {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getAllSecteurs"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON); 
		Map<String, Object> post = new HashMap<String, Object>();
		// An empty map is still posted, since the endpoint takes no arguments of its own.
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject getActiveTaxeByDate(Integer date) {
		// The Integer date is forwarded exactly as given, with no conversion or range check on
		// this side.
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getActiveTaxeByDate"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON); 
		Map<String, Object> post = new HashMap<String, Object>();
		// A null date is stored under the key as null, because HashMap accepts null values.
		post.put("date", date);
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject getAllTaxes() {
		// Follows the same empty-body pattern as getAllSecteurs and getAllRessourceDefData.
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getAllTaxes"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON); 
		Map<String, Object> post = new HashMap<String, Object>();
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject getTaxeByCriteria(XTaxeCriteria criteria) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getTaxeByCriteria"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON); 
		Map<String, Object> post = new HashMap<String, Object>();
		// Criteria go under the dataObject key. The criteria key is used only by
		// sendByEmailBilledRessource, which uses it for the report container.
		post.put("dataObject", serialize(criteria));
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	@Override
	public ReturnObject getRessourceByCriteria(XRessourceCriteria criteria) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getRessourceByCriteria"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON); 
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", serialize(criteria));
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	/**
	 * Builds the same body shape as save, dataObject plus askQuestion, and differs from it in path
	 * and retry setting.
	 */
	@Override
	public ReturnObject delete(IDataObject dataObject, boolean askQuestion) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/delete"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON); 
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", serialize(dataObject));
		post.put("askQuestion", askQuestion);
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject getBillingRessourceByCriteria(XBillCriteria criteria) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getBillingRessourceByCriteria"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON); 
		Map<String, Object> post = new HashMap<String, Object>();
		// The same XBillCriteria type feeds three endpoints; only the path tells the server which
		// query to run.
		post.put("dataObject", serialize(criteria));
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject getBilledRessourceByCriteria(XBillCriteria criteria) {
		// The body is identical to the billing query's, so mistyping the path here would quietly
		// run a different query rather than fail.
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getBilledRessourceByCriteria"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON); 
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", serialize(criteria));
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject sendByEmailBilledRessource(String dest, Serializable obj, XReportContainer container, Integer idPat, Integer idSite, String pin) {
		// The body gets dest, dataObject, criteria, idPat and idSite every time, plus pinSignature
		// only when there is a pin. A null pin therefore yields a five-key body, and a given pin
		// yields six keys.
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/sendByEmailBilledRessource"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON); 
		Map<String, Object> post = new HashMap<String, Object>();
		// dest is put as given; its format is not checked before sending.
		post.put("dest", dest);
		post.put("dataObject", serialize(obj));
		// pinSignature is omitted when pin is null, while idPat and idSite below are always put,
		// even when null.
		if (null != pin) {
			post.put("pinSignature", pin);
		}
		// The report container is serialized into criteria, separate from the data object.
		post.put("criteria", serialize(container));
		post.put("idPat", idPat);
		post.put("idSite", idSite);
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject getRessourceDefDataByCriteria(XRessourceCriteria criteria) {
		// Takes the same XRessourceCriteria as getRessourceByCriteria; the path alone selects the
		// definition-data query.
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getRessourceDefDataByCriteria"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON); 
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", serialize(criteria));
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject getAllRessourceDefData() {
		// Another argument-free call, posted with an empty map like getAllSecteurs.
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getAllRessourceDefData"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON); 
		Map<String, Object> post = new HashMap<String, Object>();
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject getFinancialReportByCriteria(XBillCriteria criteria) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getFinancialReportByCriteria"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON); 
		Map<String, Object> post = new HashMap<String, Object>();
		// XBillCriteria is serialized under dataObject again, as in the billing queries, here for
		// the financial report endpoint.
		post.put("dataObject", serialize(criteria));
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
}
