/*
 * Client-side entry point for facility data: site B2B log headers, a single B2B sync log, and
 * fixed pharmacies found by a search string. One static instance is kept; it is rebuilt when
 * getInstance receives unequal connection info and otherwise reused after an accessibility check.
 * Each public method runs its accessor call inside a DoThread and hands the result or the
 * exception to the ICallback. The call is then closed with functionCallEnded in a finally block.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.ui.library.log.Log;

public class FacilityAccessorClient  extends BaseAccessorClient{
	private static FacilityAccessorClient instance;
	private final IFacilityAccessor accessor;
	
	public static FacilityAccessorClient getInstance() throws CannotConnectToServerException {
		return getInstance(Application.get().getGlobalInstances().getConnectionInfo());
	}
	
	public static FacilityAccessorClient getInstance(final IConnectionInfo serverConnectionInfo) throws CannotConnectToServerException {
		// A newly built instance is not checked with isAccessible; only a reused instance is
		// checked.
		if(instance == null || instance.getConnectionInfo().equals(serverConnectionInfo) == false) {
			instance = new FacilityAccessorClient(serverConnectionInfo);
		
		} else if(serverConnectionInfo.isAccessible() == false) {
			CannotConnectToServerException e = new CannotConnectToServerException(serverConnectionInfo);
			logger.throwing(instance.getClass().getName(), "getInstance", e);
			throw e;
		}
		
		return instance;
	}
	
	private FacilityAccessorClient(final IConnectionInfo connectionInfo) throws CannotConnectToServerException {
		super(connectionInfo);
		try {
			accessor = Application.get().getDataAccessors().getFacilityAccessor();
		}catch(Exception e) {
			CannotConnectToServerException exception = new CannotConnectToServerException(connectionInfo, e);
			logger.throwing(getClass().getName(), "cinit", exception);
			throw exception;
		}
	}

	/**
	 * Only idSite and limit reach the accessor, and limit is forwarded as given, including null.
	 */
	public void findSiteB2BLogHeaders(final ICallback callback, final int idSite, final Integer limit, final XSession session){
		if(isOkToCallFunction("FacilityAccessorClient.findSiteB2BLogHeaders", callback)){
			new DoThread(){
				@Override
				public ICallback run() {
					try {
						// Uses the current static instance's accessor, which may differ from this
						// object's if getInstance has since built a new client.
						callback.response(instance.accessor.findSiteB2bLogHeaders(idSite, limit));
					}catch(Exception e) {
						callback.exception(e);
						Log.severe("Erreur", e);
					}finally{
						functionCallEnded("FacilityAccessorClient.findSiteB2BLogHeaders", callback);
					}
					return callback;
				}
			};
		}
	}
	
	public void readB2BSyncLog(final ICallback callback, final int idSiteB2bLog, final XSession session){
		if(isOkToCallFunction("FacilityAccessorClient.readB2BSyncLog", callback)){
			new DoThread(){
				@Override
				public ICallback run() {
					try {
						callback.response(instance.accessor.readB2bSyncLog(idSiteB2bLog));
					}catch(Exception e) {
						callback.exception(e);
						Log.severe("Erreur", e);
					}finally{
						functionCallEnded("FacilityAccessorClient.readB2BSyncLog", callback);
					}
					return callback;
				}
			};
		}
	}
	
	/**
	 * searchString goes to the accessor unchanged; no null or empty check is made here.
	 */
	public void findFixedPharmacies(final ICallback callback, final String searchString){
		if(isOkToCallFunction("FacilityAccessorClient.findFixedPharmacies", callback)){
			new DoThread(){
				@Override
				public ICallback run() {
					try {
						callback.response(instance.accessor.findFixedPharmacies(searchString));
					}catch(Exception e) {
						callback.exception(e);
						Log.severe("Erreur", e);
					}finally{
						functionCallEnded("FacilityAccessorClient.findFixedPharmacies", callback);
					}
					return callback;
				}
			};
		}
	}
	
	protected IFacilityAccessor getAccessor(){
		return accessor;
	}
}
