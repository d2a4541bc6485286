/*
 * Thin client over the login accessor, which it looks up once per instance. logOut, lockSession
 * and unlockSession control the session, while the two token and validation calls return the
 * accessor's ReturnObject unchanged.
 */
package ca.ralvivio.ofys.ui.dashboard.accessor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.ILoginAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.IStatus;

public class LoginSyncAccessorClient extends AbstractDashboardAccessorClient {

	private final ILoginAccessor accessor = Application.get().getDataAccessors().getLoginAccessor();

	/**
	 * @see ca.ralvivio.ofys.data.dataaccess.ILoginAccessor#logOut
	 */
	public void logOut() {
		// Passes null as the accessor's only argument; this client never supplies any other value.
		this.accessor.logOut(null);
	}

	/**
	 * @see ca.ralvivio.ofys.data.dataaccess.ILoginAccessor#lockSession()
	 */
	public void lockSession() {
		this.accessor.lockSession();
	}

	/**
	 * @see ca.ralvivio.ofys.data.dataaccess.ILoginAccessor#unlockSession()
	 */
	public IStatus unlockSession() {
		ReturnObject returnObject = this.accessor.unlockSession();
		// Only the status of the unlock attempt reaches the caller, and any payload is dropped.
		return returnObject.getStatus();
	}

	/**
	 * @see ca.ralvivio.ofys.data.dataaccess.ILoginAccessor#newRxVigilanceToken()
	 */
	public ReturnObject newRxVigilanceToken() {
		ReturnObject response = this.accessor.newRxVigilanceToken();
		return response;
	}

	/**
	 * @see ca.ralvivio.ofys.data.dataaccess.ILoginAccessor#validateAiResponsabilities()
	 */
	public ReturnObject validateAiResponsabilities() {
		ReturnObject response = this.accessor.validateAiResponsabilities();
		return response;
	}
}
