/*
 * Wraps an APSS data accessor, taken from the application's data accessor registry by default or
 * supplied through the second constructor, and turns request lookups from a generic return object
 * into typed JSON requests.
 */
package ca.ralvivio.ofys.data.dataaccess.client;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.IApssAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.ApssRequestJson;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

public class ApssAccessorClient {
	private final IApssAccessor accessor;
	
	public ApssAccessorClient() {
		this(Application.get().getDataAccessors().getApssAccessor());
	}

	public ApssAccessorClient(IApssAccessor accessor) {
		this.accessor = accessor;
	}
	
	public IApssAccessor getAccessor() {
		return accessor;
	}
	
	/**
	 * Returns null when either the response or its payload is null; the response status is not
	 * consulted.
	 */
	public ApssRequestJson getRequest(Integer requestId) {
		ReturnObject ret = accessor.getRequest(requestId);
		if (ret != null && ret.getObj() != null) {
			return (ApssRequestJson)ret.getObj();
		}
		return null;
	}
}
