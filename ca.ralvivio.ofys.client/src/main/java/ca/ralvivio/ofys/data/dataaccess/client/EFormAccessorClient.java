/*
 * Adapts the e-form data accessor into typed calls for listing, reading, saving, deleting and
 * activating e-forms and their filled data, plus favourites and pending-result records. Nearly
 * every method sends one request to the accessor, runs the response through a status check that
 * throws on a null response, a missing status or a non-OK status, and then casts the payload to
 * the expected type. Form content travels Base64-encoded: reads decode it to UTF-8 text and saves
 * encode it before sending, so callers work with plain text.
 */
package ca.ralvivio.ofys.data.dataaccess.client;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.IEformAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XAttenteResultats;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XBaseEform;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XBaseEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEform;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformDataCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.StatusException;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EFormAccessorClient {
	private static final Logger logger = Logger.getLogger( EFormAccessorClient.class.getName() );
	/**
	 * Fixed at construction; the no-argument constructor takes it from the application's data
	 * accessor registry, and the other lets a caller supply one.
	 */
	private final IEformAccessor accessor;
	
	public EFormAccessorClient() {
		this(Application.get().getDataAccessors().getEformAccessor());
	}

	public EFormAccessorClient( IEformAccessor accessor) {
		this.accessor = accessor;
	}
	
	public IEformAccessor getAccessor() {
		return accessor;
	}
	
	public List<XBaseEformData> listByPerson( Integer id, Boolean withDeleted ) throws Exception {
		ReturnObject response = accessor.listByPerson(id, withDeleted);
		manageNonOkResponse(response);
		return (List<XBaseEformData>)response.getObj();
	}
	
	public List<XBaseEformData> listByPatient( Integer id, Boolean fillPatient, Boolean withDeleted ) throws Exception {
		ReturnObject response = accessor.listByPatient(id, withDeleted);
		manageNonOkResponse(response);
		return (List<XBaseEformData>)response.getObj();
	}
	
	public List<XEformData> listData( XEformDataCriteria criteria ) throws Exception {
		ReturnObject response = accessor.listData( criteria );
		manageNonOkResponse(response);
		return (List<XEformData>)response.getObj();
	}
	
	public List<XBaseEformData> dataByIdAnchors( Integer[] ids, Boolean fillPatient, Boolean withDeleted ) throws Exception {
		ReturnObject response = accessor.dataByIdAnchors(ids, fillPatient, withDeleted);
		manageNonOkResponse(response);
		return (List<XBaseEformData>)response.getObj();
	}
	
	public List<XBaseEform> list( boolean filterOnClient ) throws Exception {
		ReturnObject response = accessor.list( filterOnClient );
		manageNonOkResponse(response);
		return (List<XBaseEform>)response.getObj();
	}
	
	public XEform get( Integer idForm, Integer idFormData ) throws Exception {
		ReturnObject response = accessor.get( idForm, idFormData );
		manageNonOkResponse(response);
		return (XEform) response.getObj();
	}
	
	public XEform getByCode( String code ) throws Exception {
		ReturnObject response = accessor.getByCode(code);
		manageNonOkResponse(response);
		return (XEform) response.getObj();
	}
	
	/**
	 * A null or empty data string is returned as is; otherwise it is replaced by its decoded text,
	 * or by an empty string if decoding throws, in which case the error is logged.
	 */
	public XEformData getData( Integer id ) throws Exception {
		ReturnObject response = accessor.getData( id );
		manageNonOkResponse(response);
		XEformData xData = (XEformData) response.getObj();
		String s = xData.getData();
		if (s != null && s.length() > 0) {
			String u8 = "";
			try {
				u8 = Application.get().getBase64Processor().decodeUTF8( s );
			} catch (UnsupportedEncodingException e) {
				logger.log( Level.SEVERE, "unable to decode EformData", e );
			}
			xData.setData( u8 );
		}
		return (XEformData) response.getObj();
	}
	
	/**
	 * The plain text is kept before encoding and put back on the returned object, so the caller
	 * gets the same text it passed in whatever form the response holds. The argument itself keeps
	 * the encoded text after the call, including when the status check throws.
	 */
	public XEformData saveData( XEformData data ) throws Exception {
		String prevData = data.getData(); 
		data.setData(  Application.get().getBase64Processor().encodeUTF8( data.getData() ));
		ReturnObject response = accessor.saveData( data, false );
		manageNonOkResponse(response);
		XEformData retData = (XEformData) response.getObj();
		retData.setData( prevData );
		return retData;
	}
	
	public XAttenteResultats save( XAttenteResultats data ) throws Exception {
		ReturnObject response = accessor.saveAttenteResultats( data );
		XAttenteResultats retData = (XAttenteResultats) response.getObj();
		return retData;
	}
	
	/**
	 * Favourites are toggled by form id; only the status is checked and the payload is ignored.
	 */
	public void removeFromFavorites( int idForm ) throws Exception {
		ReturnObject response = accessor.removeAsFavorite( idForm );
		manageNonOkResponse(response);
	}
	
	public void addToFavorites( int idForm ) throws Exception {
		ReturnObject response = accessor.addAsFavorite( idForm );
		manageNonOkResponse(response);
	}
	
	public void delAttenteResultats( int id ) throws Exception {
		ReturnObject response = accessor.delAttenteResultats( id );
		manageNonOkResponse(response);
	}
	
	public void deleteFormData( int id ) throws Exception {
		ReturnObject response = accessor.deleteFormData( id );
		manageNonOkResponse(response);
	}
	
	public void unDeleteFormData( int id ) throws Exception {
		ReturnObject response = accessor.unDeleteFormData( id );
		manageNonOkResponse(response);
	}
	
	/**
	 * All ids in the array go in a single request; nothing is returned, and a failing status
	 * surfaces as an exception.
	 */
	public void setInactiveList( int[] idEforms ) throws Exception {
		ReturnObject response = accessor.setInactiveList(idEforms);
		manageNonOkResponse(response);
	}
	
	public void setActiveList( int[] idEforms ) throws Exception {
		ReturnObject response = accessor.setActiveList(idEforms);
		manageNonOkResponse(response);
	}
	
	public List<XBaseEform> listFavorites() throws Exception {
		ReturnObject response = accessor.listFavorites();
		manageNonOkResponse(response);
		return (List<XBaseEform>) response.getObj();
	}
	
	/**
	 * A null response or absent status raises a plain Exception before the status is read; a
	 * status that is not OK to proceed raises a StatusException that carries it.
	 */
	private void manageNonOkResponse(ReturnObject r) throws Exception {
		if (r == null) {
			throw new Exception("Null response");
		}
		if (r.getStatus() == null) {
			throw new Exception("No status response");
		}
		if (!r.getStatus().isOkToProceed()) {
			throw new StatusException(r.getStatus());
		}
	}
	
}
