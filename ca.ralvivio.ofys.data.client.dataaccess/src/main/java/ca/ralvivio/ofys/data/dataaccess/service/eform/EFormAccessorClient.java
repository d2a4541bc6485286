/*
 * Wraps the client-package e-form accessor behind a lazily built, synchronized shared instance.
 * Listing, lookup, save, delete, favorites and activation calls are forwarded to that accessor,
 * and its exceptions are rethrown. The callback variants of list and listFavorites run only after
 * BaseAccessorClient's isOkToCallFunction guard passes, and they do their work in a DoThread. Each
 * passes the inner accessor's ReturnObject to the callback and calls functionCallEnded in a
 * finally block under the same key. equals, hashCode and toString also delegate to the inner
 * accessor.
 */
package ca.ralvivio.ofys.data.dataaccess.service.eform;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.ICallback;
import ca.ralvivio.ofys.data.dataaccess.IConnectionInfo;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XBaseEform;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XBaseEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEform;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformDataCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EFormAccessorClient  extends BaseAccessorClient {
	private static final Logger logger = Logger.getLogger(EFormAccessorClient.class.getName());
	private static EFormAccessorClient instance;
	/**
	 * Inner accessor that does the work. equals, hashCode and toString below are defined through
	 * it, so it must stay the same object for the life of this instance.
	 */
	private ca.ralvivio.ofys.data.dataaccess.client.EFormAccessorClient client = new ca.ralvivio.ofys.data.dataaccess.client.EFormAccessorClient();

	/**
	 * The connection info is read once, on the first call, and is not refreshed afterwards.
	 */
	public synchronized static EFormAccessorClient getInstance() {
		if(instance == null) {
			instance = new EFormAccessorClient(Application.get().getGlobalInstances().getConnectionInfo());
		}
		return instance;
	}
	
	private EFormAccessorClient(IConnectionInfo connectionInfo) {
		super(connectionInfo);
	}

	@Override
	protected ca.ralvivio.ofys.data.dataaccess.client.EFormAccessorClient getAccessor() {
		return client;
	}
	
	public List<XBaseEformData> listByPatient(Integer id, Boolean fillPatient, Boolean withRevision) throws Exception{
		return client.listByPatient(id, fillPatient, withRevision);
	}
	
	public List<XEformData> listData(XEformDataCriteria criteria) throws Exception {
		return client.listData(criteria);
	}
	
	public List<XBaseEformData> dataByIdAnchors(Integer[] ids, Boolean fillPatient, Boolean withRevision) throws Exception{
		return client.dataByIdAnchors(ids, fillPatient, withRevision);
	}
	
	public List<XBaseEform> list(boolean filterOnClient) throws Exception{
		return client.list(filterOnClient);
	}
	
	public XEform get(Integer idForm, Integer idFormData) throws Exception{
		return client.get(idForm, idFormData);
	}
	
	public XEform getByCode(String code) throws Exception {
		return client.getByCode(code);
	}

	public XEformData getData(Integer id) throws Exception{
		return client.getData(id);
	}

	public void addToFavorites(int idForm) throws Exception{
		client.addToFavorites(idForm);
	}

	public void deleteFormData(int id) throws Exception{
		client.deleteFormData(id);
	}
	
	@Override
	public boolean equals(Object obj) {
		// True for this object or for anything the inner accessor considers equal, including the
		// inner accessor itself. hashCode uses the same inner object, so equal values hash alike.
		return obj == this || client.equals(obj);
	}

	@Override
	public int hashCode() {
		return client.hashCode();
	}
	
	public XEformData saveData(XEformData data) throws Exception{
		return client.saveData(data);
	}

	public void removeFromFavorites(int idForm) throws Exception{
		client.removeFromFavorites(idForm);
	}

	public void unDeleteFormData(int id) throws Exception{
		client.unDeleteFormData(id);
	}

	public void setInactiveList(int[] idEforms) throws Exception{
		client.setInactiveList(idEforms);
	}

	public void setActiveList(int[] idEforms) throws Exception{
		client.setActiveList(idEforms);
	}
	
	public List<XBaseEform> listFavorites() throws Exception{
		return client.listFavorites();
	}	
	

	
	@Override
	public String toString() {
		return client.toString();
	}	


	public void list(final ICallback callback, final boolean filterOnClient)  throws Exception{
		// When the guard refuses the call, nothing runs and the callback receives neither a
		// response nor an exception.
		if (isOkToCallFunction("EformAccessorClient.list", callback)) {
			new BaseAccessorClient.DoThread() {
				public ICallback run() {
					try {
						// An exception thrown by callback.response is caught here too, so the
						// callback can get exception after response.
						ReturnObject response = client.getAccessor().list(filterOnClient);
						callback.response(response);
					} catch (Exception e) {
						callback.exception(e);
						logger.log( Level.SEVERE, "Erreur", e );
					} finally {
						// This sits in finally so that functionCallEnded follows a passed
						// isOkToCallFunction on both success and failure. Its key string must
						// match the guard's; changing one without the other breaks the pairing.
						functionCallEnded("EformAccessorClient.list", callback );
					}
					return callback;
				}
			};
		}
	}  

	public void listFavorites(final ICallback callback)  throws Exception{
		// Follows the same guard, callback and finally pattern as the callback form of list, using
		// its own key.
		if (isOkToCallFunction("EformAccessorClient.listFavorites", callback)) {
			new BaseAccessorClient.DoThread() {
				public ICallback run() {
					try {
						ReturnObject response = client.getAccessor().listFavorites();
						callback.response(response);
					} catch (Exception e) {
						callback.exception(e);
						logger.log( Level.SEVERE, "Erreur", e );
					} finally {
						functionCallEnded("EformAccessorClient.listFavorites", callback );
					}
					return callback;
				}
			};
		}
	}


}
