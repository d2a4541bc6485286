package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.rmi.Remote;

/**
 * A callback is a little mechanism to wait asynchronously for rmi server
 * response
 */
public interface ICallback extends Remote {
	/**
	 * Results arrive through response(); failures go through exception() instead and can be read
	 * back with getException().
	 */
	public void response(final ReturnObject response);

	public void exception(final Exception exception);

	public Exception getException();

	public void kill();
	
	public String getFunctionName();

	public void setFunctionName(String value);
}
