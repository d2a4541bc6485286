package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

/**
 * Receives the result of an asynchronous accessor call. The accessor clients call exception when
 * the request or response itself throws.
 */
public interface ICallback{
	/**
	 * Called when result is received
	 */
	public void response(final ReturnObject ret);
	/**
	 * Called when exception occured
	 */
	public void exception(final Exception exception);
	
	public Exception getException();
	
	/**
	 * Call this method to interrupt this callback if it was called
	 */
	public void kill();
	public String getFunctionName();
	public void setFunctionName(String functionName);
}
