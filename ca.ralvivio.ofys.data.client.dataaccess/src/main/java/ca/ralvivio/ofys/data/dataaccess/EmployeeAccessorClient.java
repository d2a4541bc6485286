/*
 * Client-side entry point for employee lookups. A single static instance is kept and replaced
 * whenever getInstance receives connection info not equal to the current one; otherwise the
 * existing instance is reused after an accessibility check. The asynchronous methods wrap the
 * accessor call in a DoThread and report through the ICallback. The Sync variants call the
 * accessor on the caller's thread and return the unwrapped object. Every call is bracketed by
 * isOkToCallFunction and functionCallEnded under a function name.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XEmployeeCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.library.log.Log;

import java.util.logging.Level;

public class EmployeeAccessorClient extends BaseAccessorClient{
	private static EmployeeAccessorClient instance;
	private final IEmployeeAccessor accessor;
	
	public static EmployeeAccessorClient getInstance() throws CannotConnectToServerException {
		return getInstance(Application.get().getGlobalInstances().getConnectionInfo());
	}
	
	public static EmployeeAccessorClient getInstance(final IConnectionInfo serverConnectionInfo) throws CannotConnectToServerException {
		// Equality covers both address and timeout, so the same address with a different timeout
		// also builds a new instance. The accessibility check runs only when the instance is
		// reused, not right after one is built.
		if(instance == null || instance.getConnectionInfo().equals(serverConnectionInfo) == false) {
			instance = new EmployeeAccessorClient(serverConnectionInfo);
		
		} else if(serverConnectionInfo.isAccessible() == false) {
			CannotConnectToServerException e= new CannotConnectToServerException(serverConnectionInfo);
			logger.throwing(instance.getClass().getName(), "getInstance", e);
			throw e;
		}
		
		return instance;
	}
	
	/**
	 * Any failure fetching the accessor is wrapped in CannotConnectToServerException, so callers
	 * see a single exception type for setup problems.
	 */
	private EmployeeAccessorClient(final IConnectionInfo connectionInfo) throws CannotConnectToServerException {
		super(connectionInfo);
		try {
			accessor = Application.get().getDataAccessors().getEmployeeAccessor();
		}catch(Exception e) {
			CannotConnectToServerException exception = new CannotConnectToServerException(connectionInfo, e);
			logger.throwing(getClass().getName(), "cinit", exception);
			throw exception;
		}
	}

	public void find(final XSession session, final ICallback callback, final XEmployeeCriteria criteria) {
		if(isOkToCallFunction("EmployeeAccessorClient.find", callback)){
			new DoThread(){
				@Override
				public ICallback run() {
					try {
						// Reads the accessor through the static instance, which is the most
						// recently built client and not necessarily the object this method was
						// called on.
						callback.response(instance.accessor.find(criteria));
					}catch(Exception e) {
						// On failure the callback receives the exception instead of a response.
						// functionCallEnded still runs in finally, so every accepted call is
						// closed.
						callback.exception(e);
						logger.log(Level.SEVERE, String.format("Error in %s call. {session=%s, callback=%s, criteria=%s}", "EmployeeAccessorClient.find", session, callback, criteria), e);
					}finally{
						functionCallEnded("EmployeeAccessorClient.find", callback);
					}
					return callback;
				}
			};
		}
	}

	public void getEmployee(final int uniqueKey, final XSession session, final ICallback callback, final int employeeId){
		// uniqueKey is appended to the name, so key 7 gives "EmployeeAccessorClient.getEmployee7"
		// and calls with different keys are tracked under separate names.
		final String function = new StringBuilder("EmployeeAccessorClient.getEmployee").append(uniqueKey).toString();
		if(isOkToCallFunction(function, callback)){
			new DoThread(){
				@Override
				public ICallback run() {
					try {
						// Always passes false for xbase, whereas getEmployeeSync lets the caller
						// choose.
						callback.response(instance.accessor.getEmployee(employeeId, false));
					}catch(Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, String.format("Error in %s call. {session=%s, callback=%s, employeeId=%s}", function, session, callback, employeeId), e);
					}finally{
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}
	
	/**
	 * Get employee in the current thread
	 */	
	public Object getEmployeeSync(final XSession session, final int employeeId, boolean xbase) throws Exception {
		// Returns null both when isOkToCallFunction refuses the call and when the accessor returns
		// null. Accessor exceptions are logged and rethrown, with functionCallEnded running first
		// in finally.
		if(isOkToCallFunction("EmployeeAccessorClient.getEmployeeSync")){
			try {
				final ReturnObject returnObject = instance.accessor.getEmployee(employeeId, xbase);
				final ReturnObject ret = returnObject;
				return ret == null ? null : ret.getObj();
			}catch(Exception e) {
				logger.log(Level.SEVERE, String.format("Error in %s call. {session=%s, employeeId=%s}", "EmployeeAccessorClient.getEmployeeSync", session, employeeId), e);
				throw e;
			}finally{
				functionCallEnded("EmployeeAccessorClient.getEmployeeSync");
			}
		}
		return null;
	}
	
	/**
	 * Get employee by person id in the current thread
	 */	
	public Object getEmployeeByIdPersonSync(final XSession session, final int personId, boolean xbase) throws Exception {
		// Same contract as getEmployeeSync, but looks the employee up by person id.
		if(isOkToCallFunction("EmployeeAccessorClient.getEmployeeByIdPersonSync")){
			try {
				final ReturnObject returnObject = instance.accessor.getEmployeeByIdPerson(personId, xbase);
				final ReturnObject ret = returnObject;
				return ret == null ? null : ret.getObj();
			}catch(Exception e) {
				logger.log(Level.SEVERE, String.format("Error in %s call. {session=%s, personId=%s}", "EmployeeAccessorClient.getEmployeeByIdPersonSync", session, personId), e);
				throw e;
			}finally{
				functionCallEnded("EmployeeAccessorClient.getEmployeeByIdPersonSync");
			}
		}
		return null;
	}
	
	public void findEmployeeTypeInUse(final int uniqueKey, final XSession session, final ICallback callback){
		final String function = new StringBuilder("EmployeeAccessorClient.findEmployeeTypeInUse").append(uniqueKey).toString();
		if(isOkToCallFunction(function, callback)){
			new DoThread(){
				@Override
				public ICallback run() {
					try {
						callback.response(instance.accessor.findEmployeeTypeInUse());
					}catch(Exception e) {
						callback.exception(e);
						Log.severe("Erreur", e);
					}finally{
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}
	
	protected IEmployeeAccessor getAccessor(){
		return accessor;
	}
}
