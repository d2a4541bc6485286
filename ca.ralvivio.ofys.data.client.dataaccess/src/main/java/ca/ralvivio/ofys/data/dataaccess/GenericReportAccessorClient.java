/*
 * Client-side entry point for generic reports, either listing the base reports or fetching one by
 * id. As with the other accessor clients, one static instance is kept, rebuilt when the connection
 * info changes and accessibility-checked when reused. Both methods require a session and run the
 * accessor call inside a DoThread, handing the result or the exception to the ICallback.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.ui.library.log.Log;

public class GenericReportAccessorClient extends BaseAccessorClient{
	private static GenericReportAccessorClient instance;
	private final IGenericReportAccessor accessor;
	
	public static GenericReportAccessorClient getInstance() throws CannotConnectToServerException {
		return getInstance(Application.get().getGlobalInstances().getConnectionInfo());
	}
	
	public static GenericReportAccessorClient getInstance(final IConnectionInfo serverConnectionInfo) throws CannotConnectToServerException {
		if(instance == null || instance.getConnectionInfo().equals(serverConnectionInfo) == false) {
			instance = new GenericReportAccessorClient(serverConnectionInfo);
		
		} else if(serverConnectionInfo.isAccessible() == false) {
			CannotConnectToServerException e = new CannotConnectToServerException(serverConnectionInfo);
			logger.throwing(instance.getClass().getName(), "getInstance", e);
			throw e;
		}
		
		return instance;
	}
	
	/**
	 * Setup failures are reported as a CannotConnectToServerException that carries the connection
	 * info and the original exception.
	 */
	private GenericReportAccessorClient(final IConnectionInfo connectionInfo) throws CannotConnectToServerException {
		super(connectionInfo);
		try {
			accessor = Application.get().getDataAccessors().getGenericReportAccessor();
		}catch(Exception e) {
			CannotConnectToServerException exception = new CannotConnectToServerException(connectionInfo, e);
			logger.throwing(getClass().getName(), "cinit", exception);
			throw exception;
		}
	}
	
	public void findAllBase(final ICallback callback, final XSession session) {
		// Rejected on the caller's thread before the gate, so a null session never reaches
		// isOkToCallFunction and no call is opened.
		if(session == null) {
			throw new NullPointerException("session");
		}
		if(isOkToCallFunction("GenericReportAccessorClient.findAllBase", callback)){
			new DoThread(){
				@Override
				public ICallback run() {
					try {
						callback.response(instance.accessor.findAllBase());
					}catch(Exception e) {
						callback.exception(e);
						Log.severe("Erreur", e);
					}finally{
						functionCallEnded("GenericReportAccessorClient.findAllBase", callback);
					}
					return callback;
				}
			};
		}
	}

	public void getGenericReport(final int uniqueKey, final XSession session, final ICallback callback, final int genericReportId) {
		if(session == null) {
			throw new NullPointerException("session");
		}
		// The name carries uniqueKey, so key 3 gives
		// "GenericReportAccessorClient.getGenericReport3". It is rebuilt the same way in finally,
		// so the end call uses the same name.
		if(isOkToCallFunction(new StringBuilder("GenericReportAccessorClient.getGenericReport").append(uniqueKey).toString(), callback)){
			new DoThread(){
				@Override
				public ICallback run() {
					try {
						callback.response(instance.accessor.getGenericReport(genericReportId));
					}catch(Exception e) {
						callback.exception(e);
						Log.severe("Erreur", e);
					}finally{
						functionCallEnded(new StringBuilder("GenericReportAccessorClient.getGenericReport").append(uniqueKey).toString(), callback);
					}
					return callback;
				}
			};
		}
	}
	
	protected IGenericReportAccessor getAccessor(){
		return accessor;
	}
}
