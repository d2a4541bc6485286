/*
 * Requests a new RxVigilance token from the login accessor, which is looked up from the
 * application on each call because no accessor is stored.
 */
package ca.ralvivio.ofys.ui.dashboard.accessor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

public class RxVigilanceSyncAccessorClient extends AbstractDashboardAccessorClient {

	public RxVigilanceSyncAccessorClient() {

	}

	public ReturnObject newRxVigilanceToken() {
		return Application.get().getDataAccessors().getLoginAccessor().newRxVigilanceToken();
	}
}
